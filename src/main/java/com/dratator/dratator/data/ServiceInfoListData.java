/*
 * Holds only the string-keyed service map that ServiceData also carries.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceInfoListData implements Serializable{
	public HashMap<String,ServiceInfoData> list;
}
