/*
 * Stand-in for Umeng push (com.umeng.message), which needs Umeng's servers and Android-only
 * native libraries: a pushed message, with the fields that this app and the stand-in read.
 */
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id = "";
    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title = "";
    public String text = "";
    public String icon = "";
    public String custom = "";
}
