/*
 * Exposes the app's custom permission names as string constants in a nested permission class for
 * code references.
 */
package com.dratator.dratator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dratator.dratator.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.dratator.dratator.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dratator.dratator.permission.MIPUSH_RECEIVE";
    }
}
