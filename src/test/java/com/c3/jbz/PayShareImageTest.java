/*
 * Tests the bridge calls that leave the page, namely WeChat pay and share, Alipay and image
 * saving, and the answers that come back to the page. For WeChat, installWeChat registers a
 * package that the SDK accepts, sentToWeChat drains the started intents to find the outgoing
 * request, and deliver sends an answer through the SDK's channel and builds the entry activity
 * that receives it. Answers go back to the page as javascript: calls and to the user as toasts.
 * Images come from paths that the rule's server answers and go under jbzApp in external storage;
 * awaitToast and await poll the main looper because that work finishes off it.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.await;
import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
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
 * WeChat pay and share, Alipay, and saving a page's image into the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShareImageTest {
    /**
     * The pay order JSON; its prepayid "q" must show up in the intent sent to WeChat.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
    /**
     * The share JSON; its webpageUrl must show up in the share intent.
     */
    private static final String SHARE = "{\"appid\":\"wx1\",\"webpageUrl\":\"https://m.mall.example/g\",\"title\":\"t\",\"scene\":1}";
    /**
     * Decoded once and served as the body of each image reply.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Rule
    public LocalServer server = new LocalServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView web;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first wv_main in the hierarchy, used as the page that did not ask in the WeChat
        // answer test.
        web = activity.findViewById(R.id.wv_main);
    }

    private static AndroidInvoker bridge(WebView web) {
        return (AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker");
    }

    private HomePageFragment home() {
        return (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** Idles the UI thread until a toast starts so (ten seconds at most). */
    private static String awaitToast(String start) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so the poll never throws; after a
        // timeout the latest toast is returned anyway.
        await(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
        return ShadowToast.getTextOfLatestToast();
    }

    private static File[] gallery() {
        // listFiles gives null when the folder is missing or is a plain file, and that becomes an
        // empty array.
        File[] files = new File(Environment.getExternalStorageDirectory(), "jbzApp").listFiles();
        return files == null ? new File[0] : files;
    }

    /** WeChat as a phone has it: its package, the signature that the SDK checks, its pay entry. */
    private void installWeChat() throws Exception {
        // Reads the SDK's own private signature constant, so the installed package passes the
        // SDK's signature check.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The last request that the app sent to WeChat. */
    private Intent sentToWeChat() {
        Intent last = null;
        // Drains the whole queue and keeps the last intent aimed at WeChat's package, so later
        // calls see only newer intents.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = "com.tencent.mm".equals(next.getComponent().getPackageName()) ? next : last;
        }
        return last;
    }

    /** WeChat hands its answer to the app's entry activity, as its SDK channel sends it. */
    private Activity deliver(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Besides the response's own fields, the bundle gets the command type and token key, as
        // the channel's delivery carries them.
        bundle.putInt("_wxapi_command_type", resp.getType());
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // send starts the entry activity; building it from that started intent lets the app parse
        // the answer as it would on a phone.
        return Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void payAndShareWithoutWeChatSayItIsMissing() throws Exception {
        // Even without WeChat installed, the order's appid is saved before the missing-app toast.
        bridge(web).wxPay(ORDER);
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("wx1", ShareDataLocal.as().getStringValue(BuildConfig.KEY_WX_APPID, null));
        // Cleared so that the next toast can only come from the share call.
        ShadowToast.reset();
        bridge(web).wxShare(SHARE);
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswerReachesOnlyThePageThatAsked() throws Exception {
        installWeChat();
        ((RadioButton) activity.findViewById(R.id.rb_cart)).setChecked(true);
        idle();
        WebView cart = activity.getSupportFragmentManager().findFragmentByTag("cart").getView().findViewById(R.id.wv_main);
        // The cart page asks, so the answer must come back to the cart WebView only.
        bridge(cart).wxPay(ORDER);
        assertEquals("q", sentToWeChat().getStringExtra("_wxapi_payreq_prepayid"));
        assertTrue(deliver(WXPayEntryActivity.class, new PayResp()).isFinishing());
        idle();
        // A new PayResp has errCode 0, so the pay answer is (5,0,"").
        assertEquals("javascript:handleWXRespEvent(5,0,\"\")", shadowOf(cart).getLastEvaluatedJavascript());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The home page never asked, so nothing was evaluated on it.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        bridge(web).wxShare(SHARE);
        assertEquals("https://m.mall.example/g", sentToWeChat().getStringExtra("_wxwebpageobject_webpageUrl"));
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(deliver(WXEntryActivity.class, shared).isFinishing());
        idle();
        // ERR_USER_CANCEL is -2, and share answers use type 2, giving (2,-2,"").
        assertEquals("javascript:handleWXRespEvent(2,-2,\"\")", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        // opened by anything but WeChat's answer, the see-through screen closes too
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void weChatResultsToast() {
        // Columns: response type, errCode, errStr and the expected toast; a non-empty errStr
        // replaces the generic failure text.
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
    public void aliPayAnswersThePageAndToasts() throws Exception {
        // The Alipay result arrives asynchronously, here with status 5000, both as a toast and as
        // a call to the page.
        bridge(web).aliPay("app_id=1&biz_content=x&sign=s");
        assertEquals("支付失败errorCode:5000", awaitToast("支付失败"));
        assertEquals("javascript:handleALIRespEvent(\"5000\")", shadowOf(web).getLastEvaluatedJavascript());
        // Called directly with the two other statuses to check their toasts.
        home().handleAliRespEvent(Collections.singletonMap("resultStatus", "9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        home().handleAliRespEvent(Collections.singletonMap("resultStatus", "6001"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
    }

    private PopupWindow longPress(int type) {
        // The press reports this type and image URL to the app.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, "https://img.example/pic.png"));
        // Robolectric's WebView provider swallows performLongClick(): the app's listener gets the press
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void longPressOnImageSavesItToTheGallery() throws Exception {
        // Registered before the press so that the download finds the image.
        server.reply("/pic.png", new MockResponse().setBody(new Buffer().write(PNG)));
        PopupWindow popup = longPress(WebView.HitTestResult.IMAGE_TYPE);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvOk).performClick();
        assertFalse(popup.isShowing());
        String toast = awaitToast("保存图片至");
        File[] saved = gallery();
        assertEquals(1, saved.length);
        // The toast names the file that was actually written.
        assertEquals("保存图片至" + saved[0].getAbsolutePath(), toast);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void longPressCancelFailureAndNoImage() throws Exception {
        // An image inside a link also offers saving; cancelling only closes the popup.
        PopupWindow popup = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        popup.getContentView().findViewById(R.id.tvCancel).performClick();
        assertFalse(popup.isShowing());

        // No reply is registered for the image yet, so the save fails and no file is written.
        longPress(WebView.HitTestResult.IMAGE_TYPE).getContentView().findViewById(R.id.tvOk).performClick();
        assertEquals("保存失败", awaitToast("保存失败"));
        assertEquals(0, gallery().length);

        // the image comes, but the gallery folder can't be made
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jbzApp").createNewFile());
        server.reply("/pic.png", new MockResponse().setBody(new Buffer().write(PNG)));
        // Cleared so that the earlier failure toast cannot satisfy the wait; waiting on the common
        // prefix catches success and failure alike.
        ShadowToast.reset();
        longPress(WebView.HitTestResult.IMAGE_TYPE).getContentView().findViewById(R.id.tvOk).performClick();
        assertEquals("保存失败", awaitToast("保存"));

        // A plain link with no image; the first popup must still be closed.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE);
        assertFalse(popup.isShowing());
    }

    private void saveImage(String url) throws InterruptedException {
        // The bridge is called from a separate thread, as a page's script would call it, and is
        // joined before the posted UI work is idled.
        Thread page = new Thread(() -> bridge(web).saveImage(url, "cb"));
        page.start();
        page.join();
        idle();
    }

    @Test
    public void saveImageShowsLoadingAndAnswersThePage() throws Exception {
        server.reply("/b.png", new MockResponse().setBody(new Buffer().write(PNG)));
        saveImage("https://img.example/b.png");
        // The page's callback name "cb" is called with true once the file is saved.
        assertEquals("javascript:cb(true)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, gallery().length);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在保存图片…", shadowOf(loading).getMessage().toString());
        // The loading dialog had this message and is closed by the time the result is given.
        assertFalse(loading.isShowing());

        // A failed download answers false and adds no file, so the count stays at 1.
        saveImage("https://img.example/missing.png");
        assertEquals("javascript:cb(false)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, gallery().length);
    }
}
