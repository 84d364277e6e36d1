/*
 * Static helpers for the payment code: logging under one tag, form-style query strings, a blocking
 * HTTP POST, a local IPv4 lookup and dp-to-pixel conversion. The helpers do not depend on each
 * other. sendPostWithHeader and getLocalIpAddress report failures through e and return null or a
 * loopback fallback instead of throwing.
 */
package cn.selsatra.pay.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class Util {
    private static final String TAG = "SelsatraPay";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * key=value pairs joined by &amp;, the values URL-encoded as UTF-8 when encode is true.
     */
    public static String mapToString(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order. For an ordered map {a: "x y", b: "1"} with
        // encode true, the result is a=x+y&b=1.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            // Keys are never encoded, and a null value is appended as the text null.
            if (encode && value != null) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every JVM supports UTF-8, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
            }
            // The separator goes before every pair but the first, so no leading or trailing &
            // appears.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * POSTs body with the given headers and returns the reply body, or null when the request
     * fails or the server answers with an error status.
     */
    public static String sendPostWithHeader(String url, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The limit is 15 seconds for connecting and 15 for each read. A stalled server ends
            // in a SocketTimeoutException, which the IOException catch below turns into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            // getInputStream throws an IOException for HTTP statuses of 400 and up, which is how
            // error replies become null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, count);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e("请求失败:" + url + " " + e);
            return null;
        } finally {
            // Runs on both the success and the failure path, after the return value has been
            // computed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This device's first IPv4 address that is not a loopback one, else 127.0.0.1.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are tried in enumeration order, so the result depends on
            // which interface the system lists first. IPv6 addresses are skipped. If no interface
            // list can be obtained, the exception lands in the catch below and the fallback is
            // returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e("获取IP失败:" + e);
        }
        return "127.0.0.1";
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
