// Part of the stand-in for the Contec CMS50EW SDK: the frame both sides speak here,
// A5 OP LEN(2, big-endian) payload XOR(OP, LEN, payload).
package com.contec.jar.cms50ew;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Frame {
    public static byte[] build(int op, byte... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xA5;
        f[1] = (byte) op;
        f[2] = (byte) (payload.length >> 8);
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = x;
        return f;
    }

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Adds bytes and returns the whole frames now complete ([0] = OP, rest = payload). */
    public List<byte[]> feed(byte[] data, int len) {
        buffer.write(data, 0, len);
        byte[] b = buffer.toByteArray();
        List<byte[]> out = new ArrayList<>();
        int i = 0;
        while (true) {
            while (i < b.length && b[i] != (byte) 0xA5) i++;
            if (i + 4 > b.length) break;
            int n = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if (i + n + 5 > b.length) break;
            byte x = 0;
            for (int k = i + 1; k < i + n + 4; k++) x ^= b[k];
            if (x != b[i + n + 4]) {
                i++;
                continue;
            }
            byte[] m = Arrays.copyOfRange(b, i + 3, i + n + 4);
            m[0] = b[i + 1];
            out.add(m);
            i += n + 5;
        }
        buffer.reset();
        buffer.write(b, i, b.length - i);
        return out;
    }
}
