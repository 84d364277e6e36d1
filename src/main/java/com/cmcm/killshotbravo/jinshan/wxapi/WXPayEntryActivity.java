/*
 * Payment entry activity whose whole behaviour comes from BaseActivity.
 */
package com.cmcm.killshotbravo.jinshan.wxapi;

import android.os.Bundle;

import cn.selsatra.pay.wxpay.BaseActivity;

public class WXPayEntryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
