/*
 * Serializable record of one medication entry, with every field, including counts, days and times,
 * held as a string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class AddYongyaoJiluResultData implements Serializable{
    public String uid;
    public String id;
    public String medicine_name;
    public String medicine_number;
    public String unit;
    public String suggest;
    public String days_used;
    public String take_dosage;
    public String prescribe_time;
}
