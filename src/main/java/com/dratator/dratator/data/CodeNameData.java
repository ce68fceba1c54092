/*
 * Serializable pair of strings, code and name.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 地区基本数据
 */
public class CodeNameData implements Serializable {
    public String code;
    public String name;
}
