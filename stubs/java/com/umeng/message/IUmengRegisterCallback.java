/*
 * Stand-in for Umeng push (com.umeng.message), which needs Umeng's servers and Android-only
 * native libraries: only the members that this app calls.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
