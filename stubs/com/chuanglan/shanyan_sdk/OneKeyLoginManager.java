// Stand-in for the one-key-login SDK's entry point: answers LoginStart from the app's settings, the phone-state permission and the SIM.
package com.chuanglan.shanyan_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.chuanglan.shanyan_sdk.c.a;
import com.chuanglan.shanyan_sdk.c.h;
import com.chuanglan.shanyan_sdk.listener.CtOauthHandler;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.listener.ShanYanRegistListener;
import com.chuanglan.shanyan_sdk.utils.AbObtainUtil;
import com.chuanglan.shanyan_sdk.utils.AbUniqueCodeUtil;
import com.chuanglan.shanyan_sdk.utils.AppStringUtils;
import com.chuanglan.shanyan_sdk.utils.AppSysMgr;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.cmic.sso.sdk.utils.rglistener.RegistListener;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.mobile.handler.UiOauthHandler;
import com.sdk.mobile.manager.RegisterManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final String VERSION = "1.0";
    private final a reports = new a();
    private volatile Context context;
    private volatile String appId;
    private volatile String appKey;
    private volatile h preInit;
    private volatile OneKeyLoginListener listener;
    private volatile int timeout;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void set(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        reports.set(this.context, appId, appKey);
    }

    /** Gets the pre-init ready for the context given to set(). */
    public void init() {
        preInit = new h(context);
    }

    /** Runs the pre-init (it finds the SIM's carrier) on its own thread. */
    public void PreInitiaStart() {
        if (preInit != null) {
            preInit.start();
        }
    }

    /** timeout: seconds LoginStart waits for a running pre-init. */
    public void setOneKeyLoginListener(int timeout, OneKeyLoginListener listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    /**
     * 1001 while appId or appKey is empty, 1030 without READ_PHONE_STATE, 1009 without a ready SIM,
     * else 1000 with a signed token. Failures are reported. The auth page's close control of the
     * SIM's carrier is called, and the result reaches the listener on the main thread once the
     * page is closed.
     */
    public void LoginStart() {
        final OneKeyLoginListener resultListener = listener;
        final int wait = timeout;
        new Thread(new Runnable() {
            @Override
            public void run() {
                attempt(resultListener, wait);
            }
        }).start();
    }

    private void attempt(final OneKeyLoginListener resultListener, int wait) {
        final Context ctx = context;
        final int code;
        final String result;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (AppStringUtils.isEmpty(appId) || AppStringUtils.isEmpty(appKey)) {
            code = 1001;
            result = "appId or appKey is empty";
        } else if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            code = 1030;
            result = "READ_PHONE_STATE is not granted";
        } else if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            code = 1009;
            result = "no SIM card ready";
        } else {
            code = 1000;
            result = token(wait);
        }
        if (code != 1000) {
            reports.report("LoginStart", code, result);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeAuthPage(ctx, new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.getPhoneCode(code, result);
                        }
                    }
                });
            }
        });
    }

    /** The token's telecom is the carrier found by the pre-init ("" without one). */
    private String token(int wait) {
        String telecom = "";
        try {
            h task = preInit;
            telecom = task == null ? "" : task.carrier(wait * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("appId", appId);
        fields.put("accessToken", AbUniqueCodeUtil.getUUID());
        fields.put("telecom", telecom);
        fields.put("timestamp", AbUniqueCodeUtil.getNetworkTime());
        fields.put("randoms", AbUniqueCodeUtil.getUUID());
        fields.put("version", VERSION);
        fields.put("device", AppSysMgr.failGetManufacturer());
        String sign = AbObtainUtil.getSign(fields, appKey);
        fields.put("sign", sign);
        return new JSONObject(fields).toString();
    }

    /**
     * Calls the close control registered for the SIM's carrier; a control with a handler closes
     * the page through finish(), else the page closes after the call.
     */
    private void closeAuthPage(Context ctx, Runnable onClose) {
        String carrier = AppSysMgr.getSysCarrier(ctx);
        if ("CMCC".equals(carrier)) {
            CustomInterface control = RegistListener.getInstance().get("umcskd_authority_finish");
            if (control != null) {
                control.onClick(ctx);
            }
            onClose.run();
        } else if ("CUCC".equals(carrier)) {
            OnCustomViewListener control = RegisterManager.getInstance().get("oauth_back");
            if (control == null) {
                onClose.run();
            } else {
                control.onClick(view(ctx, "oauth_back"), new UiOauthHandler(onClose));
            }
        } else {
            ShanYanCustomInterface control = ShanYanRegistListener.getInstance().get("sysdk_authority_finish");
            if (control == null) {
                onClose.run();
            } else {
                control.onClick(view(ctx, "sysdk_authority_finish"), new CtOauthHandler(onClose));
            }
        }
    }

    /** The app's control view, with the id the app declares under that name. */
    private static View view(Context ctx, String idName) {
        View view = new View(ctx);
        view.setId(ctx.getResources().getIdentifier(idName, "id", ctx.getPackageName()));
        return view;
    }
}
