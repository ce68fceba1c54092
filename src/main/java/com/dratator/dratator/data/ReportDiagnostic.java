/*
 * Wraps one Diagnosis object.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportDiagnostic implements Serializable {
	public Diagnosis diagnosis;
}
