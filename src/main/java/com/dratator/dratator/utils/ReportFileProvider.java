/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.dratator.dratator.utils;

import android.support.v4.content.FileProvider;

public class ReportFileProvider extends FileProvider {
}
