/*
 * Runs the app's main screen: a bottom bar of five radio buttons that switches fragments in the
 * content frame by tag, tinted with a theme color kept in ShareDataLocal. Start-up shows a
 * notification prompt when needed, registers a local receiver for the message badge, chains the
 * phone-state and storage permission requests, and posts a version check. The check's response may
 * re-theme the bar and offer an update. Accepting the update streams the APK on an OkHttp thread,
 * sends progress through mHandlers to the main thread, and installs the file only if its
 * signatures match this app's. The update fields and cancelUpdate are shared between those two
 * threads, and EventBus delivery is active only between onStart and onStop.
 */
package com.c3.jbz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.c3.jbz.R;
import com.c3.jbz.bean.ConfigBean;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ReloadEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.homepage.CoustomServiceFragment;
import com.c3.jbz.homepage.HomePageFragment;
import com.c3.jbz.homepage.MessageFragment;
import com.c3.jbz.homepage.OnBackLisenter;
import com.c3.jbz.homepage.PersonFragment;
import com.c3.jbz.homepage.ShopCartFragment;
import com.c3.jbz.permission.DefaultRationale;
import com.c3.jbz.permission.PermissionSetting;
import com.c3.jbz.util.AbViewUtil;
import com.c3.jbz.util.DialogUtil;
import com.c3.jbz.util.GsonUtil;
import com.c3.jbz.util.HttpUtils;
import com.c3.jbz.util.InternetState;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.NotificationsUtils;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.ToolsUtil;
import com.c3.jbz.view.CustomDialog;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.CtOauthHandler;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.listener.ShanYanRegistListener;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.cmic.sso.sdk.utils.rglistener.RegistListener;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.mobile.handler.UiOauthHandler;
import com.sdk.mobile.manager.RegisterManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both custom-view listener interfaces, so the two onClick overloads at the end receive
 * taps on the login SDKs' authorization pages.
 */
public class MainActivity extends AppCompatActivity implements OnCustomViewListener, ShanYanCustomInterface {

