/*
 * String constants naming phone manufacturers, each spelled with its own letter case, e.g.
 * lowercase "samsung" and "vivo"; a case-sensitive equals must match that spelling exactly.
 */
package com.dratator.dratator.im;

public class MobileBrand {

    public static final String LG = "LG";
    public static final String SAMSUNG = "samsung";
    public static final String SONY = "Sony";
    public static final String LENOVO = "LENOVO";
    public static final String HUAWEI = "Huawei";
    public static final String ZTE = "ZTE";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "vivo";
    public static final String XIAOMI = "Xiaomi";
    public static final String MEIZU = "Meizu";
    public static final String LETV = "Letv";

}
