package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selsatra.pay.PayManager;
import cn.selsatra.pay.R;
import cn.selsatra.pay.util.SelectDialog;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.cmcm.killshotbravo.jinshan.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String CANCELED = "SendNativeMessage COMMERCE_PURCHASE_CANCELED [";

    private HttpServer server;

    @Before
    public void startGameAndServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("horque.host", "http://127.0.0.1:" + server.getAddress().getPort());
        Host.launch();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("horque.host");
    }

    /** The engine asks for a purchase; returns the pay dialog that opens. */
    private SelectDialog purchase(String productId) {
        NativeBindings.SendJavaMessage("COMMERCE_PURCHASE", new Object[] {productId, "6", "60 Gems"});
        shadowOf(Looper.getMainLooper()).idle();
        return (SelectDialog) ShadowDialog.getLatestDialog();
    }

    private static View find(View view, Object tag) {
        if (tag.equals(view.getTag(R.id.tag_type)) || view instanceof TextView && tag.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(SelectDialog dialog, String... tags) {
        for (String tag : tags) {
            find(dialog.getWindow().getDecorView(), tag).performClick();
        }
    }

    private static void waitForToast(String text) throws Exception {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void setAlipayAnswer(String status) throws Exception {
        Field answer = PayTask.class.getDeclaredField("resultStatus");
        answer.setAccessible(true);
        answer.set(null, status);
    }

    /** Pays with WeChat, installed on the device; returns the answer that the WeChat stand-in sent. */
    private Intent payWithWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(weChat);
        click(purchase("gems_60"), "pay");
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String engineSaid(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(Host.engine());
        assertTrue(Host.engine(), matcher.find());
        return matcher.group(1);
    }

    @Test
    public void alipayPaidCompletesThePurchaseInTheSandbox() throws Exception {
        setAlipayAnswer("9000");
        PayManager.getInstance().setAlipaySandBox(true);
        try {
            click(purchase("gems_60"), "alipay", "pay");
            waitForToast("支付成功");
        } finally {
            setAlipayAnswer("6001");
            PayManager.getInstance().setAlipaySandBox(false);
        }
        assertTrue(EnvUtils.isSandBox());
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        String uuid = engineSaid("PostNativeResult (\\S+)\n");
        String order = engineSaid("CreateOrderID (\\d+)\n");
        assertTrue(Host.engine(), Host.engine().contains(
                "SendNativeMessage COMMERCE_PURCHASE_COMPLETED [gems_60, " + uuid + ", " + order + "]\n"));
    }

    @Test
    public void alipayUnpaidFailsAndIsTheNextChoice() throws Exception {
        SelectDialog dialog = purchase("gems_60");
        assertEquals(true, find(dialog.getWindow().getDecorView(), "wxpay").getTag(R.id.tag_select));
        click(dialog, "alipay", "pay");
        waitForToast("支付失败");
        assertTrue(Host.engine(), Host.engine().contains(CANCELED + engineSaid("PostNativeResult (\\S+)\n") + ", true, false]"));

        dialog = purchase("gems_60");
        assertEquals(true, find(dialog.getWindow().getDecorView(), "alipay").getTag(R.id.tag_select));
        assertEquals(false, find(dialog.getWindow().getDecorView(), "wxpay").getTag(R.id.tag_select));
        click(dialog, "close");
    }

    @Test
    public void weChatPaidCompletesThePurchase() throws Exception {
        payWithWeChat();
        Application app = RuntimeEnvironment.getApplication();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Bundle answer = new Bundle();
        paid.toBundle(answer);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtras(answer)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.engine(), Host.engine().contains("SendNativeMessage COMMERCE_PURCHASE_COMPLETED [gems_60, "));
    }

    @Test
    public void weChatCancelledCancelsThePurchase() throws Exception {
        Intent answer = payWithWeChat();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.engine(), Host.engine().contains(CANCELED));
    }

    @Test
    public void closingTheDialogCancelsThePurchase() throws Exception {
        SelectDialog dialog = purchase("gems_60");
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), "60 Gems") != null);
        assertTrue(find(dialog.getWindow().getDecorView(), "￥ 6.00") != null);

        click(dialog, "close");
        assertFalse(dialog.isShowing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.engine(), Host.engine().contains(CANCELED));
    }

    @Test
    public void emptyProductIdCancelsAtOnce() {
        assertNull(purchase(""));
        assertTrue(Host.engine(), Host.engine().contains(CANCELED));
        assertFalse(Host.engine().contains("CreateOrderID"));
    }

    @Test
    public void orderCreationFailsWithoutServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("horque.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
        click(purchase("gems_60"), "alipay", "pay");
        waitForToast("生成订单失败");
        assertTrue(Host.engine(), Host.engine().contains(CANCELED));
    }

    @Test
    public void secondPayWhileOneIsOpenIsRefused() throws Exception {
        SelectDialog first = purchase("gems_60");
        SelectDialog second = purchase("gems_120");
        click(first, "alipay", "pay");
        click(second, "alipay", "pay");
        assertEquals("存在未完成的订单,防止重复支付", ShadowToast.getTextOfLatestToast());
        waitForToast("支付失败");
    }

    @Test
    public void weChatNotInstalledIsToldToTheUser() {
        click(purchase("gems_60"), "pay");
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
