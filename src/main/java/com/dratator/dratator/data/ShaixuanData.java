/*
 * Declares no fields, so an instance carries no data of its own.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ShaixuanData implements Serializable{

}
