/*
 * Serializable holder of four image references: two certificate types and both sides of the ID
 * card.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class CertImageFilesData implements Serializable {
    public String cert_type_1;
    public String cert_type_2;
    public String idcard_front;
    public String idcard_back;
}
