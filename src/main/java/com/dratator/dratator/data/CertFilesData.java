/*
 * Serializable profile record. It nests the certificate and ID-card image references from
 * CertImageFilesData in certfiles, alongside contact details, verification status and a department
 * list.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CertFilesData implements Serializable {
    public CertImageFilesData certfiles;
    public String email;
    public String name;
    public String is_verified;
    public ArrayList<String> department;
    public String sex;
    public String status;
    public String mobile;
    public String uid;
    public String uuid;
    public String im_username;
    public String im_nickname;
    public String logoUrl;
}
