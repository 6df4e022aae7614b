/*
 * Tests the tab shell of MainActivity as a user drives it: tabs are picked by checking their radio
 * buttons, and each tab is a fragment found by a fixed tag, whose WebView records the last URL it
 * loaded. State is shared across the checks through the stored mainColor in ShareDataLocal and
 * through the default EventBus. Page events posted on that bus switch tabs or reveal the service
 * tab, and a local broadcast drives the unread dot. The back key is checked against the current
 * tab's page history and the exit popup.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.homepage.PersonFragment;
import com.c3.jbz.homepage.ShopCartFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tab shell as a user meets it: start, tabs, theme, unread dot, page events and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {
    /**
     * Base of the tab pages; each tab page checked here carries the query siteId=1858.
     */
    private static final String PAGES = "https://m.mall.example/mobile/";

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Tabs are fragments added under fixed tags such as home, cart, message, person and service;
     * this returns null if no fragment has that tag.
     */
    private static Fragment tab(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static WebView web(Fragment fragment) {
        // Every tab's page is a WebView with the same id, so it is looked up inside the fragment's
        // own view; this throws if the fragment has no view yet.
        return fragment.getView().findViewById(R.id.wv_main);
    }

    private static int checkedColor(RadioButton button) {
        // The colour the tab text takes when checked; 0 comes back only if no state in the list
        // matches.
        return button.getTextColors().getColorForState(new int[]{android.R.attr.state_checked}, 0);
    }

    private void select(MainActivity activity, int tabId) {
        ((RadioButton) activity.findViewById(tabId)).setChecked(true);
        idle();
    }

    @Test
    public void startLoadsTheHomePageInTheStoredColour() {
        MainActivity activity = start();
        // On the first start, the checked home text is #FF3A393E.
        assertEquals(Color.parseColor("#FF3A393E"), checkedColor(activity.findViewById(R.id.rb_home)));
        assertEquals(PAGES + "index.html?siteId=1858", shadowOf(web(tab(activity, "home"))).getLastLoadedUrl());

        // A colour stored under mainColor must reach a freshly started activity: every tab's
        // checked text, and the home header's background.
        ShareDataLocal.as().setStringValue("mainColor", "#FF00AA00");
        activity = start();
        for (int id : new int[]{R.id.rb_home, R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service}) {
            assertEquals(0xFF00AA00, checkedColor(activity.findViewById(id)));
        }
        View header = tab(activity, "home").getView().findViewById(R.id.ll_header);
        assertEquals(0xFF00AA00, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void eachTabIsMadeOnceWithItsPageAndRefreshesWhenShownAgain() {
        MainActivity activity = start();
        Fragment home = tab(activity, "home");
        // Pairs of fragment tag and page name, in the same order as the ids below.
        String[][] tabs = {{"cart", "shopCart.html"}, {"message", "appMessage.html"}, {"person", "person.html"}};
        int[] ids = {R.id.rb_cart, R.id.rb_message, R.id.rb_center};
        for (int i = 0; i < ids.length; i++) {
            select(activity, ids[i]);
            Fragment fragment = tab(activity, tabs[i][0]);
            // Only the picked tab is shown; home is hidden rather than left visible under it.
            assertTrue(fragment.isVisible() && !home.isVisible());
            assertEquals(PAGES + tabs[i][1] + "?siteId=1858", shadowOf(web(fragment)).getLastLoadedUrl());
        }
        assertTrue(tab(activity, "cart") instanceof ShopCartFragment);
        assertTrue(tab(activity, "person") instanceof PersonFragment);
        // The service tab can be picked only after a KefuEvent; its page adds userId=0 to the
        // query.
        EventBus.getDefault().post(new KefuEvent());
        select(activity, R.id.rb_service);
        assertEquals(PAGES + "kefu.html?siteId=1858&userId=0", shadowOf(web(tab(activity, "service"))).getLastLoadedUrl());

        // the message page went elsewhere: showing its tab again takes it back to its own page
        Fragment message = tab(activity, "message");
        web(message).loadUrl(PAGES + "order.html");
        select(activity, R.id.rb_message);
        // Same object: showing a tab again reuses its fragment instead of making a new one.
        assertSame(message, tab(activity, "message"));
        assertEquals(PAGES + "appMessage.html?siteId=1858", shadowOf(web(message)).getLastLoadedUrl());

        // the home page returns to the first page of its history
        WebView homeWeb = web(home);
        // Two history entries are set so the first one differs from the current page; showing the
        // home tab again must load that first entry, index.html.
        shadowOf(homeWeb).pushEntryToHistory(PAGES + "index.html?siteId=1858");
        shadowOf(homeWeb).pushEntryToHistory(PAGES + "goods.html");
        homeWeb.loadUrl(PAGES + "goods.html");
        select(activity, R.id.rb_home);
        assertSame(home, tab(activity, "home"));
        assertEquals(PAGES + "index.html?siteId=1858", shadowOf(homeWeb).getLastLoadedUrl());
        assertNotSame(home, tab(activity, "cart"));
    }

    /** A tab's view made again while the tab lives takes events, and only while it has a view. */
    @Test
    public void aTabsViewIsMadeAgainWhileTheTabLives() {
        MainActivity activity = start();
        EventBus.getDefault().post(new KefuEvent());
        select(activity, R.id.rb_message);
        select(activity, R.id.rb_service);
        // Stored before the loop, so each view made again must end up in this colour.
        ShareDataLocal.as().setStringValue("mainColor", "#FF00AA00");
        for (String tag : new String[]{"home", "message", "service"}) {
            Fragment fragment = tab(activity, tag);
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            // Detaching destroys the fragment's view, and it must then no longer be registered
            // with EventBus. After the attach a new view is made, and once ThemeSetEvent is posted
            // its header is in the stored colour.
            assertFalse(EventBus.getDefault().isRegistered(fragment));
            activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            EventBus.getDefault().post(new ThemeSetEvent());
            View header = fragment.getView().findViewById(R.id.ll_header);
            assertEquals(0xFF00AA00, ((ColorDrawable) header.getBackground()).getColor());
        }
    }

    @Test
    public void unreadDotShowsOnBroadcastAndHidesOnTheMessageTab() {
        MainActivity activity = start();
        View dot = activity.findViewById(R.id.ivRound);
        // A local broadcast with the BuildConfig key shows the unread dot.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BuildConfig.KEY_HAVE_MSG));
        idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        select(activity, R.id.rb_message);
        // The dot is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void pageEventsSwitchTabs() {
        MainActivity activity = start();
        EventBus.getDefault().post(new KefuEvent());
        idle();
        // KefuEvent shows the service button and hides the view with id five.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_service).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.five).getVisibility());

        EventBus.getDefault().post(new GoShopCartEvent());
        idle();
        assertTrue(tab(activity, "cart").isVisible());
        EventBus.getDefault().post(new GoHomeEvent());
        idle();
        assertTrue(tab(activity, "home").isVisible());
        select(activity, R.id.rb_center);
        // LoginOutEvent from the person tab returns to home, with its button checked as well as
        // its fragment shown.
        EventBus.getDefault().post(new LoginOutEvent());
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_home)).isChecked() && tab(activity, "home").isVisible());
    }

    @Test
    public void backGoesBackInThePageOrOffersToExit() {
        MainActivity activity = start();
        select(activity, R.id.rb_cart);
        WebView cart = web(tab(activity, "cart"));
        // While the page can go back, back goes back in it once, and no exit popup is made.
        shadowOf(cart).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(cart).getGoBackInvocations());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // With no page history left, back shows an exit popup; its cancel button closes it without
        // a second goBack.
        shadowOf(cart).setCanGoBack(false);
        activity.onBackPressed();
        PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        exit.getContentView().findViewById(R.id.tvCancel).performClick();
        assertTrue(!exit.isShowing());
        assertEquals(1, shadowOf(cart).getGoBackInvocations());
    }
}
