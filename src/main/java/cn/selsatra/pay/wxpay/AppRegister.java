/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, using the appId
 * held by PayManager's WXPay manager, so that manager must already be initialized.
 */
package cn.selsatra.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selsatra.pay.PayManager;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 收到广播时将应用注册给微信，为支付做准备。
 * 需要在androidManifest.xml中增加该类的信息。
 */

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 将该app注册到微信
		WXAPIFactory.createWXAPI(context, null).registerApp(PayManager.getInstance().getWXPayManager().appId);
	}
}
