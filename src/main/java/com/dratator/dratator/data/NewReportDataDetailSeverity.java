/*
 * Holds the severity of a report as five strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewReportDataDetailSeverity implements Serializable{
    public String degree;
    public String degree_description;
    public String degree_title;
    public String degree_color;
    public String name;
}
