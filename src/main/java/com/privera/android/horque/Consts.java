/*
 * Shared constants: the log tag, a debug switch and an external filesystem code.
 */
package com.privera.android.horque;

public class Consts {
    // general
    public static final String  TAG = "Horque-java";
    public static final boolean DEBUG = false;

    // filesystem
    static final public int HORQUE_EXTERNAL_FILESYSTEM = 1;
}
