/*
 * A Serializable type with no fields; it carries only its class identity.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PatientInfo implements Serializable {
}
