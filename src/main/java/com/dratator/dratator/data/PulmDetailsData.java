/*
 * Wraps one PulmItemsData object.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PulmDetailsData implements Serializable {
    public PulmItemsData items;
}
