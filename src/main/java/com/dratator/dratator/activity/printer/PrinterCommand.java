package com.dratator.dratator.activity.printer;

/**
 * ESC/POS commands with parameters.
 */
public class PrinterCommand {

    /** ESC @: reset the printer. */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    /** ESC J n: print the buffer and feed n dots. */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /** GS V m: cut the paper (0 full, 1 partial). */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, (byte) cut};
    }
}
