/*
 * Serializable account record holding a cards flag and a basic-info string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class AccountData implements Serializable {
    public boolean cards;
    public String basic;//基本信息
}
