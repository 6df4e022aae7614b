/*
 * Checks the frame that each of the five tab pages puts around its WebView: header buttons, link
 * and download handling, the empty view, pull-to-refresh, progress, title, file chooser and the
 * settings screen. start builds MainActivity offline and posts KefuEvent so that the service tab
 * exists, and stop tears the activity down after each test. tab(i) checks the tab's radio button
 * and points page and web at that tab's fragment view. The tests then play a page's events by
 * calling the WebViewClient and WebChromeClient that the app installed on the shadow WebView, and
 * read the results from the shadows.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.logic.AndroidInvoker;

import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageChromeTest {
    /**
     * Parallel to TAGS: the button at index i shows the fragment tagged TAGS[i], and index 4 is
     * the service tab, which has no header.
     */
    private static final int[] TABS = {R.id.rb_home, R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service};
    private static final String[] TAGS = {"home", "cart", "message", "person", "service"};
    /**
     * A mall sub-page, used as the URL of a started page and as a download link.
     */
    private static final String SUB = "https://m.mall.example/mobile/list.html";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;
    private WebView web;

    /** Starts the app offline (no update check) with the service tab offered. */
    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Without this event there is no service fragment and tab(4) fails.
        EventBus.getDefault().post(new KefuEvent());
        idle();
    }

    @After
    public void stop() {
        // Runs the activity through its full shutdown so that every test ends the same way.
        controller.pause().stop().destroy();
    }

    /** Checks the tab's radio button; its page is the one under test. */
    private void tab(int i) {
        ((RadioButton) activity.findViewById(TABS[i])).setChecked(true);
        // Idling commits the fragment transaction, otherwise findFragmentByTag returns null on the
        // next line.
        idle();
        page = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]).getView();
        web = page.findViewById(R.id.wv_main);
    }

    private int shown(int id) {
        // Gives VISIBLE, INVISIBLE or GONE, which the tests compare directly.
        return page.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // performClick runs the listener even on a hidden view, so visibility is asserted first to
        // prove that the user could tap it.
        assertEquals(View.VISIBLE, shown(id));
        page.findViewById(id).performClick();
        idle();
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private Intent started() {
        // Each call removes one intent from the queue, so every assertion pairs with exactly one
        // started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Tel and downloads on every tab; share, back and settings where there is a header. */
    @Test
    public void headerAndLinksOnEveryTab() {
        for (int i = 0; i < 5; i++) {
            tab(i);
            // true means the app handled the tel link itself, here by opening the dialer.
            assertTrue(client().shouldOverrideUrlLoading(web, "tel:10086"));
            assertEquals(Intent.ACTION_DIAL, started().getAction());
            shadowOf(web).getDownloadListener().onDownloadStart(SUB, "", "", "", 1);
            assertEquals(Intent.ACTION_VIEW, started().getAction());
            // The service tab is last, so break only skips its header checks.
            if (i == 4) {
                assertEquals(View.GONE, shown(R.id.ll_header));
                break;
            }
            // A history entry and a started SUB page give the header a sub-page to act on.
            shadowOf(web).pushEntryToHistory(SUB);
            client().onPageStarted(web, SUB, null);
            ((AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker")).setShowShareButton(true);
            // The bridge's visibility change is posted to the main thread, so it is idled before
            // the click.
            idle();
            click(R.id.iv_share);
            assertEquals("javascript:goShare()", shadowOf(web).getLastEvaluatedJavascript());
            click(R.id.iv_back);
            assertEquals("javascript:isTopLevelPage()", shadowOf(web).getLastEvaluatedJavascript());
            shadowOf(web).setCanGoBack(true);
            // The back button asks the page whether it is top level; "false" with history makes
            // one goBack.
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            // Even tabs show a settings icon and odd tabs a message link; both open
            // SettingActivity with the slide-in animation.
            click(i % 2 == 0 ? R.id.iv_setting : R.id.rl_goto_msg);
            assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
            assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        }
    }

    /** Back on a top page, or with no history: exit popup; cancel closes it. */
    @Test
    public void backOnTopPageShowsExitPopup() {
        tab(0);
        // Two cases: the page says it is top level, or it answers "null" with no history; both
        // must show the popup without going back.
        for (String answer : new String[]{"true", "null"}) {
            shadowOf(web).setCanGoBack(answer.equals("true"));
            click(R.id.iv_back);
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(0, shadowOf(web).getGoBackInvocations());
            popup.getContentView().findViewById(R.id.tvCancel).performClick();
            assertFalse(popup.isShowing());
        }
    }

    /** A third-party page that a tab loads in place gets no answer from the bridge; the mall's pages do. */
    @Test
    public void onlyTheMallsOwnPagesReachTheBridge() {
        // One tab from each kind of fragment: home, message and service.
        for (int i : new int[]{0, 2, 4}) {
            tab(i);
            AndroidInvoker bridge = (AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker");
            // While a foreign host is the page, setUserId must leave the stored id at its default
            // "0".
            client().onPageStarted(web, "https://chat.kuaishang.example/m.html", null);
            bridge.setUserId("9");
            assertEquals("0", ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, "0"));
            client().onPageStarted(web, SUB, null);
            bridge.setUserId("8" + i);
            assertEquals("8" + i, ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, "0"));
            // Resets the id so the next tab starts from "0" again.
            ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, "0");
            // an http script on an https page is blocked
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        }
    }

    /** A failed load (error or title) shows the empty view. */
    @Test
    public void failedPageShowsEmptyView() {
        for (int i = 0; i < 5; i++) {
            tab(i);
            // The tab's start page, as the fragment loaded it.
            String url = shadowOf(web).getLastLoadedUrl();
            client().onPageStarted(web, url, null);
            // Even tabs fail with a network error and odd tabs with an error-like title, so both
            // paths are covered across the five tabs.
            if (i % 2 == 0) {
                client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", url);
            } else {
                chrome().onReceivedTitle(web, "404 Not Found");
            }
            client().onPageFinished(web, url);
            assertEquals(View.VISIBLE, shown(R.id.ll_empty));
            assertEquals(View.GONE, web.getVisibility());
            click(R.id.tv_set);
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
            click(R.id.tv_fresh);
            // Each tab has its own WebView, so the count starts at zero for each one and one tap
            // gives 1.
            assertEquals(1, shadowOf(web).getReloadInvocations());
            // A clean start and finish on the same URL must bring the page back.
            client().onPageStarted(web, url, null);
            client().onPageFinished(web, url);
            assertEquals(View.GONE, shown(R.id.ll_empty));
            assertEquals(View.VISIBLE, web.getVisibility());
        }
    }

    private void pull() {
        View layout = page.findViewById(R.id.refresh_load_more);
        // Robolectric's WebView keeps no size; a real one fills the layout
        web.setRight(layout.getWidth());
        web.setBottom(layout.getHeight());
        // Press at y=10, drag to y=150 and release at x=100: a 140-pixel pull down.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 100, step[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advances the looper's clock by 500 ms so that delayed refresh work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A pull reloads, except on person, goods … pages and the service page. */
    @Test
    public void pullDownReloads() {
        // Indexed like TAGS: the person and service tabs do not reload.
        int[] reloads = {1, 1, 1, 0, 0};
        for (int i = 0; i < 5; i++) {
            tab(i);
            client().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            pull();
            assertEquals(TAGS[i], reloads[i], shadowOf(web).getReloadInvocations());
        }
        tab(0);
        // Tab 0's WebView already has 1 reload from the loop, so it still being 1 after the pull
        // shows the goods page blocked it.
        client().onPageStarted(web, "https://m.mall.example/mobile/goods.html", null);
        pull();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // the page may allow it again
        ((AndroidInvoker) shadowOf(web).getJavascriptInterface("androidInvoker")).setShowRefresh(true);
        idle();
        pull();
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    /** Progress, title (a price is no error), file chooser through the fragment. */
    @Test
    public void chromeFollowsThePage() {
        Uri file = Uri.parse("content://media/external/images/1");
        for (int i = 0; i < 5; i++) {
            tab(i);
            ProgressBar bar = page.findViewById(R.id.pb_main);
            // At 30 the bar shows that value; at 100 it hides.
            chrome().onProgressChanged(web, 30);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(30, bar.getProgress());
            chrome().onProgressChanged(web, 100);
            assertEquals(View.GONE, bar.getVisibility());
            String url = shadowOf(web).getLastLoadedUrl();
            client().onPageStarted(web, url, null);
            // A title with digits in it must not be taken for an error page, so the empty view
            // stays gone.
            chrome().onReceivedTitle(web, "满500减50");
            assertEquals("满500减50", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            client().onPageFinished(web, url);
            assertEquals(View.GONE, shown(R.id.ll_empty));
            // A one-slot array, because the lambda cannot assign to a local variable.
            String[] picked = new String[1];
            ValueCallback<Uri[]> callback = value -> picked[0] = Arrays.toString(value);
            // Two rounds: OK with a picked file must give "[uri]", and cancel with null data gives
            // "null", which is what Arrays.toString(null) returns.
            for (Intent data : new Intent[]{new Intent().setData(file), null}) {
                // Reset for each round, so a match proves the callback ran again.
                picked[0] = "nothing";
                assertTrue(chrome().onShowFileChooser(web, callback, null));
                Intent chooser = started();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                shadowOf(activity).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                assertEquals(data == null ? "null" : "[" + file + "]", picked[0]);
            }
        }
    }

    /** Settings: version; back closes; logout clears the user, goes home, reloads. */
    @Test
    public void settingsLogout() {
        // A logged-in user whose id logout must clear back to "0".
        ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, "42");
        tab(1);
        web.loadUrl(SUB);
        click(R.id.iv_setting);
        Intent intent = started();
        // Built from the intent that the settings click started, as the system would do.
        SettingActivity back = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((TextView) back.findViewById(R.id.tv_version)).getText().toString().contains(BuildConfig.VERSION_NAME));
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        // A second instance, because the first is already finishing.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Idled so that the work logout posts to MainActivity runs before the checks.
        idle();
        assertTrue(settings.isFinishing());
        assertEquals("0", ShareDataLocal.as().getStringValue(BuildConfig.KEY_USERID, "0"));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_home)).isChecked());
        // After logout the cart tab's WebView loads the cart page of the mall.
        assertEquals("https://m.mall.example/mobile/shopCart.html?siteId=1858", shadowOf(web).getLastLoadedUrl());
    }
}
