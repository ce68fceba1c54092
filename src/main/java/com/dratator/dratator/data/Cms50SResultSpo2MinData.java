/*
 * Serializable pair of strings, value and t, used for minima and maxima.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Cms50SResultSpo2MinData implements Serializable {
    public String value;
    public String t;
}
