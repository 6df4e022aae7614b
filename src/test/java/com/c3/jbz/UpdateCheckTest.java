/*
 * Tests the version check that MainActivity makes at start against a local server, and what
 * follows from its reply. The form POST's JSON reply stores domain and mainColor, recolours the
 * shell at once, and may show a CustomDialog offering the update. Upgrading downloads the file
 * into external storage behind a progress dialog. The archive's signature is then compared with
 * the installed app's: a match hands a FileProvider content URI to the installer, and a mismatch
 * deletes the file. Each test mounts storage, gives the app APP_SIGN, and clears FileProvider's
 * cached roots before it starts.
 */
package com.c3.jbz;

import static com.c3.jbz.MainLooper.await;
import static com.c3.jbz.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.view.CustomDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The update check at start, the update dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String CONFIG = "/public/appVersionConfig.do";
    /**
     * Built from a hex string; device() gives the installed app this signature, and
     * archiveSignedWith sets the downloaded file's.
     */
    private static final Signature APP_SIGN = new Signature("0a0b0c");
    /**
     * The download body is 40960 zero bytes; the tests compare the file's length with it, never
     * its content.
     */
    private static final byte[] APK = new byte[40960];
    /**
     * Replies are registered by path before start, and requests are taken back by path afterwards.
     */
    @Rule
    public LocalServer server = new LocalServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the download is expected to land; the name follows versionName 2.2.0 in the reply.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "jbz/apk/jbz_v2.2.0.apk");

    @Before
    public void device() throws Exception {
        // Mounted, so the download can be written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_SIGN};
        // FileProvider keeps the roots it read; here each test has its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * isNew 1 offers the update, and isForceUpdate 1 makes it forced. updateContent "fixes " ends
     * in a space that the dialog shows trimmed.
     */
    private static String config(int isNew, int isForceUpdate) {
        return "{\"domain\":\"https://wx.mall.example\",\"mainColor\":\"#FF0000FF\",\"isNew\":" + isNew
                + ",\"versionName\":\"2.2.0\",\"downloadUrl\":\"https://img.example/app.apk\",\"updateContent\":\"fixes \",\"isForceUpdate\":" + isForceUpdate + "}";
    }

    /** The downloaded file, as the package manager reads it, is signed with this. */
    private void archiveSignedWith(Signature signature) {
        // Robolectric returns this PackageInfo from getPackageArchiveInfo for that exact path, as
        // if the file had been parsed.
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private CustomDialog updateDialog() throws Exception {
        // The dialog comes only after the network reply, so this waits up to 10000 ms for it
        // instead of idling once.
        assertTrue(await(10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Upgrade now: returns the download dialog. */
    private Dialog upgrade(CustomDialog dialog) {
        // btn_positive starts the download; the latest dialog after that is the download progress
        // dialog.
        dialog.findViewById(R.id.btn_positive).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private Intent installer() {
        // Drains started activities until one with ACTION_VIEW, discarding the others; null means
        // no such intent was started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aNewVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        server.reply(CONFIG, new MockResponse().setBody(config(1, 0)));
        server.reply("/app.apk", new MockResponse().setBody(new Buffer().write(APK)));
        archiveSignedWith(APP_SIGN);
        MainActivity activity = start();
        // The check must be a form POST carrying siteId, deviceType and versionCode.
        RecordedRequest check = server.takeRequest(CONFIG);
        assertEquals("POST", check.getMethod());
        String form = check.getBody().readUtf8();
        assertTrue(form, form.contains("siteId=1858") && form.contains("deviceType=0") && form.contains("versionCode=11"));

        CustomDialog dialog = updateDialog();
        // The reply's values are stored and applied at once: #FF0000FF equals Color.BLUE, for both
        // the checked tab text and the header.
        assertEquals("https://wx.mall.example", ShareDataLocal.as().getStringValue("domain", null));
        assertEquals("#FF0000FF", ShareDataLocal.as().getStringValue("mainColor", null));
        RadioButton home = activity.findViewById(R.id.rb_home);
        assertEquals(Color.BLUE, home.getTextColors().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.ll_header).getBackground()).getColor());
        assertEquals("应用版本：v2.2.0\n更新内容：\nfixes", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals("稍后升级", ((TextView) dialog.findViewById(R.id.btn_negative)).getText().toString());
        // Not forced, so the dialog can be dismissed by touching outside it.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());

        Dialog download = upgrade(dialog);
        ProgressBar progress = download.findViewById(R.id.update_progress);
        // The progress dialog closes once the download ends, with the bar at 100.
        assertTrue(await(10000, () -> !download.isShowing()));
        assertEquals(100, progress.getProgress());
        Intent install = installer();
        // Shared through the app's FileProvider: authority com.c3.jbz.fileprovider, root name apk,
        // then the path under external storage.
        assertEquals("content://com.c3.jbz.fileprovider/apk/jbz/apk/jbz_v2.2.0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given read access to the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(APK.length, apk.length());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() throws Exception {
        server.reply(CONFIG, new MockResponse().setBody(config(1, 1)));
        start();
        CustomDialog dialog = updateDialog();
        // A forced update has no put-off button, and touching outside does not dismiss the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        assertEquals("立即升级", ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void anApkSignedByAnotherIsDeletedNotInstalled() throws Exception {
        server.reply(CONFIG, new MockResponse().setBody(config(1, 0)));
        server.reply("/app.apk", new MockResponse().setBody(new Buffer().write(APK)));
        // Signed differently from APP_SIGN, so the finished file must be deleted and no installer
        // started.
        archiveSignedWith(new Signature("0d0e0f"));
        start();
        Dialog download = upgrade(updateDialog());
        assertTrue(await(10000, () -> !download.isShowing()));
        assertFalse(apk.exists());
        assertNull(installer());
    }

    @Test
    public void cancelStopsTheDownloadWithoutInstalling() throws Exception {
        server.reply(CONFIG, new MockResponse().setBody(config(1, 0)));
        // the whole file would take about a second
        server.reply("/app.apk", new MockResponse().setBody(new Buffer().write(APK)).throttleBody(4096, 100, TimeUnit.MILLISECONDS));
        archiveSignedWith(APP_SIGN);
        start();
        Dialog download = upgrade(updateDialog());
        ProgressBar progress = download.findViewById(R.id.update_progress);
        // Waits for some progress, so that cancel lands in the middle of the download.
        assertTrue(await(10000, () -> progress.getProgress() > 0));
        ((android.app.AlertDialog) download).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // await returning false means no installer intent appeared within 3 s.
        assertFalse(await(3000, () -> installer() != null));
        assertFalse(download.isShowing());
        // The file is left shorter than the full body, which shows the copy stopped.
        assertTrue(apk.length() < APK.length);
    }

    @Test
    public void aReplyThatIsNotJsonKeepsWhatWasStored() throws Exception {
        ShareDataLocal.as().setStringValue("domain", "https://m.mall.example");
        ShareDataLocal.as().setStringValue("mainColor", "#FFFF0000");
        // A non-JSON body must change neither stored value and must show no dialog.
        server.reply(CONFIG, new MockResponse().setBody("<html>502 Bad Gateway</html>"));
        start();
        server.takeRequest(CONFIG);
        // await returning false means no dialog appeared within 1 s.
        assertFalse(await(1000, () -> ShadowDialog.getLatestDialog() != null));
        assertEquals("https://m.mall.example", ShareDataLocal.as().getStringValue("domain", null));
        assertEquals("#FFFF0000", ShareDataLocal.as().getStringValue("mainColor", null));
    }

    @Test
    public void withoutNetworkOnlyAToastShows() throws Exception {
        // With no active network, start shows the toast only and never sends the check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("无网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        // Waits 1 s for any raw request at all; null means none arrived.
        assertNull(server.web.takeRequest(1, TimeUnit.SECONDS));
    }
}
