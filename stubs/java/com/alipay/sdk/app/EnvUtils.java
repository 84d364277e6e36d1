/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app). Alipay is a billing service and is not here:
 * only the members that this app calls. It keeps the environment chosen.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
