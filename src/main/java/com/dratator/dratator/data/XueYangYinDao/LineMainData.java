/*
 * Wraps a single data string inside the main diagnosis payload.
 */
package com.dratator.dratator.data.XueYangYinDao;

public class LineMainData {
    public String data;
}
