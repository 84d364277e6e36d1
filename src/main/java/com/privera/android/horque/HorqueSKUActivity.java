/*
 * Bridges native purchase requests to the payment library. SKUMessageHandler reads a bundle's
 * "what" name, and a purchase request stores the product id, price and title, gets a purchase UUID
 * from NativeBindings and calls doPay. vendorInitOver sets up PayManager with a callback whose
 * result code leads to paySuccess or payFaild, and each of these reports back to native code with
 * the stored fields. These fields are shared across the steps, so each new purchase overwrites the
 * previous one. The lifecycle overrides only call their super methods.
 */
package com.privera.android.horque;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.selsatra.pay.PayManager;
import cn.selsatra.pay.PayMethod;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class HorqueSKUActivity extends FragmentActivity {

    protected class SKUMessageHandler extends Handler {

        /**
         * Returns true only for the four recognized names; a missing "what",
         * GET_CROSS_CLIENT_TOKEN or any other name gives false. Only COMMERCE_CHECK_AVAILABLE,
         * which replies with a completed message set to true, and COMMERCE_PURCHASE do any work.
         */
        @SuppressWarnings("unused")
        protected boolean SKUProcessBundle(Bundle data) {

            boolean isKnownMessage = false;
            String what = data.getString("what");

            if (what == null) {
                return false;
            } else if(what.equals("VERIFY_GOOGLE_IABHELPER")) {
                isKnownMessage = true;
            } else if(what.equals("COMMERCE_CHECK_AVAILABLE")) {
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", true);
                isKnownMessage = true;
            } else if(what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                isKnownMessage = true;
            } else if(what.equals("COMMERCE_PURCHASE")) {
                mProductID    = data.getString("arg0");
                mProductPrice = data.getString("arg1");
                mProductTitle = data.getString("arg2");
                // The UUID goes to native code before doPay, and the later completion and cancel
                // messages carry the same value.
                mPurchaseUUID = NativeBindings.GetUUID();
                NativeBindings.PostNativeResult(mPurchaseUUID);
                doPay();
                isKnownMessage = true;
            } else if(what.equals("GET_CROSS_CLIENT_TOKEN")) {
                // not handled
            }

            return isKnownMessage;
        }

        public void PostMessage(String whatWasPosted, long delayMS, Object... data) {}
    }

    protected void vendorInit() {
    }

    protected void vendorInitOver() {
        String wxa = "YOUR_WX_APP_ID";
        String wxm = "YOUR_WX_MCH_ID";
        String alia = "YOUR_ALIPAY_APP_ID";

        PayManager.getInstance().init(this, wxa, wxm, alia, new PayMethod.PayCallback() {
            @Override
            public void payResult(int errCode, Map<String, String> payInfo) {

                // Codes 1 and 2 both count as failure and 0 as success; any other code only shows
                // the toast. WXPayManager reports both a pending order and a failed order creation
                // as code 2.
                if (errCode == 2) {
                    payFaild();
                } else if (errCode == 1) {
                    payFaild();
                } else if (errCode == 0) {
                    paySuccess();
                }
                Toast.makeText(HorqueSKUActivity.this, payInfo.get("msg"), Toast.LENGTH_LONG).show();
            }
        });
        PayManager.getInstance().setAlipaySandBox(false);
    }

    protected void StaticInit() {
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
   }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    protected void PostMessage(String whatWasPosted, long delayMS, Object... data) {};

    public boolean HasPermission(final String permission) {
        return false;
    }

    @SuppressWarnings("unused")
    public void RequestPermissions(final String[] permissions, final int resultResponseCode) {
    }
    
     private void doLogin() {
    }
    
    /**
     * These are written by SKUProcessBundle and doPay and read by the result methods. They stay
     * empty strings until the first purchase, so an early result sends empty ids.
     */
    private String mPurchaseUUID = "";
    private String mOrderID = "";
    private String mProductID = "";
    private String mProductPrice = "";
    private String mProductTitle = "";
    
    private void doPay() {
        // An empty product id fails at once, without creating an order id.
        if ("".equals(mProductID)) {
            payFaild();
            return;
        }
        mOrderID = NativeBindings.CreateOrderID();
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_code", mProductID);
        map.put("subject", mProductTitle);
        // The price is parsed and fixed to two decimals, e.g. "6" becomes 6.0 and then "6.00", and
        // "12.5" becomes "12.50"; a non-numeric string throws NumberFormatException here.
        float price = Double.valueOf(mProductPrice).floatValue();
        String strPrice = String.format("%.2f", price);
        // The extra map carries product_code and subject along with the new order id, the title
        // and the formatted price.
        PayManager.getInstance().doPay(mOrderID,
                mProductTitle, strPrice, NativeBindings.GetCurrentHostAddress(), map);
    }


    private void paySuccess() {
        // The analytics payment is recorded only when a product id is set; the native completion
        // message is sent either way.
        if (!TextUtils.isEmpty(mProductID)) {
            UMGameAgent.pay(Double.valueOf(mProductPrice).doubleValue(), mProductTitle,
                    1, 1.0, 3);
        }
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", mProductID, mPurchaseUUID, mOrderID);
    }

    /**
     * The three failure notices differ only in their two flags: cancel sends false,false, failure
     * sends true,false and busy sends false,true. Each is followed by an analytics event of its
     * own type.
     */
    private void payCancel() {
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, false);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "");
    }

    private void payFaild() {
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, true, false);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error");
    }

    private void payBusy() {
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, true);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_busy");
    }
}
