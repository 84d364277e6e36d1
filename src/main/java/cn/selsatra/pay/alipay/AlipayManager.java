/*
 * Runs an Alipay payment in three steps: it builds order parameters, posts them to the given URL
 * to get a signed order string, and passes that string to the Alipay SDK's PayTask on a background
 * thread. init must be called first to supply the Activity, app id and callback. The inherited
 * lock blocks a second pay until the running one reports through paySuccess or payFail. The
 * sandbox flag is read when the task runs and picks the SDK environment.
 */
package cn.selsatra.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.selsatra.pay.PayMethod;
import cn.selsatra.pay.util.Util;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayManager extends PayMethod {
    private String appId;
    private boolean sandox = false;

    public void setSandox(boolean sandox) {
        this.sandox = sandox;
    }

    public void init(Activity activity, String appid, PayCallback callback) {
        this.context = activity;
        this.appId = appid;
        this.callback = callback;
    }

    @Override
    public Map<String, String> generateOrderParams(String orders, String name, String price, Map<String, String> extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("product_code", extra.get("product_code"));
        params.put("total_amount", price);
        params.put("subject", extra.get("subject"));
        params.put("body", name);
        params.put("out_trade_no", orders);
        params.put("timeout_express", "30m");
        return params;
    }

    @Override
    public void pay(final String orderid, final String name, final String price, final String host, Map<String, String> data) {
        // A call made while another payment holds the lock is turned away through payFail; it is
        // not queued.
        if (lock) {
            this.payFail(PayCallback.FAILED, "存在未完成的订单,防止重复支付");
            return;
        }
        lock = true;
        currentOrder = orderid;
        currentName = name;
        currentPrice = price;

        final Map<String, String> order = generateOrderParams(orderid, name, price, data);

        AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {

            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                Map<String, String> payResult = null;
                try {
                    String orderInfo = Util.mapToString(order, false);
                    Util.d("请求订单信息:" + orderInfo);
                    String url = host;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    String respondMsg = Util.sendPostWithHeader(url, orderInfo, params);

                    Util.d("respondMsg:" + respondMsg);
                    JSONObject object = new JSONObject(respondMsg);
                    String data = "";
                    int error = object.getInt("error");
                    // Only error 0 with non-empty data yields an order string. Otherwise nothing
                    // is launched and null is returned.
                    if (error == 0) {
                        if (!TextUtils.isEmpty(object.getString("data"))) {
                            data = object.getString("data");
                        }
                    }
                    if (!TextUtils.isEmpty(data)) {
                        if (sandox) {
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }
                        PayTask payTask = new PayTask(context);
                        // The second argument asks the SDK to show its loading UI. The returned
                        // map carries resultStatus and result.
                        payResult = payTask.payV2(data, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.e("生成订单异常:" + e.toString());
                }
                return payResult;
            }

            @Override
            protected void onPostExecute(Map<String, String> payResult) {
                if (payResult == null) {
                    AlipayManager.this.payFail(PayCallback.FAILED, "生成订单失败");
                    return;
                }
                String resultStatus = payResult.get("resultStatus");
                String result = payResult.get("result");
                Util.d("支付结果:" + resultStatus + "," + result);
                // resultStatus 9000 is the SDK's success code. Every other status, including a
                // user cancel, is reported as FAILED.
                if (TextUtils.equals(resultStatus, "9000")) {
                    AlipayManager.this.paySuccess();
                } else {
                    AlipayManager.this.payFail(PayCallback.FAILED, "支付失败");
                }
            }
        };
        task.execute();
    }


}
