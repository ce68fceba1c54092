package com.dratator.dratator.activity.printer;

/**
 * ESC/POS byte commands for the thermal printer.
 */
public class Command {
    /** ESC @: reset the printer. */
    public static final byte[] ESC_Init = new byte[]{0x1B, 0x40};
    /** Print the buffer and feed one line. */
    public static final byte[] LF = new byte[]{0x0A};
}
