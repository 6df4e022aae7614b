/*
 * Drives the app's one-key phone login from the page's JavaScript bridge to its toasts, progress
 * dialog, failure report and phone-number query, under Robolectric with a local HTTP server. Every
 * test first calls start, which takes the device offline, can grant the phone-state permission,
 * and sets the SIM state and operator before MainActivity is built. login then calls the bridge
 * and polls the main looper until the expected toast appears, because the answer arrives
 * asynchronously. HTTP traffic goes through the rule's server: a test registers a reply for a
 * path, then takes the recorded request back and checks its form body.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.await;
import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.logic.AndroidInvoker;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.b_2;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server;
     * tests also reach its web field directly to take requests or shut it down.
     */
    @Rule
    public LocalServer server = new LocalServer();
    private Application app;
    private ActivityController<MainActivity> controller;
    /**
     * Set by start to the main page; the service-page test replaces it before calling the bridge.
     */
    private WebView webView;

    /** Starts the app offline (so no update check is sent) with the given phone state. */
    private void start(boolean permission, int simState, String operator) {
        app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself as offline, so setup sends no update
        // check; such a request would reach the server and break the first test's check that
        // nothing was sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        if (permission) {
            // Permission is granted only on request; the failure test starts without it so that
            // the first attempt fails on the permission.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // The SIM is set before the activity is built, so anything MainActivity reads while it is
        // created already sees this state.
        sim(simState, operator);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().findViewById(R.id.wv_main);
    }

    private void sim(int state, String operator) {
        // The same shadow can be changed in the middle of a test, as the failure test does before
        // its second attempt.
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimState(state);
        tm.setSimOperator(operator);
    }

    /**
     * Calls the object registered as "androidInvoker" directly, the same object that page script
     * would reach.
     */
    private void shanyanLogin() {
        ((AndroidInvoker) shadowOf(webView).getJavascriptInterface("androidInvoker")).shanyanLogin();
    }

    /** The page asks for one-key login; the toast comes and the progress dialog is gone. */
    private void login(String toast) throws InterruptedException {
        shanyanLogin();
        // await returns false on timeout instead of failing; the next assertion then reports which
        // toast was actually shown.
        await(5000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // getLatestDialog must not be null, so this also checks that a dialog was opened during
        // the attempt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void asConfiguredTheSdkIsNotSetUpAndNothingIsReported() throws Exception {
        // China Telecom: the result comes once MainActivity closes the page (sysdk_authority_finish)
        start(true, TelephonyManager.SIM_STATE_READY, "46003");
        login("SDK初始化失败");
        // Waits up to one second and expects that no request arrived at all.
        assertNull(server.web.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void failuresAreReportedAndTheCarriersCloseControlEndsTheAttempt() throws Exception {
        // China Unicom: the result comes once MainActivity closes the page (oauth_back)
        start(false, TelephonyManager.SIM_STATE_READY, "46001");
        // These credentials reappear in the sent forms as appId=app1.
        OneKeyLoginManager.getInstance().set(app, "app1", "key1");
        // The reply below and the takeRequest call use the same path, so the report is matched
        // whatever host the constant names.
        String reportPath = HttpUrl.get(b_2.d).encodedPath();
        server.reply(reportPath, new MockResponse().setBody("{\"code\":0}"));
        login("请打开获取手机识别码权限");
        RecordedRequest report = server.takeRequest(reportPath);
        String form = report.getBody().readUtf8();
        // The form is passed as the failure message, so a mismatch prints the whole body; sign
        // must be exactly 64 lowercase hex digits.
        assertTrue(form, form.contains("appId=app1") && form.contains("code=1030")
                && form.contains("telecom=CUCC") && form.contains("mobile=01") && form.matches(".*sign=[0-9a-f]{64}.*"));
        // The server's answer is logged under this tag on another thread, so the test polls for
        // the first entry.
        await(5000, () -> !ShadowLog.getLogsForTag("OneKeyLoginReport").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("OneKeyLoginReport").get(0).msg.endsWith("{\"code\":0}"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The second attempt has permission but an absent SIM, so the failure moves on to the SIM
        // check.
        sim(TelephonyManager.SIM_STATE_ABSENT, "");
        login("未检测到SIM卡");
    }

    @Test
    public void aTokenIsExchangedForThePhoneThatThePageGets() throws Exception {
        // China Mobile; the pre-init started by MainActivity finds the carrier for the token
        start(true, TelephonyManager.SIM_STATE_READY, "46000");
        OneKeyLoginManager.getInstance().set(app, "app1", "key1");
        // mobileName is encrypted with des, so the plain number 13800138000 appears only if the
        // app decrypts the reply.
        server.reply("/mobile/query", new MockResponse().setBody("{\"code\":200000,\"data\":{\"mobileName\":\"" + des("13800138000") + "\"}}"));
        shanyanLogin();
        await(5000, () -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        // The page receives the number through shanyanCallBack, not through a toast.
        assertEquals("javascript:shanyanCallBack(13800138000)", shadowOf(webView).getLastEvaluatedJavascript());
        RecordedRequest query = server.takeRequest("/mobile/query");
        String form = query.getBody().readUtf8();
        assertTrue(form, form.contains("appId=app1") && form.contains("telecom=CMCC")
                && form.matches(".*accessToken=[0-9a-f]{32}.*") && form.matches(".*sign=[0-9a-f]{64}.*"));

        // A new reply for the same path; its error message becomes the toast.
        server.reply("/mobile/query", new MockResponse().setBody("{\"code\":400001,\"message\":\"token已失效\"}"));
        login("token已失效");
        // Once the server is down the query cannot connect, and the network-error toast is
        // expected.
        server.web.shutdown();
        login("网络异常");
    }

    @Test
    public void aFailedQueryIsToldAfterTheUserLeftTheServicePage() throws Exception {
        start(true, TelephonyManager.SIM_STATE_READY, "46000");
        // KefuEvent is posted and the looper idled first, so the service tab exists before its
        // button is checked.
        EventBus.getDefault().post(new KefuEvent());
        idle();
        ((RadioButton) controller.get().findViewById(R.id.rb_service)).setChecked(true);
        idle();
        webView = controller.get().getSupportFragmentManager().findFragmentByTag("service").getView().findViewById(R.id.wv_main);
        OneKeyLoginManager.getInstance().set(app, "app1", "key1");
        // the answer breaks off a moment after the user has left
        server.reply("/mobile/query", new MockResponse().setBody("{\"code\":200000}")
                .setHeadersDelay(300, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        shanyanLogin();
        idle();
        // The bridge call has already been idled through, so the query is in flight while the user
        // leaves.
        controller.pause().stop().destroy();
        await(5000, () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    /** DES/ECB/PKCS5 under the app's key "" (eight zero bytes), Base64, as the stand-in reads it. */
    private static String des(String text) throws Exception {
        // ECB with PKCS5 padding; the Base64 text of the cipher bytes is what the reply carries as
        // mobileName.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
