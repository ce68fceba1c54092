// Stand-in for alt236 Bluetooth-LE-Library's ByteUtils: byte arrays as hex text.
package uk.co.alt236.bluetoothlelib.util;

public class ByteUtils {
    /** "[01, A2, ...]" */
    public static String byteArrayToHexString(byte[] array) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; array != null && i < array.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(String.format("%02X", array[i] & 0xff));
        }
        return sb.append(']').toString();
    }

    /** "01a2..." */
    public static String byteArrayToSimpleHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; array != null && i < array.length; i++) sb.append(String.format("%02x", array[i] & 0xff));
        return sb.toString();
    }
}
