/*
 * Three log levels as static calls; each body is empty, so messages are dropped.
 */
package com.privera.android.horque;

final public class HorqueLog {

    public static void e(final String msg) {
    }

    public static void i(final String msg) {
    }

    public static void d(final String msg) {
    }

}
