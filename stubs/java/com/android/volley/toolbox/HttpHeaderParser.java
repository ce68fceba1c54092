// Stand-in for Volley's toolbox.HttpHeaderParser.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {
    public static String parseCharset(Map<String, String> headers) {
        String type = null;
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(h.getKey())) type = h.getValue();
        }
        if (type != null) {
            for (String part : type.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase("charset")) return kv[1];
            }
        }
        return "ISO-8859-1";
    }

    /**
     * Only data, headers and the ETag are filled; Volley also derives expiry and dates from
     * Cache-Control, Expires, Date and Last-Modified.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            if ("ETag".equalsIgnoreCase(h.getKey())) entry.etag = h.getValue();
        }
        return entry;
    }
}
