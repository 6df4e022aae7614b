/*
 * Tests the prompts MainActivity raises at start: the dialog shown when notifications are off, and
 * the phone-state then storage permission requests made through the permission library's
 * PermissionActivity. Each test starts the activity, then answers each permission screen in turn
 * by building that screen from the started intent and delivering the result by hand. What a test
 * then checks is the latest toast, the latest alert dialog, the next started intent, and whether
 * the one-key-login manager got its pre-init. The login manager is a static singleton that
 * outlives each test, so its private preInit field is cleared beforehand through reflection.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.c3.jbz.activity.MainActivity;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The notification prompt and the permission requests at start. */
@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reflective handle on the login manager's private preInit. It is reset to null before every
     * test, so a non-null value afterwards shows that the pre-init was set during that test.
     */
    private Field preInit;

    @Before
    public void phoneWithSim() throws Exception {
        // a SIM to read, as the library's strict check of the phone-state permission reads it
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        preInit = OneKeyLoginManager.class.getDeclaredField("preInit");
        preInit.setAccessible(true);
        preInit.set(OneKeyLoginManager.getInstance(), null);
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs the work
     * posted during start before a test looks for dialogs or started activities.
     */
    private void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** The user answers the next permission screen; mayAskAgain false is "don't ask again". */
    private void answer(String permission, boolean grant, boolean mayAskAgain) {
        Intent intent;
        // Skips started intents until the next one aimed at PermissionActivity, dropping any
        // others. If none is left, getNextStartedActivity returns null and intent.getComponent()
        // throws, failing the test.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !PermissionActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The library's screen is built from that intent, so the request it makes during setup is
        // recorded by its shadow.
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is compared, so each screen is expected to ask for
        // one permission, in the order the test answers them.
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        // Sets what shouldShowRequestPermissionRationale reports after the answer; false after a
        // denial is how "don't ask again" reads to the app.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, mayAskAgain);
        // Robolectric does not call back by itself, so the result is delivered by hand, with one
        // grant code for the single requested permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Advances the main looper's clock by 300 ms, so tasks posted with a delay of up to that
        // long also run before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null", so the checks that follow fail
        // instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private void assertSettingsOffered(String permission) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must name the permission using the first of the library's display texts for
        // it.
        assertTrue(message(dialog).contains(Permission.transformText(app, permission).get(0)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must open this app's own details page in the system settings.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.c3.jbz", settings.getDataString());
    }

    @Test
    public void notificationsOffAskToOpenTheSettings() {
        // With notifications off, start must show a dialog with the notification_tips text, and
        // its positive button must open the general settings screen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notification_tips), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedPhoneStateStartsOneKeyLoginThenStorageIsAsked() throws Exception {
        start();
        // With no rationale pending, start asks directly: no dialog comes before the phone-state
        // screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer(PHONE, true, false);
        // Granting phone state must set the login manager's pre-init before storage is asked.
        assertNotNull(preInit.get(OneKeyLoginManager.getInstance()));
        answer(STORAGE, true, false);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedPhoneStateShowsTheToastOnly() throws Exception {
        start();
        // mayAskAgain true is an ordinary denial: only the toast shows, there is no settings
        // dialog and no pre-init, and storage is still asked next.
        answer(PHONE, false, true);
        assertEquals("获取手机识别码权限申请失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(preInit.get(OneKeyLoginManager.getInstance()));
        answer(STORAGE, true, false);
    }

    @Test
    public void phoneStateDeniedForGoodOffersTheSettingsPage() {
        start();
        // A denial for good gives the same toast and, after it, a dialog that leads to the
        // settings page.
        answer(PHONE, false, false);
        assertEquals("获取手机识别码权限申请失败", ShadowToast.getTextOfLatestToast());
        assertSettingsOffered(PHONE);
    }

    @Test
    public void storageDeniedForGoodOffersTheSettingsPage() {
        start();
        answer(PHONE, true, false);
        answer(STORAGE, false, false);
        assertEquals("访问手机存储空间权限申请失败", ShadowToast.getTextOfLatestToast());
        assertSettingsOffered(STORAGE);
    }

    @Test
    public void theRationaleLetsTheUserStopOrGoOn() {
        // both were denied once before
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        start();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(phone).contains(Permission.transformText(app, PHONE).get(0)));
        // Declining the phone-state rationale counts as a denial: the toast shows, and the storage
        // rationale follows without any phone-state screen, since answer() would fail on a PHONE
        // request.
        phone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("获取手机识别码权限申请失败", ShadowToast.getTextOfLatestToast());

        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(storage).contains(Permission.transformText(app, STORAGE).get(0)));
        storage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(STORAGE, true, true);
        // The single toast is the phone-state one; granting storage adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
