/*
 * Holds one list of raw data strings, initially empty.
 */
package com.dratator.dratator.data.XueYangYinDao;

import java.util.ArrayList;

/**
 *  data血样引导数据
 */

public class XueyaLineData {
    public ArrayList<String> Data = new ArrayList<>();
}
