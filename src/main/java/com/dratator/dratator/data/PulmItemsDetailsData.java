/*
 * Holds one measured item as name, value and unit strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PulmItemsDetailsData implements Serializable {
    public String name;
    public String value;
    public String unit;
}
