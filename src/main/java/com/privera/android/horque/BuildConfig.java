package com.privera.android.horque;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cmcm.killshotbravo.jinshan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jinshanshouzhu";
    public static final int VERSION_CODE = 24;
    public static final String VERSION_NAME = "1.9.7";
}
