/*
 * Holds a printer's Bluetooth address and display name as plain fields.
 */
package com.dratator.dratator.data;

public class PrinterDevice {

    public String address;
    public String printerName;
}
