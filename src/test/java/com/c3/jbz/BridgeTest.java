/*
 * Robolectric tests that drive MainActivity's WebView bridge the way a page would. Each test finds
 * a tab fragment's WebView by tag and fetches the AndroidInvoker registered as androidInvoker. It
 * then calls bridge methods and runs the main looper with idle(), checking views, started intents,
 * loaded URLs and evaluated JavaScript. Calls made from a separate thread show that the bridge
 * posts its work to the UI thread rather than applying it at once. The last test also relies on
 * stored page data outliving a destroyed activity.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.logic.AndroidInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The page bridge, called as a page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Base of every page URL the assertions compare against.
     */
    private static final String PAGES = "https://m.mall.example/mobile/";

    /**
     * A tag whose fragment has not been added gives a null fragment, and this lookup then fails
     * with a NullPointerException.
     */
    private static WebView web(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView().findViewById(R.id.wv_main);
    }

    private static AndroidInvoker bridge(WebView web) {
        // Robolectric's WebView shadow records objects added through addJavascriptInterface, so
        // this returns the same bridge object a page would reach.
        return (AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker");
    }

    /**
     * A page calls the bridge on the JavaScript thread, not the UI thread.
     */
    private static void onPageThread(Runnable call) throws InterruptedException {
        // join waits for the call to return, so the assertions that follow see the state after the
        // call has posted its work but before the looper has run it.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pageRequestsReachTheViewOnTheUiThread() throws Exception {
        MainActivity activity = start();
        final AndroidInvoker bridge = bridge(web(activity, "home"));
        final View header = activity.findViewById(R.id.ll_header);
        onPageThread(new Runnable() {
            @Override
            public void run() {
                bridge.setShowHeader(false);
                bridge.setShowShareButton(true);
            }
        });
        // Still visible, because the header change was only posted from the page thread; it takes
        // effect at the next idle().
        assertEquals(View.VISIBLE, header.getVisibility());
        idle();
        // INVISIBLE rather than GONE, so the header keeps its space.
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());

        // From here on the bridge is called directly, and each effect still appears only after
        // idle().
        bridge.showKefu();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_service).getVisibility());
        bridge.goShopCart();
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_cart)).isChecked());
        bridge.goHome();
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_home)).isChecked());
        bridge.haveMsg();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivRound).getVisibility());
        bridge.login();
        idle();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // WeChat intent.
        assertEquals("com.c3.jbz.activity.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bridge.openWeXin();
        idle();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // a phone without WeChat
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openWeXin();
        idle();
        assertEquals(activity.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userIdFeedsTheServicePageAndLoginStateReloadsThePages() {
        MainActivity activity = start();
        AndroidInvoker bridge = bridge(web(activity, "home"));
        // Stored before the service tab is opened, so the kefu URL carries userId=42 next to
        // siteId=1858.
        bridge.setUserId("42");
        bridge.showKefu();
        idle();
        ((RadioButton) activity.findViewById(R.id.rb_service)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rb_message)).setChecked(true);
        // Runs both tab switches; the lookups of the service and message fragments below expect
        // both to exist after this.
        idle();
        assertEquals(PAGES + "kefu.html?siteId=1858&userId=42", shadowOf(web(activity, "service")).getLastLoadedUrl());

        WebView message = web(activity, "message");
        // Navigating away first shows that loginSuccess loads the message list URL again instead
        // of leaving the page where it was.
        message.loadUrl(PAGES + "detail.html");
        bridge.loginSuccess();
        idle();
        assertEquals(PAGES + "appMessage.html?siteId=1858", shadowOf(message).getLastLoadedUrl());

        // A cookie set just before logging out lets the hasCookies check show that logging out
        // clears cookies.
        CookieManager.getInstance().setCookie(PAGES, "sid=1");
        message.loadUrl(PAGES + "detail.html");
        bridge.loginOut();
        idle();
        // The null default tells a removed key apart from a key set to an empty string.
        assertNull(ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, null));
        assertTrue(!CookieManager.getInstance().hasCookies());
        assertEquals(PAGES + "appMessage.html?siteId=1858", shadowOf(message).getLastLoadedUrl());
        // Logging out also switches back to the home tab.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_home)).isChecked());
    }

    @Test
    public void pageDataIsStoredReplacedAndDeletedInRoom() throws Exception {
        // The controller is kept so the first activity can be destroyed, showing that the saved
        // data outlives it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        final WebView web = web(controller.get(), "home");
        onPageThread(new Runnable() {
            @Override
            public void run() {
                // Same key twice: the second value replaces the first, as the later read confirms.
                bridge(web).saveMessageData("k", "{\"a\":0}");
                bridge(web).saveMessageData("k", "{\"a\":1}");
            }
        });
        controller.pause().stop().destroy();

        MainActivity again = start();
        final WebView page = web(again, "home");
        final AndroidInvoker bridge = bridge(page);
        onPageThread(new Runnable() {
            @Override
            public void run() {
                // The answer comes back as a JavaScript call to the named callback with the stored
                // JSON as its argument.
                bridge.getMessageData("k", "cb");
            }
        });
        idle();
        // The JSON goes in as a literal argument, not as a quoted string.
        assertEquals("javascript:cb({\"a\":1})", shadowOf(page).getLastEvaluatedJavascript());
        onPageThread(new Runnable() {
            @Override
            public void run() {
                bridge.deleteMessageData("k");
                // The delete and the read run in one page-thread call; the read then passes null
                // to the callback.
                bridge.getMessageData("k", "cb");
            }
        });
        idle();
        assertEquals("javascript:cb(null)", shadowOf(page).getLastEvaluatedJavascript());
    }
}
