/*
 * Holds an int valid flag and a code, and is not Serializable.
 */
package com.dratator.dratator.data;

public class SMSCode {
    public int valid;
    public String code;
}
