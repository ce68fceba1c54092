/*
 * Subclasses the support library FileProvider unchanged, giving the app its own provider class.
 */
package com.dratator.dratator.utils;

import android.support.v4.content.FileProvider;

public class APPFileProvider extends FileProvider{
}
