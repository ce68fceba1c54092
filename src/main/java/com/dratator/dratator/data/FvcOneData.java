/*
 * Pairs a detail record with a time; compareTo orders records by that time, earliest first.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FvcOneData implements Serializable, Comparable<FvcOneData> {

    public long time; //秒
    public FvcOneDataDetail data;

    @Override
    public int compareTo(FvcOneData o) {
        return Long.compare(time, o.time);
    }
}
