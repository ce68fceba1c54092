/*
 * Holds the fields of one uploaded image, all as strings.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublishImgData implements Serializable {
	//图片上传实体类
	public String uid;
	public String type;
	public String name;
	public String row_id;
	public String table;
	public String app_name;
	public String save_name;
	public String extension;
	public String hash;
	public String size; //图片大小
	public String width; //图片宽度
	public String height; //图片高度
	public String is_del;
	public String from;
	public String ctime;
	public String fullpicurl;
	public String src;
	public String attach_id;
	public String key;
	public String save_path;
	public String attach_type;
	/**
	 * Gson maps the JSON key private to siyou, since private cannot be a Java field name.
	 */
	@SerializedName("private")
	public String siyou;
}
