/*
 * Routes payment requests to the Alipay manager or the WXPayManager through one instance that is
 * created when the class loads. init must run before any doPay, because it stores the Activity and
 * result callback here and hands both to each manager. The doPay without a type shows a selection
 * dialog that the user cannot cancel, and the dialog calls back into OnClose or OnPay. OnPay
 * dismisses the dialog and forwards to the typed doPay, which appends a create-order path to host
 * and dispatches.
 */
package cn.selsatra.pay;

import android.app.Activity;

import cn.selsatra.pay.alipay.AlipayManager;
import cn.selsatra.pay.util.SelectDialog;
import cn.selsatra.pay.wxpay.WXPayManager;

import java.util.HashMap;
import java.util.Map;

public class PayManager implements SelectDialog.DialogCallBack {
    private Activity context;
    private static PayManager sInstance = new PayManager();

    public static PayManager getInstance() {
        return sInstance;
    }

    public WXPayManager getWXPayManager() {
        return wxManager;
    }

    private WXPayManager wxManager = null;
    private AlipayManager alipayManager = null;

    private PayManager() {
        wxManager = new WXPayManager();
        alipayManager = new AlipayManager();

    }
    public void setAlipaySandBox(boolean sandbox){
        alipayManager.setSandox(sandbox);
    }

    /**
     * Kept here only so OnClose can report a dismissed dialog. The same callback object is also
     * given to each manager in init.
     */
    private PayMethod.PayCallback callback = null;

    public void init(Activity activity, String wxAppid, String wxMch, String aliAppid, PayMethod.PayCallback callback) {
        context = activity;
        this.callback = callback;
        wxManager.init(context, wxAppid, wxMch, callback);
        alipayManager.init(context, aliAppid, callback);
    }

    public void doPay(String orderId, String payName, String price, String host, Map<String, String> data) {


        // Passes this manager as the dialog's callback, so the user's choice returns through OnPay
        // or OnClose.
        SelectDialog payDialog = new SelectDialog(context, this, orderId, payName, price, host, data, "1.0.0");
        payDialog.setCancelable(false);
        payDialog.show();
    }

    /**
     * A type other than ALIPAY or WXPAY falls to default, and the callback is never told.
     */
    public void doPay(int type, String orderId, String name, String price, String host, Map<String, String> data) {
        switch (type) {
            case ALIPAY: {
                String createUrl = host + "/api/raw/ks2/iapConfirm/alipayCreateOrder";
                alipayManager.pay(orderId, name, price, createUrl, data);
            }
            break;
            case WXPAY: {
                String createUrl = host + "/api/raw/ks2/iapConfirm/kingsoftCreateOrder";
                // Converts a yuan string to whole fen by multiplying by 100 and truncating toward
                // zero, so "12.5" becomes 1250. A price that is not numeric throws
                // NumberFormatException here. The extra data map is not passed to this manager.
                int fen = (int) (Float.valueOf(price) * 100);//微信支付单位为分
                wxManager.pay(orderId, name, String.valueOf(fen), createUrl, null);
            }
            break;
            default:
                break;
        }
    }

    public final static int ALIPAY = 1;
    public final static int WXPAY = 2;

    @Override
    public void OnClose(SelectDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            // Dismissal reports the FAILED code, not CANCEL, with only a msg entry and no order
            // fields.
            if (callback != null) {
                final Map<String, String> msgMap = new HashMap<String, String>();
                msgMap.put("msg", "支付取消");
                callback.payResult(PayMethod.PayCallback.FAILED, msgMap);
            }
        }
    }

    @Override
    public void OnPay(SelectDialog dialog, int type, String orderId, String name, String price, String host, Map<String, String> data) {
        if (dialog != null) {
            dialog.dismiss();
            doPay(type, orderId, name, price, host, data);
        }
    }
}
