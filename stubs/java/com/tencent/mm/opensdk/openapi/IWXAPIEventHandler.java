/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat Pay is a billing service and is
 * not here: only the members that this app calls.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
