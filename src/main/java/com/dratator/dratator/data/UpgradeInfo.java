/*
 * Describes an available upgrade. Gson fills versionName from the JSON key version, while
 * versionCode keeps its own name as its key.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

	@SerializedName("version")
	public String      versionName;

	public int         versionCode;

	public String      description;

	public String      downloadUrl;

	public String	name;
	public String	forceupdate;
}
