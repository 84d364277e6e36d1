/*
 * Base class for a payment back end. It holds the Activity, the result callback, a busy flag, and
 * the order, name and price of the payment in flight. A subclass's pay sets the lock and these
 * current fields. paySuccess or payFail then reports the fields in a message map and resets
 * everything through cleanLock.
 */
package cn.selsatra.pay;

import android.app.Activity;

import cn.selsatra.pay.util.Util;

import java.util.HashMap;
import java.util.Map;

public abstract class PayMethod {
    public interface PayCallback {
        int SUCCEED = 0;
        int CANCEL = 1;
        int FAILED = 2;

        void payResult(int result, final Map<String, String> msg);
    }

    protected Activity context;
    protected PayCallback callback = null;
    /**
     * volatile, so when a worker thread releases the lock, a later check on another thread sees
     * the change.
     */
    protected volatile boolean lock = false;

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    protected String currentOrder = "";
    protected String currentName = "";
    protected String currentPrice = "";

    public abstract Map<String, String> generateOrderParams(String order, String name, String price, Map<String, String> data);

    public abstract void pay(String orderid, String name, String price, String host, Map<String, String> data);


    /**
     * The lock and the current fields are reset only when a callback is set. With a null callback
     * they keep their values, and every later pay is refused.
     */
    public void paySuccess() {
        if (callback != null) {
            final Map<String, String> msgMap = new HashMap<String, String>();

            msgMap.put("msg", "支付成功");
            msgMap.put("order", currentOrder);
            msgMap.put("name", currentName);
            msgMap.put("price", currentPrice);
            callback.payResult(PayCallback.SUCCEED, msgMap);
            cleanLock();
        }
    }

    public void cleanLock() {
        currentOrder = "";
        currentName = "";
        currentPrice = "";
        lock = false;
    }

    public void payFail(int failCode, String failMessage) {
        if (callback != null) {
            final Map<String, String> msgMap = new HashMap<String, String>();

            msgMap.put("msg", failMessage);
            msgMap.put("order", currentOrder);
            msgMap.put("name", currentName);
            msgMap.put("price", currentPrice);
            callback.payResult(failCode, msgMap);
            cleanLock();
            Util.d("清楚:" + lock);
        }
    }

}
