/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat Pay is a billing service and is
 * not here: only the members that this app calls. An answer travels from WeChat to the app in an
 * intent's extras, written by toBundle and read back by fromBundle.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    public int errCode;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }
}
