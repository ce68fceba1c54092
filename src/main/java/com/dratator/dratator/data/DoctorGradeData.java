/*
 * An empty Serializable type with no fields, so instances carry no data.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DoctorGradeData implements Serializable {
}
