/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat Pay is a billing service and is
 * not here: only the members that this app calls.
 *
 * isWXAppInstalled asks the package manager for WeChat's package, com.tencent.mm. sendReq plays
 * the WeChat app: it answers unpaid (the user cancelled) by starting the app's
 * .wxapi.WXPayEntryActivity with the answer in the intent, and handleIntent reads that answer
 * back for the handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || !(req instanceof PayReq)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.prepayId = ((PayReq) req).prepayId;
                Bundle answer = new Bundle();
                resp.toBundle(answer);
                String app = context.getPackageName();
                context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity")
                        .putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle answer = intent.getExtras();
                if (answer == null || !answer.containsKey(BaseResp.KEY_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.fromBundle(answer);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
