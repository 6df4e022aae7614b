package com.c3.jbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.homepage.HomePageFragment;
import com.c3.jbz.logic.AndroidInvoker;
import com.c3.jbz.wxapi.WXEntryActivity;
import com.c3.jbz.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Jobs 13 and 15: WeChat pay and share, Alipay, and saving a page's image into the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShareImageTest {
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Rule
    public LocalServer server = new LocalServer();
    private MainActivity activity;
    private WebView web;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        web = activity.findViewById(R.id.wv_main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AndroidInvoker bridge(WebView web) {
        return (AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker");
    }

    private HomePageFragment home() {
        return (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** Idles the UI thread until the page has run something with this start, for up to ten seconds. */
    private String awaitScript(WebView web, String start) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(start)) {
                return js;
            }
            Thread.sleep(50);
        }
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static String awaitToast(String start) throws InterruptedException {
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start); i++) {
            idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static File[] gallery() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "jbzApp").listFiles();
        return files == null ? new File[0] : files;
    }

    private void serveImage(String path) {
        server.reply(path, new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG)));
    }

    /** WeChat as a phone has it: the package with the signature that the SDK checks. */
    private static void installWeChat() throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat hands its answer to the app's entry activity, as its SDK channel sends it. */
    private static Activity deliver(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putInt("_wxapi_command_type", resp.getType());
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        shadowOf(app).clearNextStartedActivities();
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void payAndShareWithoutWeChatSayItIsMissing() throws Exception {
        AndroidInvoker bridge = bridge(web);
        bridge.wxPay(ORDER);
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("wx1", ShareDataLocal.as().getStringValue(BuildConfig.KEY_WX_APPID, null));
        ShadowToast.reset();
        bridge.wxShare("{\"appid\":\"wx2\",\"webpageUrl\":\"https://m.mall.example/a\",\"title\":\"t\",\"scene\":1}");
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswerReachesOnlyThePageThatAsked() throws Exception {
        installWeChat();
        ((RadioButton) activity.findViewById(R.id.rb_cart)).setChecked(true);
        idle();
        Fragment cart = activity.getSupportFragmentManager().findFragmentByTag("cart");
        WebView cartWeb = cart.getView().findViewById(R.id.wv_main);
        bridge(cartWeb).wxPay(ORDER);
        idle();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(deliver(WXPayEntryActivity.class, paid).isFinishing());
        assertEquals("javascript:handleWXRespEvent(5,0,\"\")", shadowOf(cartWeb).getLastEvaluatedJavascript());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());

        bridge(web).wxShare("{\"appid\":\"wx1\",\"webpageUrl\":\"https://m.mall.example/a\"}");
        idle();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(deliver(WXEntryActivity.class, shared).isFinishing());
        assertEquals("javascript:handleWXRespEvent(2,-2,\"\")", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatResultsToast() {
        String[][] cases = {{"5", "-1", "", "支付失败"}, {"5", "-1", "no money", "no money"}, {"5", "-2", "", "支付已取消"},
                {"2", "0", "", "分享成功"}, {"2", "-3", "", "分享失败"}};
        for (String[] c : cases) {
            BaseResp resp = "5".equals(c[0]) ? new PayResp() : new SendMessageToWX.Resp();
            resp.errCode = Integer.parseInt(c[1]);
            resp.errStr = c[2];
            home().handleWXRespEvent(resp);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertEquals("javascript:handleWXRespEvent(" + c[0] + "," + c[1] + ",\"" + c[2] + "\")", shadowOf(web).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void aliPayAnswersThePage() throws Exception {
        bridge(web).aliPay("app_id=1&biz_content=x&sign=s");
        assertEquals("javascript:handleALIRespEvent(\"5000\")", awaitScript(web, "javascript:handleALIRespEvent"));
        assertEquals("支付失败errorCode:5000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayResultsToast() {
        home().handleAliRespEvent(Collections.singletonMap("resultStatus", "9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        home().handleAliRespEvent(Collections.singletonMap("resultStatus", "6001"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:handleALIRespEvent(\"6001\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    private PopupWindow longPress(int type) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, "https://img.example/pic.png"));
        web.performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void longPressOnImageSavesItToTheGallery() throws Exception {
        serveImage("/pic.png");
        PopupWindow popup = longPress(WebView.HitTestResult.IMAGE_TYPE);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvOk).performClick();
        assertFalse(popup.isShowing());
        String toast = awaitToast("保存图片至");
        File[] saved = gallery();
        assertEquals(1, saved.length);
        assertEquals("保存图片至" + saved[0].getAbsolutePath(), toast);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void longPressCancelAndFailure() throws Exception {
        PopupWindow popup = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        popup.getContentView().findViewById(R.id.tvCancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, gallery().length);

        popup = longPress(WebView.HitTestResult.IMAGE_TYPE);
        popup.getContentView().findViewById(R.id.tvOk).performClick();
        assertEquals("保存失败", awaitToast("保存失败"));
        assertEquals(0, gallery().length);

        popup.dismiss();
        assertEquals(popup, longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE));
        assertFalse(popup.isShowing());
    }

    private void saveImage(String url) throws InterruptedException {
        Thread page = new Thread(() -> bridge(web).saveImage(url, "cb"));
        page.start();
        page.join();
        idle();
    }

    @Test
    public void saveImageShowsLoadingAndAnswersThePage() throws Exception {
        serveImage("/b.png");
        saveImage("https://img.example/b.png");
        assertEquals("javascript:cb(true)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, gallery().length);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在保存图片…", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());

        saveImage("https://img.example/missing.png");
        assertEquals("javascript:cb(false)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, gallery().length);
        assertNotEquals(loading, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
