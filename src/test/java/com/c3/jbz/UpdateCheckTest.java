package com.c3.jbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.c3.jbz.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public LocalServer server = new LocalServer();

    @Test
    public void explore() throws Exception {
        server.reply("/public/appVersionConfig.do", new MockResponse().setBody("{\"domain\":\"https://wx.mall.example\",\"mainColor\":\"#FF0000FF\",\"isNew\":1,\"versionName\":\"2.2.0\",\"downloadUrl\":\"https://img.example/app.apk\",\"updateContent\":\"fixes\",\"isForceUpdate\":0}"));
        server.reply("/app.apk", new MockResponse().setBody(new okio.Buffer().write(new byte[10000])));
        System.out.println("EXT " + Environment.getExternalStorageState() + " " + Environment.getExternalStorageDirectory() + " data " + Environment.getDataDirectory());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest r = null; long t0=System.currentTimeMillis(); for (int i=0;i<6 && r==null;i++) r = server.takeRequest("/public/appVersionConfig.do"); System.out.println("WAITED " + (System.currentTimeMillis()-t0));
        System.out.println("REQ " + r + " " + r.getBody().readUtf8());
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " toasts " + ShadowToast.getTextOfLatestToast());
        Intent it;
        while ((it = shadowOf(a).getNextStartedActivity()) != null) System.out.println("STARTED " + it);
        d.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIALOG2 " + ShadowDialog.getLatestDialog());
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        while ((it = shadowOf(a).getNextStartedActivity()) != null) System.out.println("STARTED " + it);
    }
}
