/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat Pay is a billing service and is
 * not here: only the members that this app calls.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
