// Stand-in for Volley's Cache (only the Entry that HttpHeaderParser.parseCacheHeaders returns).
package com.android.volley;

import java.util.Map;

public interface Cache {
    class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
