/*
 * Receives the payment answer that the WeChat SDK delivers in an intent and turns it into a
 * success or failure call on the WXPayManager held by PayManager. onCreate and onNewIntent hand
 * the intent to the SDK, which calls onResp. An intent the SDK cannot handle closes the page at
 * once, and every answer closes the page after it has been reported.
 */
package cn.selsatra.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.selsatra.pay.PayManager;
import cn.selsatra.pay.PayMethod;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页的基类：WeChat starts the app's .wxapi.WXPayEntryActivity with its answer, which
 * is handed to PayManager's WXPayManager; then the page closes.
 */
public class BaseActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayManager.getInstance().getWXPayManager().appId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        WXPayManager manager = PayManager.getInstance().getWXPayManager();
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            manager.paySuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            manager.payFail(PayMethod.PayCallback.CANCEL, "支付取消");
        } else {
            manager.payFail(PayMethod.PayCallback.FAILED, "支付失败");
        }
        finish();
    }
}
