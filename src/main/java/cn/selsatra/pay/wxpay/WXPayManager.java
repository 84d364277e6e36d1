/*
 * Runs an app payment through the WeChat SDK. init stores the activity, ids and callback, creates
 * the API handle and replaces the progress dialog. pay checks that WeChat is installed and that no
 * order is pending, then posts the order fields form-encoded to the given URL on a background
 * task. The prepay reply is turned into a PayReq on the UI thread and sent to WeChat. Failures go
 * to payFail with code 2, and the lock, context, callback and current-order fields are inherited
 * from PayMethod.
 */
package cn.selsatra.pay.wxpay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.selsatra.pay.PayMethod;
import cn.selsatra.pay.util.AlipayStyleDialog;
import cn.selsatra.pay.util.Util;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayManager extends PayMethod {

	// 商户号
	public String mchId;
	/**
	 * AppRegister reads this field when it registers the app, so init has to run before that
	 * broadcast arrives.
	 */
	public String appId;

	private IWXAPI msgApi;

	private AlipayStyleDialog dialog = null;

	/**
	 * 初始化微信接口和appId
	 *
	 * @param context  Activity
	 * @param appId    String
	 * @param mchId    String
	 * @param callback PayCallback
	 */
	public void init(final Activity context, String appId, String mchId, PayCallback callback) {
		this.context = context;
		this.appId = appId;
		this.mchId = mchId;
		this.callback = callback;

		msgApi = WXAPIFactory.createWXAPI(context, null);

		// A second init destroys the earlier dialog before creating one tied to the new activity.
		if (null != dialog) {
			dialog.destroy();
			dialog = null;
		}

		dialog = new AlipayStyleDialog(context, "正在创建订单");
	}


	/**
	 * 调用微信支付
	 *
	 * @param orderId        String 订单号
	 * @param name           String 商品描述
	 * @param price          String 商品价格
	 * @param createOrderUrl String 生成微信订单URL
	 * @param extra          Map<String, String> 扩展信息参数
	 */
	@Override
	public void pay(final String orderId, final String name, final String price, final String createOrderUrl, final Map<String, String> extra) {

		// A null msgApi means init has not run; the user only sees a toast and the callback is not
		// called.
		if (msgApi == null || !msgApi.isWXAppInstalled()) {

			Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}

		// A call made while the inherited lock is set fails at once with code 2; this method only
		// ever sets the lock.
		if (lock) {
			payFail(2, "存在未完成的订单,防止重复支付");
			return;
		}
		lock = true;
		this.currentOrder = orderId;
		this.currentName = name;
		this.currentPrice = price;

		// 创建订单dialog 显示日志给用户
		dialog.showDialog();
		// The fields are built on the calling thread before the task starts, so the background
		// thread only reads them.
		final Map<String, String> order = generateOrderParams(orderId, name, price, null);

		AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Void... params) {

				try {

					String queryParams = Util.mapToString(order, true);
					Util.d("queryParams" + queryParams);

					HashMap<String, String> headerParam = new HashMap<String, String>();
					headerParam.put("Content-Type", "application/x-www-form-urlencoded");
					String respondMsg = Util.sendPostWithHeader(createOrderUrl, queryParams, headerParam);
					Util.d("respondMsg:" + respondMsg);

					// An empty reply, a network error or a missing JSON key (getString throws
					// JSONException) all end in a null result, which onPostExecute reports as a
					// failed order.
					if (!TextUtils.isEmpty(respondMsg)) {
						JSONObject json = new JSONObject(respondMsg);

						Map<String, String> map = new HashMap<String, String>();
						// The server's keys mch_id, prepay_id, nonce_str and time_stamp are
						// renamed to the names read back when the PayReq is filled.
						map.put("appid", json.getString("appid"));
						map.put("partnerid", json.getString("mch_id"));
						map.put("prepayid", json.getString("prepay_id"));
						map.put("noncestr", json.getString("nonce_str"));
						map.put("timestamp", json.getString("time_stamp"));
						map.put("sign", json.getString("sign"));

						return map;
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> map) {
				// The dialog is dismissed before either branch, so it closes on failure as well as
				// on success.
				dialog.dismissDialog();
				if (map == null) {
					payFail(2, "生成订单失败");
					return;
				}
				msgApi.registerApp(appId);
				PayReq req = new PayReq();
				req.appId = map.get("appid");
				req.partnerId = map.get("partnerid");
				req.prepayId = map.get("prepayid");
				req.packageValue = "Sign=WXPay";//固定的
				req.nonceStr = map.get("noncestr");
				req.timeStamp = map.get("timestamp");
				req.sign = map.get("sign");
				// sendReq only hands the request to WeChat; the payment result does not come back
				// through this method.
				msgApi.sendReq(req);
			}

		};
		task.execute();

	}

	/**
	 * 生成订单字段。<br>
	 * 目前只支持下面参数
	 *
	 * @param orderId
	 * @param name
	 * @param price
	 * @param extra   其他非公用参数
	 * @return Map<String, String>
	 */
	@Override
	public Map<String, String> generateOrderParams(String orderId, String name, String price, Map<String, String> extra) {

		// total_fee is the price string exactly as passed in, and spbill_create_ip is the device's
		// local IP address.
		Map<String, String> nvps = new HashMap<String, String>();
		nvps.put("appid", appId);
		nvps.put("mch_id", mchId);
		nvps.put("body", name);
		nvps.put("total_fee", price);
		nvps.put("trade_type", "APP");
		nvps.put("cp_order_id", orderId);
		nvps.put("spbill_create_ip", Util.getLocalIpAddress());

		return nvps;
	}
}
