/*
 * Holds one followed patient's profile as twenty public String fields. Each field also has a
 * getter and setter that only read or assign it, so direct field access and accessor calls always
 * see the same value. No value is parsed or checked here, so every format, range and null rule
 * lies with the code that fills or reads the object.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FollowUserData implements Serializable{
	 public String uname;
	 public String realname;
	 public String avatar;
	 public String logoUrl;
	 public String mobile;
	 public String maxCheckTime;
	 /**
	  * height and weight are text, so any arithmetic needs parsing by the caller, which must cope
	  * with null, empty or non-numeric values.
	  */
	 public String height;
	 public String weight;
	 public String more;
	 /**
	  * isvip is a String, so checks against it compare text rather than a boolean.
	  */
	 public String isvip;
	 public String patient_uuid;
	 public String im_username;
	 public String caseType;
	 /**
	  * birthday is stored as given; nothing here checks or converts its format.
	  */
	 public String birthday;
	 public String hxcg_id;
	 public String patcode;
	 public String sex;
	 public String idnumber;
	 public String patient_id;
	 public String sf_id;
	 
	 
	 public String getMore() {
	       return more;
	 }
	 /**
	  * Assigns the argument unchanged, accepting null and empty strings; every setter in this
	  * class works this way.
	  */
	 public void setMore(String more) {
	        this.more = more;
	 }
	 public String getBirthday() {
		 return birthday;
	 }
	 public void setBirthday(String birthday) {
		 this.birthday = birthday;
	 }
	 public String getHeight() {
		 return height;
	 }
	 public void setHeight(String height) {
		 this.height = height;
	 }
	 public String getRealname() {
		 return realname;
	      }
	 public void setRealname(String realname) {
		 this.realname = realname;
	      }
	 public String getWeight() {
		 return weight;
	      }
	 public void setWeight(String weight) {
		 this.weight = weight;
	 }
	 public String getAvatar() {
	        return avatar;
	      }
	 public void setAvatar(String avatar) {
	        this.avatar = avatar;
	      }
	 public String getLogoUrl() {
	        return logoUrl;
	      }
	 public void setLogoUrl(String logoUrl) {
	        this.logoUrl = logoUrl;
	      }
	 /**
	  * Accessor names keep the field's underscore, so bean introspection derives the property name
	  * hxcg_id from getHxcg_id rather than a camel-case name.
	  */
	 public String getHxcg_id() {
	        return hxcg_id;
	      }
	 public void setHxcg_id(String hxcg_id) {
	        this.hxcg_id = hxcg_id;
	      }
	 public String getCaseType() {
	        return caseType;
	      }
	  public void setCaseType(String caseType) {
	        this.caseType = caseType;
	      }
	   public String getIsvip() {
	        return isvip;
	       }
	   public void setIsvip(String isvip) {
	        this.isvip = isvip;
	        }	  
	   public String getMaxCheckTime() {
	        return maxCheckTime;
	       }
	   public void setMaxCheckTime(String maxCheckTime) {
	        this.maxCheckTime = maxCheckTime;
	       }
	   public String getMobile() {
	        return mobile;
	   }
	   public void setMobile(String mobile) {
	        this.mobile = mobile;
	   }
	   public String getPatient_id() {
	        return patient_id;
	   }
	   public void setPatient_id(String patient_id) {
	        this.patient_id = patient_id;
	   }
	   public String getPatient_uuid() {
	        return patient_uuid;
	   }
	   public void setPatient_uuid(String patient_uuid) {
	        this.patient_uuid = patient_uuid;
	   }
	   public String getSex() {
	        return sex;
	   }
	   public void setSex(String sex) {
	        this.sex = sex;
	   }
	   public String getSf_id() {
	        return sf_id;
	   }
	   public void setSf_id(String sf_id) {
	        this.sf_id = sf_id;
	   }
	   public String getUname() {
	        return uname;
	   }
	   public void setUname(String uname) {
	        this.uname = uname;
	   }
	   public String getIm_username() {
	        return im_username;
	   }
	   public void setIm_username(String im_username) {
	        this.im_username = im_username;
	   }
	   public String getIdnumber() {
	        return idnumber;
	   }
	   public void setIdnumber(String idnumber) {
	        this.idnumber = idnumber;
	   }
	   public String getPatcode() {
	        return patcode;
	   }
	   public void setPatcode(String patcode) {
	        this.patcode = patcode;
	   }
}