    private static final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.rb_home)
    RadioButton rbHome;
    @BindView(R.id.rb_cart)
    RadioButton rbCart;
    @BindView(R.id.rb_message)
    RadioButton rbMessage;
    @BindView(R.id.rb_center)
    RadioButton rbCenter;
    @BindView(R.id.rb_service)
    RadioButton rbService;
    @BindView(R.id.bottomLine)
    View bottomLine;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.ivRound)
    ImageView ivRound;
    @BindView(R.id.one)
    Button one;
    @BindView(R.id.two)
    Button two;
    @BindView(R.id.four)
    Button four;
    @BindView(R.id.btn_msg)
    Button btnMsg;
    /**
     * Fragment now on screen; replaceFragment hides it before switching, and onBackPressed casts
     * it to OnBackLisenter, so every fragment added here must implement that interface.
     */
    private Fragment currentFragment;
    @BindView(R.id.five)
    Button five;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * Set in checkUpdate as "v" plus the server's version name and used in the downloaded file
     * name.
     */
    private String apkVersionName;
    /**
     * Set in checkUpdate; an update dialog is only shown after it has been set.
     */
    private String downloadUrl;
    /**
     * Folder for the downloaded APK, chosen in downloadApk and read again by installApk.
     */
    private String apkPath;
    /**
     * Assigned on the download thread before the file is opened, then read by installApk on the
     * main thread.
     */
    private String apkFileName;
    /**
     * What-codes sent from the download thread to mHandlers: DOWNLOAD moves the bar,
     * DOWNLOAD_FINISH installs.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private ProgressBar mProgress;
    /**
     * Percent done, written by the download callback and read by mHandlers when it handles
     * DOWNLOAD.
     */
    private int progress;
    private Dialog mDownloadDialog;
    /**
     * Last dot-separated segment of the package name, used as the download folder and as the APK
     * file name prefix.
     */
    private String alias;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;

    private ShanYanRegistListener listener;
    private RegistListener registListener;
    /**
     * Any "KEY_HAVE_MSG" local broadcast shows the round badge; replaceFragment hides it again
     * when the message tab is shown.
     */
    private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ivRound.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ToolsUtil.setStatusBarColor(this);
        // Views must be bound before initConfig, because initUIStyle and the tab listener use the
        // bound radio buttons.
        ButterKnife.bind(this);

        initConfig();
        setViewEvent();
        // The first tab is added directly rather than through the RadioGroup listener, so no check
        // change is needed to fill the content frame.
        replaceFragment("home");
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // 通知相关设置
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            // Shown on every start while notifications are off; nothing is remembered between
            // launches.
            tipNotificationEnabled();
        }
        //解决7.0以上分享必须使用FileProvider适配的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        //注册本地广播
        LocalBroadcastManager.getInstance(this).registerReceiver(msgBroadcastReceiver, new IntentFilter("KEY_HAVE_MSG"));

        // Example: a package "a.b.shop" splits into ["a", "b", "shop"], so alias becomes "shop".
        String pgName = AppUtils.getAppPackageName();
        alias = pgName.split("\\.")[pgName.split("\\.").length - 1];
        // Applies the stored color at once, before checkUpdate's response can replace it.
        initUIStyle();
        OneKeyLoginManager.getInstance().set(getApplicationContext(),"","");
        //第一次安装APP需要获取手机识别码和存储空间权限
        requestPermission(Manifest.permission.READ_PHONE_STATE);
        // Asynchronous; the UI changes it causes arrive later through runOnUiThread.
        checkUpdate();
        initShanYan();
    }

    /**
     * 初始化UI的风格
     */
    private void initUIStyle() {
        // Falls back to the default when nothing is stored yet; the stored value comes from an
        // earlier version check and must be a string Color.parseColor accepts.
        int mainColor = Color.parseColor(ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        setRadioButtonUI(rbHome, mainColor, R.mipmap.icon_home_pressed, R.mipmap.icon_home_normal);
        setRadioButtonUI(rbCart, mainColor, R.mipmap.icon_indent_pressed, R.mipmap.icon_indent_normal);
        setRadioButtonUI(rbMessage, mainColor, R.mipmap.icon_message_pressed, R.mipmap.icon_message_normal);
        setRadioButtonUI(rbCenter, mainColor, R.mipmap.icon_center_pressed, R.mipmap.icon_center_normal);
        setRadioButtonUI(rbService, mainColor, R.mipmap.icon_service_pressed, R.mipmap.icon_service_normal);
    }

    /**
     * 设置界面事件
     */
    private void setViewEvent() {
        // Programmatic setChecked calls from the EventBus handlers also arrive here, so every tab
        // switch goes through replaceFragment.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        replaceFragment("home");
                        break;
                    case R.id.rb_cart:
                        replaceFragment("cart");
                        break;
                    case R.id.rb_message:
                        replaceFragment("message");
                        break;
                    case R.id.rb_center:
                        replaceFragment("person");
                        break;
                    case R.id.rb_service:
                        replaceFragment("service");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 需要请求的权限
     */
    private void requestPermission(String permission) {
        // Only these two permissions are handled; any other string is ignored.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                AndPermission.with(this)
                        .permission(permission)
                        .rationale(new DefaultRationale())
                        .onGranted(new Action() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onAction(List<String> permissions) {
                                // The one-key login manager is initialized only after phone-state
                                // access is granted; on denial it is never initialized here.
                                OneKeyLoginManager.getInstance().init();
                                OneKeyLoginManager.getInstance().PreInitiaStart();
                                // AndPermission serves one request at a time: storage (for the
                                // APK download folder) is asked once this one is answered.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(@NonNull List<String> permissions) {
                                AbViewUtil.showShort(getApplicationContext(), "获取手机识别码权限申请失败");
                                if (AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), permissions)) {
                                    new PermissionSetting(MainActivity.this).showSetting(permissions);
                                }
                                // Storage is still requested after a denial, so both prompts are
                                // shown on a first run whatever the first answer.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        })
                        .start();
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Granting storage needs no immediate action; downloadApk writes to external
                // storage later, when an update is accepted.
                AndPermission.with(this)
                        .permission(permission)
                        .rationale(new DefaultRationale())
                        .onGranted(new Action() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onAction(List<String> permissions) {
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(@NonNull List<String> permissions) {
                                AbViewUtil.showShort(getApplicationContext(), "访问手机存储空间权限申请失败");
                                if (AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), permissions)) {
                                    new PermissionSetting(MainActivity.this).showSetting(permissions);
                                }
                            }
                        })
                        .start();
                break;
        }
    }


    private void replaceFragment(String tag) {
        // On the first call there is nothing to hide; later calls hide the old tab, and
        // re-selecting the same tag hides it and then shows it again.
        if (currentFragment != null) getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
        // Reuses a fragment added earlier under this tag, so each tab keeps its state across
        // switches.
        currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            switch (tag) {
                case "home":
                // An unknown tag falls through to a HomePageFragment, but it is still added under
                // that tag, so a later lookup by "home" would not find it.
                default:
                    currentFragment = new HomePageFragment();
                    break;
                case "cart":
                    currentFragment = new ShopCartFragment();
                    break;
                case "message":
                    currentFragment = new MessageFragment();
                    ivRound.setVisibility(View.INVISIBLE);
                    break;
                case "person":
                    currentFragment = new PersonFragment();
                    break;
                case "service":
                    currentFragment = new CoustomServiceFragment();
                    break;
            }
            // Commits are asynchronous, so the fragment is attached after this method returns.
            getSupportFragmentManager().beginTransaction().add(R.id.content, currentFragment, tag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
            if ("message".equals(tag))
                ivRound.setVisibility(View.INVISIBLE);
            // Only re-shown tabs get a ReloadEvent; a newly created fragment, and the service tab
            // in either case, get none.
            if ("home".equals(tag) || "cart".equals(tag) || "message".equals(tag) || "person".equals(tag)) {
                EventBus.getDefault().post(new ReloadEvent());
            }
        }
    }

    /**
     * 初始化闪验方法
     */
    private void initShanYan() {
        //******************授权页面事件(自定义控件)*******************
        //参数1：区分自定义控件 对应常量umcskd_authority_finish退出界面控件   umcskd_back_image 物理返回控件
        //参数2：CustomInterface接口实现类
        registListener = RegistListener.getInstance();
        // Key names the authorization page's finish control; tapping it closes the progress dialog
        // left open while login was running.
        registListener.add("umcskd_authority_finish", new CustomInterface() {
            @Override
            public void onClick(Context context) {
                //结束授权页面执行 用于一键登录不成功需要跳转界面 或者结束授权页面
                DialogUtil.dismissProgressDialog();
            }
        });
        // Routes the finish control of this SDK's page to onClick(View, CtOauthHandler).
        ShanYanRegistListener.getInstance().setCustomViewListener("sysdk_authority_finish", this);
        //******************授权页面事件(自定义控件)*******************

        RegisterManager.getInstance().setCustomViewListener("oauth_back", this);
        // Both ids go to onClick(View, UiOauthHandler), which tells them apart by view id.
        RegisterManager.getInstance().setCustomViewListener("test_image", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initConfig, so the receiver cannot touch ivRound after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgBroadcastReceiver);
    }

    /**
     * Does not call super, so back never closes the activity here; the current fragment decides
     * what back does.
     */
    @Override
    public void onBackPressed() {
        ((OnBackLisenter) currentFragment).onBackClick();
    }

    /**
     * 推送相关
     **/
    private void tipNotificationEnabled() {
        // OK opens the general system Settings screen rather than this app's notification page;
        // Cancel only closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.alert_title);
        b.setMessage(R.string.notification_tips);
        b.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
        b.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        b.create().show();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // With no network the version check is skipped for this launch, and the stored theme
        // remains in effect.
        boolean hasConnection = InternetState.isNetworkConnected(this);
        if (!hasConnection) {
            Toast.makeText(this, "无网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("siteId", "1858");
            mapParams.put("deviceType", "0");
            // Sends the installed version code; the server's isNew field is expected to compare
            // against it.
            mapParams.put("versionCode", String.valueOf(AppUtils.getAppVersionCode()));
            HttpUtils.doPost("https://api.example/public/appVersionConfig.do", mapParams, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, so the body is read here and every view
                    // change is posted through runOnUiThread.
                    String result = response.body().string();
                    Log.e(TAG, result);
                    // Null when the body cannot be parsed, which the check inside run handles by
                    // doing nothing.
                    ConfigBean configBean = GsonUtil.GsonToBean(result, ConfigBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (configBean != null) {
                                ShareDataLocal.as().setStringValue("domain", configBean.getDomain());
                                // An empty or missing color leaves the theme unchanged; a new one
                                // is applied now and saved, so the next launch starts with it in
                                // initUIStyle.
                                if (configBean.getMainColor() != null && !configBean.getMainColor().equals("")) {
                                    int mainColor = Color.parseColor(configBean.getMainColor());
                                    LightStatusBarUtils.setLightStatusBar(MainActivity.this, false);
                                    ToolbarUtil.setColor(MainActivity.this, mainColor);
                                    ShareDataLocal.as().setStringValue("mainColor", configBean.getMainColor());
                                    setRadioButtonUI(rbHome, mainColor, R.mipmap.icon_home_pressed, R.mipmap.icon_home_normal);
                                    setRadioButtonUI(rbCart, mainColor, R.mipmap.icon_indent_pressed, R.mipmap.icon_indent_normal);
                                    setRadioButtonUI(rbMessage, mainColor, R.mipmap.icon_message_pressed, R.mipmap.icon_message_normal);
                                    setRadioButtonUI(rbCenter, mainColor, R.mipmap.icon_center_pressed, R.mipmap.icon_center_normal);
                                    setRadioButtonUI(rbService, mainColor, R.mipmap.icon_service_pressed, R.mipmap.icon_service_normal);
                                    // Lets subscribed fragments re-tint themselves to the new
                                    // color.
                                    EventBus.getDefault().post(new ThemeSetEvent());
                                }
                                // Only isNew == 1 opens the prompt; the force flag then picks
                                // which dialog variant is shown.
                                if (configBean.getIsNew() == 1) {
                                    apkVersionName = "v" + configBean.getVersionName();
                                    downloadUrl = configBean.getDownloadUrl();
                                    // Example: version name "2.1" gives "应用版本：v2.1" followed by
                                    // the trimmed update notes on new lines.
                                    String message = "应用版本：" + apkVersionName + "\n更新内容：\n" + configBean.getUpdateContent().trim();
                                    showUpdateDialog(message, configBean.getIsForceUpdate());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 设置按钮颜色
     */
    private void setRadioButtonUI(RadioButton rb, int mainColor, int pressedIcon, int normalIcon) {
        // ColorStateList uses the first state that matches, so a checked button takes mainColor
        // and any other takes gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        int[] colors = new int[]{mainColor, getResources().getColor(R.color.gray)};
        ColorStateList csl = new ColorStateList(states, colors);
        rb.setTextColor(csl);

        StateListDrawable drawable = new StateListDrawable();
        Drawable pressDrawable = getResources().getDrawable(pressedIcon);
        // SRC_IN keeps the icon's alpha shape but replaces its colors with the tint, so one icon
        // asset works for any theme color.
        pressDrawable.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        Drawable normalDrawable = getResources().getDrawable(normalIcon);
        normalDrawable.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);

        drawable.addState(new int[]{android.R.attr.state_checked}, pressDrawable);
        drawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
        // Sets the icon as the top drawable, above the label text.
        rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

    }

    /**
     * 弹窗提示
     *
     * @param message
     */
    private void showUpdateDialog(String message, int flag) {

        // A flag of 0 gives an optional update with a later button; any other value offers only
        // the upgrade button and ignores outside touches.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("发现新版本");
        if (flag == 0) {
            builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resets a cancel left over from an earlier download before a new one starts.
                    cancelUpdate = false;
                    showDownloadDialog();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("稍后升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelUpdate = false;
                    showDownloadDialog();
                    dialog.dismiss();
                }
            });
            builder.setCanceledOnTouchOutside(false);
        }
        builder.create().show();
    }

    /**
     * 显示提示对话框
     */
    private void showDownloadDialog() {
        // The dialog cannot be dismissed except through its button, whose cancel flag stops the
        // download loop after its current chunk.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在下载新版本");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_softupdate_progress, null);
        mProgress = view.findViewById(R.id.update_progress);
        mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar));
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // Starts downloading as soon as the dialog is shown, and mProgress is already set for the
        // first DOWNLOAD message.
        downloadApk();
    }

    /**
     * Set on the main thread and polled by the download loop on the OkHttp thread.
     */
    private boolean cancelUpdate = false;

    /**
     * 下载apk
     */
    private void downloadApk() {
        // With alias "shop" and storage mounted, the path is the external root plus "/shop/apk/";
        // otherwise it sits under the data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkPath = Environment.getExternalStorageDirectory() + "/" + alias + "/apk/";
            Log.i(TAG, "SD卡可用:" + apkPath);
        } else {
            apkPath = Environment.getDataDirectory() + "/" + alias + "/apk/";
            Log.e(TAG, "SD卡不可用:" + apkPath);
        }
        // mkdirs also creates missing parent folders, and the path ends in a slash, so a file name
        // is appended later.
        File file = new File(apkPath);
        //判断该路径是否已经存在，返回true代表已经存在
        if (!file.exists()) {
            //根据创建该路径
            file.mkdirs();
        }
        // The callback runs on an OkHttp worker thread, so progress and completion reach the UI
        // only through mHandlers.
        HttpUtils.downProgressFile(downloadUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Total size in bytes, used as the denominator of the percent.
                int length = (int) response.body().contentLength(); //获取文件大小
                try {
                    is = response.body().byteStream();
                    // Example: alias "shop" and version "v2.1" give "shop_v2.1.apk"; an older copy
                    // is deleted so the new download is not appended to it.
                    apkFileName = alias + "_" + apkVersionName + ".apk";
                    File file = new File(apkPath, apkFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    fos = new FileOutputStream(file);
                    // Example: with 1,024,000 bytes total, after 512,000 bytes progress is 50; at
                    // end of stream read returns -1, Math.max keeps len unchanged, and
                    // DOWNLOAD_FINISH is sent.
                    while (true) {
                        int numread = is.read(buf);
                        len += Math.max(numread, 0);
                        progress = (int) (((float) len / length) * 100);
                        mHandlers.sendEmptyMessage(DOWNLOAD);//进度条同步更新
                        if (numread <= 0) {//表示全部文件读完了
                            mHandlers.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        // Cancel is checked after each chunk is written and exits without
                        // DOWNLOAD_FINISH, so a cancelled file is never installed.
                        if (cancelUpdate) {
                            break;
                        }
                    }

                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally, whether the loop ended, was cancelled or
                    // threw.
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // Called on the main thread from mHandlers once the download reports completion.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath, apkFileName);    //获取文件在手机里面的路径
        // A file whose signatures differ from the installed app's, or which cannot be parsed, is
        // deleted and no installer is launched.
        if (!hasSameSignature(apkFile)) {
            Log.e(TAG, "APK签名不一致:" + apkFile.getAbsolutePath());
            apkFile.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI.
            Uri uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 校验下载的APK与当前应用签名是否一致
     */
    private boolean hasSameSignature(File apkFile) {
        // Returns true only when both the archive and the installed package report non-empty
        // signature lists that are equal as sets, so order does not matter; a file PackageManager
        // cannot parse gives false.
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
                return false;
            }
            // Set equality relies on Signature.equals, which compares the encoded signature bytes.
            return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages from the download thread are handled on that thread's Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandlers = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    //安装文件
                    mDownloadDialog.dismiss();
                    // Install follows dismissal, so the progress dialog is gone before the
                    // installer or a failed signature check.
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Events are received only while the activity is started; those posted while it is stopped are
     * not delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the service tab and hides the placeholder button five that took its place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KefuEvent event) {
        rbService.setVisibility(View.VISIBLE);
        five.setVisibility(View.INVISIBLE);
    }

    /**
     * setChecked fires the RadioGroup listener, which switches to the home tab; if home is already
     * checked nothing changes and no fragment switch happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        rbHome.setChecked(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoHomeEvent event) {
        rbHome.setChecked(true);
    }

    /**
     * Same path through the RadioGroup listener, selecting the cart tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoShopCartEvent event) {
        rbCart.setChecked(true);
    }

    //******************授权页面事件(自定义控件)
    @Override
    public void onClick(View view, CtOauthHandler ctOauthHandler) {
        // A null view is treated like the finish control; other view ids are ignored and the page
        // stays open.
        if (view == null) {
            DialogUtil.dismissProgressDialog();
            ctOauthHandler.finish();
        } else {
            switch (view.getId()) {
                case R.id.sysdk_authority_finish: {
                    DialogUtil.dismissProgressDialog();
                    ctOauthHandler.finish();
                    break;
                }
                default:
            }
        }
    }

    /**
     * Same rule as the other overload: a null view or either known id closes the page and the
     * progress dialog, in either order; any other id does nothing.
     */
    @Override
    public void onClick(View view, UiOauthHandler uiOauthHandler) {
        if (view == null) {
            DialogUtil.dismissProgressDialog();
            uiOauthHandler.finish();
        } else {
            switch (view.getId()) {
                case R.id.oauth_back: {
                    DialogUtil.dismissProgressDialog();
                    uiOauthHandler.finish();
                    break;
                }
                case R.id.test_image: {
                    uiOauthHandler.finish();
                    DialogUtil.dismissProgressDialog();
                    break;
                }
                default:
            }
        }
    }
    //******************授权页面事件(自定义控件)
}
