/*
 * Plain history record, not Serializable, with one int field and four string fields.
 */
package com.dratator.dratator.data;

public class BPWHistoryData {
    public int SYSHSYSL;
    public String DIA;
    public String PUL;
    public String FG;
    public String TIME;
}
