/*
 * Keeps a separate buffer of pending bytes per tag and appends each incoming chunk to it. The
 * joined bytes are scanned for checked frames, and each valid frame goes to the listener with its
 * tag. Only the unscanned tail is kept, so a frame split across calls is completed on a later
 * call.
 */
package com.dratator.dratator.bluetooth;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Cuts each tag's byte stream into frames 55 AA LEN CMD payload CKS (LEN+2 bytes, CKS = ~sum of
 * bytes 2..LEN) and hands over whole frames; bytes that don't start a valid frame are skipped.
 */
public class DataParser {
    public interface onPackageReceivedListener {
        void OnRecvivedPackage(byte[] data, int tag);
    }

    private final onPackageReceivedListener mListener;
    private final Map<Integer, ByteArrayOutputStream> mBuffers = new HashMap<>();

    public DataParser(onPackageReceivedListener listener) {
        mListener = listener;
    }

    public void ProcessData(byte[] data, int tag) {
        ByteArrayOutputStream buffer = mBuffers.get(tag);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            mBuffers.put(tag, buffer);
        }
        buffer.write(data, 0, data.length);
        byte[] b = buffer.toByteArray();
        int i = 0;
        while (true) {
            while (i + 1 < b.length && !(b[i] == (byte) 0x55 && b[i + 1] == (byte) 0xAA)) i++;
            // The two sync bytes plus LEN must be present before the frame length is known.
            if (i + 3 > b.length) break;
            int len = b[i + 2] & 0xff;
            // LEN counts at least itself, CMD and CKS, so a value under 3 cannot start a frame;
            // skip one byte and search again.
            if (len < 3) {
                i++;
                continue;
            }
            // The frame is incomplete: wait for more bytes, keeping everything from this 55 AA
            // onward.
            if (i + len + 2 > b.length) break;
            byte[] frame = Arrays.copyOfRange(b, i, i + len + 2);
            int sum = 0;
            // Example: 55 AA 03 01 CKS sums 0x03 + 0x01 = 4, and the low byte of ~4 is 0xFB, so
            // CKS must be FB.
            for (int k = 2; k <= len; k++) sum += frame[k] & 0xff;
            if ((byte) ~sum == frame[len + 1]) {
                // The listener runs on the caller's thread, inside this loop.
                mListener.OnRecvivedPackage(frame, tag);
                i += len + 2;
            } else {
                // A bad checksum shifts the scan by one byte rather than a whole frame, so a real
                // header inside the rejected bytes is still found.
                i++;
            }
        }
        buffer.reset();
        // Keeps the bytes from i onward; when the scan stopped at the last byte, that byte
        // survives.
        buffer.write(b, i, b.length - i);
    }
}
