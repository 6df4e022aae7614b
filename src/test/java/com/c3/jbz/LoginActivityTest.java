/*
 * Robolectric tests of the login screen against LocalServer. Each test starts MainActivity
 * offline, has the home page's bridge ask for login, and builds LoginActivity from the intent that
 * request produced. Replies are queued per path before the click that sends the request. form()
 * then takes that request and splits its URL-encoded body into a set, so field order does not
 * matter. Toasts and finishing are awaited because server replies come back asynchronously.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.await;
import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.logic.AndroidInvoker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * As a rule, it starts the HTTPS server and sets the proxy properties before each test, and
     * clears them after.
     */
    @Rule
    public LocalServer server = new LocalServer();
    private ActivityController<MainActivity> main;
    private WebView web;
    private LoginActivity login;

    /** The app starts offline (no update check) and the home page asks for the login screen. */
    @Before
    public void open() {
        // A null active network is what InternetState reports as not connected.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Looked up on the activity directly, so this is the first wv_main in the view hierarchy,
        // which is the home tab's WebView.
        web = main.get().findViewById(R.id.wv_main);
        ((AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker")).login();
        idle();
        // This intent is reused so that LoginActivity receives exactly the extras the app would
        // pass.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @After
    public void close() {
        // Only MainActivity is torn down here; each test leaves the login activity in whatever
        // state it ends.
        main.pause().stop().destroy();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Checking visibility first keeps a click on a hidden control from passing unnoticed,
        // since performClick still calls the listener of a GONE view.
        assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        login.findViewById(id).performClick();
        idle();
    }

    private void reply(String path, String json) {
        // MockResponse defaults to status 200, so success or refusal rests on the JSON body alone.
        server.reply(path, new MockResponse().setBody(json));
    }

    /** The form the request carried, as name=value pairs. */
    private Set<String> form(String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest(path);
        assertEquals("POST", request.getMethod());
        // The pairs keep their URL encoding, so the expected values are plain ASCII that encodes
        // to itself.
        return new HashSet<>(Arrays.asList(request.getBody().readUtf8().split("&")));
    }

    private void toast(String text) throws InterruptedException {
        // Polls for up to ten seconds, because the toast appears only once the asynchronous reply
        // has been handled.
        assertTrue(await(10000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Get a code, log in with it; the user id is stored, the pages reload, the screen closes. */
    @Test
    public void codeLogin() throws InterruptedException {
        // Both replies are queued up front; each is taken only by a request to its own path.
        reply("/public/sendLoginCode.do", "{\"code\":200,\"message\":\"验证码已发送\"}");
        reply("/public/login.do", "{\"code\":200,\"message\":\"ok\",\"userId\":77}");
        type(R.id.et_account_number, "13800000000");
        click(R.id.tv_get_code);
        // siteId=1858 travels with the typed phone number, so the assertion compares against the
        // whole set of pairs.
        assertEquals(new HashSet<>(Arrays.asList("siteId=1858", "mobile=13800000000")), form("/public/sendLoginCode.do"));
        toast("验证码已发送");
        type(R.id.et_verification_code, "1234");
        click(R.id.btn_login);
        assertEquals(new HashSet<>(Arrays.asList("siteId=1858", "mobile=13800000000", "code=1234")), form("/public/login.do"));
        // Finishing happens only after the login reply is handled, so it is awaited as well.
        assertTrue(await(10000, login::isFinishing));
        assertEquals("77", ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, ""));
        // Exactly one reload of the home WebView shows that the successful login refreshed the
        // page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    /** Password mode masks the field and hides the code link; a refused login shows its message. */
    @Test
    public void passwordModeAndRefusal() throws InterruptedException {
        EditText secret = login.findViewById(R.id.et_verification_code);
        click(R.id.tv_password_login);
        // Password mode turns the same field into masked text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, secret.getInputType());
        assertEquals(View.GONE, login.findViewById(R.id.tv_get_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_password_login).getVisibility());
        reply("/public/login.do", "{\"code\":401,\"message\":\"密码错误\"}");
        type(R.id.et_account_number, "13800000000");
        type(R.id.et_verification_code, "secret");
        click(R.id.btn_login);
        // In this mode the field's text is sent under the name password instead of code.
        assertTrue(form("/public/login.do").contains("password=secret"));
        toast("密码错误");
        // A refused login keeps the screen open, and the empty default on the next check shows
        // that no user id was stored.
        assertFalse(login.isFinishing());
        assertEquals("", ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, ""));
        click(R.id.tv_verification_login);
        // Back in code mode, the field takes digits again.
        assertEquals(InputType.TYPE_CLASS_NUMBER, secret.getInputType());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_get_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_verification_login).getVisibility());
    }

    /** Empty fields are asked for before anything is sent; back closes the screen. */
    @Test
    public void emptyFieldsAndBack() throws InterruptedException {
        // With both fields empty, only the phone prompt appears, so the phone is checked before
        // anything else.
        click(R.id.tv_get_code);
        toast("请输入手机号");
        type(R.id.et_account_number, "13800000000");
        // With the phone filled but no code, the login button asks for the code instead.
        click(R.id.btn_login);
        toast("请输入验证码");
        // The server records CONNECT tunnels as requests too, so a count of zero means not even a
        // connection was opened.
        assertEquals(0, server.web.getRequestCount());
        click(R.id.iv_back);
        assertTrue(login.isFinishing());
    }
}
