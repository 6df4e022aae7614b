/*
 * Hosts the app's web front end in a WebView and bridges it to native features such as WeChat and
 * Alipay results, one-key phone login, image saving, pull-to-refresh and exit handling. On view
 * creation initConfig registers for EventBus events and hands the start URL to the presenter.
 * initMainPage then receives that URL and a bridge object, and wires the WebView clients, settings
 * and JavaScript interface before loading the page. Native results go back to the page by calling
 * named JavaScript functions, through evaluateJavascript on KitKat and later or javascript: URLs
 * before it. The loadError and needClearHistory flags are set by events and WebView callbacks and
 * read later in the same page cycle.
 */
package com.c3.jbz.homepage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.c3.jbz.BuildConfig;
import com.c3.jbz.R;
import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.eventbus.LoadErrorEvent;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ReloadEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.http.RequestExample;
import com.c3.jbz.logic.AndroidInvoker;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.AbViewUtil;
import com.c3.jbz.util.DialogUtil;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.PayResult;
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.MainView;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.utils.DES;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {
    private static final String TAG = HomePageFragment.class.getSimpleName();
    private C3WebChromeClient c3WebChromeClient;
    @BindView(R.id.iv_back) ImageButton ivBack;
    @BindView(R.id.iv_setting) ImageButton ivSetting;
    @BindView(R.id.iv_share) ImageButton ivShare;
    @BindView(R.id.ll_empty) LinearLayout llEmpty;
    @BindView(R.id.ll_header) LinearLayout llHeader;
    /**
     * Set by onReceivedError or a LoadErrorEvent and reset at each page start; onPageFinished
     * reads it to choose between the WebView and the empty layout.
     */
    private boolean loadError;
    /**
     * Lazily built "save image" popup, reused for every long press on an image.
     */
    private PopupWindow mPopWindow;
    @BindView(R.id.pb_main) ProgressBar pbMain;
    /**
     * Progress dialog made by onLoading and dropped by hideLoading, so each loading phase after a
     * hide gets a fresh dialog.
     */
    private ProgressDialog pd;
    /**
     * Lazily built exit confirmation popup, shared by the header back button and the system back
     * path.
     */
    PopupWindow popupWindow;
    @BindView(R.id.refresh_load_more) RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.rl_goto_msg) RelativeLayout rlGotoMsg;
    /**
     * One Toast reused for every message so a new text replaces the one showing instead of
     * queueing; it is null after onDestroyView.
     */
    private Toast toast;
    @BindView(R.id.tv_fresh) TextView tvFresh;
    @BindView(R.id.tv_set) TextView tvSet;
    @BindView(R.id.tv_title) TextView tvTitle;
    Unbinder unbinder;
    /**
     * The inflated layout is kept across view destruction, so onCreateView inflates only once and
     * later just rebinds it.
     */
    private View view;
    @BindView(R.id.wv_main) WebView webView;
    private RequestExample example = new RequestExample();
    /**
     * Image URL from the last long press, written on the main thread and read by the worker thread
     * that downloads it.
     */
    String picUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse keeps WebView state across view recreation; ButterKnife must still bind each time
        // because onDestroyView unbinds.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initConfig();
    }

    /**
     * Runs once per view creation and balances the EventBus unregister in onDestroyView. The toast
     * and c3WebChromeClient are created before loadMainPage, because the page set-up in
     * initMainPage installs that chrome client.
     */
    private void initConfig() {
        EventBus.getDefault().register(this);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this, pbMain, tvTitle);
        String url = getPageUrl();
        loadMainPage(url);
        // Pull-to-refresh is configured but load-more is turned off, so onLoadMore is never
        // needed.
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(getClass()).autoLoadMore());
        refreshLoadMore.setCanLoadMore(false);
        // Allows pull-to-refresh only when a touch starts with the page at its top: scrollY 0
        // enables it, scrollY 120 disables it. Returning false leaves the touch to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (webView.getScrollY() <= 0) {
                            refreshLoadMore.setCanRefresh(true);
                            break;
                        }
                        refreshLoadMore.setCanRefresh(false);
                        break;
                }
                return false;
            }
        });
        initUIStyle();
    }

    /**
     * The page this tab shows; the cart and person tabs give their own.
     */
    protected String getPageUrl() {
        return C3App.getInstance().getServerUrl();
    }

    private void initUIStyle() {
        // Falls back to the built-in colour when no "mainColor" is stored; parseColor throws
        // IllegalArgumentException on a malformed stored value.
        int mainColor = Color.parseColor(ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }

    @NonNull
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity(), 1);
    }

    /**
     * type indexes R.array.pd_titles, so it must be within that array's bounds. The dialog is not
     * cancellable and stays up until hideLoading runs, for example from onPageFinished.
     */
    public void onLoading(int type) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[type]);
        pd.show();
    }

    public void toast(int msgId) {
        if (toast != null) {
            toast.setText(msgId);
            toast.show();
        }
    }

    public void loadMainPage(String url) {
        getPresenter().loadMainPage(url);
    }

    /**
     * jsObject must be an AndroidInvoker, since onPageStarted casts it; any other type throws
     * ClassCastException at the first page start.
     */
    @SuppressLint("JavascriptInterface")
    public void initMainPage(String url, Object jsObject) {
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-homepage", url);
                // The bridge object is told of each page start before the local state is reset.
                super.onPageStarted(view, url, favicon);
                ((AndroidInvoker) jsObject).onPageStarted(url);
                // Cleared here so an earlier failure does not hide the new page; onReceivedError
                // can set it again before onPageFinished reads it.
                loadError = false;
                try {
                    // Case-insensitive keyword match on the URL: a URL like ".../Person/index"
                    // lowercases to contain "person", so pull-to-refresh is blocked on that page.
                    // Every other page gets the top-of-page rule from initConfig.
                    if (url.toLowerCase().contains("person") ||
                            url.toLowerCase().contains("goods") ||
                            url.toLowerCase().contains("kuaishang") ||
                            url.toLowerCase().contains("qiyu") ||
                            url.toLowerCase().contains("mysalmoney") ||
                            url.toLowerCase().contains("submitorder") ||
                            url.toLowerCase().contains("profittotal")) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        refreshLoadMore.setCanRefresh(false);
                                        break;
                                }
                                return false;
                            }
                        });
                    } else {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (webView.getScrollY() <= 0) {
                                            refreshLoadMore.setCanRefresh(true);
                                            break;
                                        }
                                        refreshLoadMore.setCanRefresh(false);
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPageFinished(WebView view, String url) {
                // Any dialog shown by onLoading is closed once a page finishes, whether it loaded
                // or failed.
                hideLoading();
                try {
                    // The page title goes into the header only when it does not contain "http", so
                    // a title that is a bare URL never replaces the current header text.
                    if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                    }
                    // A failed load swaps the WebView for the empty layout, whose buttons offer
                    // network settings and reload; a good load swaps them back.
                    if (loadError) {
                        if (webView != null) {
                            webView.setVisibility(View.GONE);
                        }
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                        llEmpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in; returning true stops the
                // WebView from trying to load the scheme itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Only the older error callback is overridden, and it only records the failure for
            // onPageFinished.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // needClearHistory is set by a ReloadEvent before it loads the first history URL.
                // Clearing on the next history update leaves that page as the only entry: from
                // index 3, after the reload canGoBack becomes false.
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        webView.setWebChromeClient(c3WebChromeClient);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSavePassword(false);
        setPageCacheCapacity(webViewSettings);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String ua = webViewSettings.getUserAgentString();
        // Appends ";JBZBrowser" to the default user agent so the web pages can tell they run
        // inside this app.
        webViewSettings.setUserAgentString(ua + ";JBZBrowser");
        Log.e(TAG, ua + ";JBZBrowser");
        webView.setDownloadListener(downloadListener);
        // The bridge is exposed to page scripts as the global androidInvoker.
        webView.addJavascriptInterface(jsObject, "androidInvoker");
        webView.loadUrl(url);
        // A long press on an image, linked or not, stores its URL and offers to save it, and
        // consumes the event. Other long presses return false and keep the WebView's default
        // behaviour.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    picUrl = hitTestResult.getExtra();
                    showPopWindow();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Blocks on network I/O, so it must run off the main thread; showPopWindow calls it from a new
     * Thread. "identity" asks the server not to compress the body, so the content length matches
     * the bytes read and can size the buffer.
     */
    public void url2bitmap(String url) {
        try {
            URL iconUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) iconUrl.openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            int length = conn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // Content length is unknown (-1) for chunked responses
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            // decodeStream returns null for data that is not an image; then nothing is saved and
            // no message is shown.
            Bitmap bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bm != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                saveBitmap(bm, formatter.format(new Date()) + ".jpg");
            }
        } catch (Exception e) {
            // The failure toast is posted to the UI thread because this method runs on a worker
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a jbzApp folder on external storage. The file
     * name is the current time in milliseconds plus ".jpg", and any file of that name is deleted
     * first. Only after a successful compress is the file registered with the media store through
     * SaveImageUtil. The result toast is posted to the UI thread because callers run on a worker
     * thread.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        File photoDir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap", fileName);
        File file = new File(photoDir, fileName);
        Log.d("saveBitmap", file.length() + "");
        if (file.exists()) {
            file.delete();
        }
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress returning false counts as a failed save, and the stream is closed without
            // registering the file.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                SaveImageUtil.savePhotoToMedia(getActivity(), file, fileName);
                saved = true;
            } else {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String message = saved ? "保存图片至" + photoDir.getAbsolutePath() + "/" + fileName : "保存失败";
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Protected so subclasses can change the caching set-up. The database and app cache share one
     * app-private directory, and the app cache is capped at 8388608 bytes (8 × 1024 × 1024).
     */
    protected void setPageCacheCapacity(WebSettings webSettings) {
        webSettings.setAppCacheMaxSize(8388608);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets HTTPS pages load some HTTP content, such
            // as images, instead of blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Safe to call with no dialog; pd is always nulled so the next onLoading builds a new one.
     */
    public void hideLoading() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * The fragment only posts the event; whatever handles KefuEvent opens the customer service
     * view.
     */
    public void showKefu() {
        EventBus.getDefault().post(new KefuEvent());
    }

    public void login() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Starts WeChat's launcher activity by explicit component; when it is not installed,
     * startActivity throws ActivityNotFoundException and a toast says so.
     */
    public void openWeXin() {
        Intent intent = new Intent();
        // 微信名+启动的Activity
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener must be registered before LoginStart so the result is delivered. It closes the
     * progress dialog this method opens and passes the SDK's code and payload to dataProcessing.
     */
    public void shanyanLogin() {
        DialogUtil.showProgressDialog(getActivity(), "");
        OneKeyLoginManager.getInstance().setOneKeyLoginListener(5, new OneKeyLoginListener() {
            @Override
            public void getPhoneCode(int code, String result) {
                DialogUtil.dismissProgressDialog();
                dataProcessing(code, result);
            }
        });
        OneKeyLoginManager.getInstance().LoginStart();
    }

    /**
     * 1000 is the only code whose result is parsed as JSON, with its fields forwarded to getPhone.
     * Every other code ends in a toast: fixed texts for the listed codes, and the SDK's own result
     * text for 1006, 1008, 1010 and any unlisted code.
     */
    private void dataProcessing(int code, String result) {
        Log.d(TAG, "dataProcessing():code=" + code);
        if (code == 1000) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString does not throw on a missing field, so an incomplete payload still
                // reaches getPhone rather than the catch block.
                String appId = jsonObject.optString("appId");
                String accessToken = jsonObject.optString("accessToken");
                String telecom = jsonObject.optString("telecom");
                String timestamp = jsonObject.optString("timestamp");
                String randoms = jsonObject.optString("randoms");
                String version = jsonObject.optString("version");
                String sign = jsonObject.optString("sign");
                String device = jsonObject.optString("device");
                getPhone(appId, accessToken, telecom, timestamp, randoms, sign, version, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 1001) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "SDK初始化失败");
        } else if (code == 1002) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "获取token失败");
        } else if (code == 1003 || code == 1004 || code == 1005) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "运营商信息获取失败");
        } else if (code == 1006) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), result);
        } else if (code == 1007) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "网络服务异常");
        } else if (code == 1008) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), result);
        } else if (code == 1009) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "未检测到SIM卡");
        } else if (code == 1010) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), result);
        } else if (code == 1011) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "用户取消免密登录");
        } else if (code == 1012) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "用户取消免密登录");
        } else if (code == 1013) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "用户使用手机验证码进行注册登录");
        } else if (code == 1015) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "请求超时，请打开蜂窝移动网络");
        } else if (code == 1030) {
            AbViewUtil.showToast(getActivity().getApplicationContext(), "请打开获取手机识别码权限");
        } else {
            AbViewUtil.showToast(getActivity().getApplicationContext(), result);
        }
    }

    /**
     * Sends the login token fields to the backend through Retrofit; enqueue runs the call
     * asynchronously and delivers callbacks on the main thread, where the WebView can be touched.
     */
    private void getPhone(String appId, String accessToken, String telecom, String timestamp, String randoms, String sign, String version, String device) {
        Call<ResponseBody> call = example.getPhoneCode(appId, accessToken, telecom, timestamp, randoms, sign, version, device);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String response_data = new String(response.body().bytes());
                    JSONObject json = new JSONObject(response_data);
                    int code = json.optInt("code");
                    Log.d(TAG, "getPhone():code=" + code + ";json=" + json);
                    // Only a JSON code of 200000 counts as success. The decrypted mobile value is
                    // passed to the page's shanyanCallBack, and any other code shows the server's
                    // message.
                    if (code == 200000) {
                        String phone = DES.decryptDES(json.getJSONObject("data").optString("mobileName"), "");
                        Log.e(TAG, "phone=" + phone);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:shanyanCallBack(" + phone + ")", null);
                        } else {
                            webView.loadUrl("javascript:shanyanCallBack(" + phone + ")");
                        }
                    } else {
                        String msg = json.optString("message");
                        AbViewUtil.showShort(C3App.getInstance(), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AbViewUtil.showShort(C3App.getInstance(), "网络异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AbViewUtil.showShort(C3App.getInstance(), "网络异常");
            }
        });
    }

    /**
     * Header back button logic: on KitKat and later the page decides through isTopLevelPage and
     * valueCallback. Before KitKat the script result cannot be read, so it only goes back when
     * history allows. Below Jelly Bean it shows a version error.
     */
    @SuppressLint({"NewApi"})
    public void checkTopLevelPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {
                webView.loadUrl("javascript:isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * evaluateJavascript returns the result JSON-encoded, so a boolean true arrives as "true". For
     * example, "true" shows the exit popup; "false" with back history goes back; "null" from a
     * missing function with no history also shows the exit popup.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        public void onReceiveValue(String s) {
            if ((s != null && s.trim().toLowerCase().equals("true")) || !webView.canGoBack()) {
                showExitPop();
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    /**
     * Forwards each WeChat response to the page's handleWXRespEvent(type, errCode, errStr), then
     * shows a native toast only for payment and share responses; other types are only forwarded. A
     * null or blank errStr becomes empty, and on a failure it is replaced by the generic failure
     * text.
     */
    public void handleWXRespEvent(BaseResp resp) {
        String errStr = resp.errStr;
        if (errStr == null || errStr.trim().length() <= 0) {
            errStr = "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // errStr goes through jsString so quotes or line breaks in the message cannot
                // break the generated call.
                webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,%s)", resp.getType(), resp.errCode, jsString(errStr)), null);
            } else {
                webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,%s)", resp.getType(), resp.errCode, jsString(errStr)));
            }
            Log.d("getType", resp.getType() + "");
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        toast.setText(R.string.title_pay_success);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        toast.setText(R.string.title_pay_cancel);
                    } else {
                        if (errStr.length() <= 0) {
                            errStr = getString(R.string.title_pay_faild);
                        }
                        toast.setText(errStr);
                    }
                    toast.show();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        toast.setText(R.string.title_share_success);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        toast.setText(R.string.title_share_cancel);
                    } else {
                        if (errStr.length() <= 0) {
                            errStr = getString(R.string.title_share_faild);
                        }
                        toast.setText(errStr);
                        Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                    }
                    toast.show();
                    break;
            }
        }
    }

    /**
     * JSONObject.quote yields a double-quoted, escaped literal: a"b becomes "a\"b" and null
     * becomes "". U+2028 and U+2029 are valid inside JSON strings but end lines in older
     * JavaScript, so they are also escaped.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value == null ? "" : value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * result is spliced in unquoted, so it must already be a JavaScript expression such as a
     * number, JSON or a quoted string. For example, methodName onSaved with result true runs
     * onSaved(true).
     */
    public void saveImageResponse(String methodName, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + methodName + "(" + result + ")", null);
            } else {
                webView.loadUrl("javascript:" + methodName + "(" + result + ")");
            }
        }
    }

    /**
     * Same rule as saveImageResponse: data must already be a JavaScript expression, since it is
     * inserted as is.
     */
    public void getMessageData(String methodName, String data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + methodName + "(" + data + ")", null);
            } else {
                webView.loadUrl("javascript:" + methodName + "(" + data + ")");
            }
        }
    }

    /**
     * Set by the ReloadEvent handler and consumed by the next doUpdateVisitedHistory, which clears
     * the history once.
     */
    private boolean needClearHistory = false;

    /**
     * Null-checked because the page can ask for this while the views are unbound; GONE also frees
     * the button's space.
     */
    public void setShowShareButton(boolean isShow) {
        if (ivShare != null) {
            ivShare.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowHeader(boolean isShow) {
        if (llHeader != null) {
            // INVISIBLE keeps the header's space, so the page layout does not shift when it is
            // hidden.
            llHeader.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Installs one of the same two touch rules used in onPageStarted: with true, refresh only from
     * the top of the page; with false, never. The next page start replaces whichever listener is
     * set here.
     */
    public void setShowRefresh(boolean isShowRefresh) {
        if (webView != null && isShowRefresh) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (webView.getScrollY() <= 0) {
                                refreshLoadMore.setCanRefresh(true);
                                break;
                            }
                            refreshLoadMore.setCanRefresh(false);
                            break;
                    }
                    return false;
                }
            });
        } else {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            refreshLoadMore.setCanRefresh(false);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sends the Alipay status as a quoted string to the page's handleALIRespEvent, then picks the
     * toast: "9000" shows success, "6001" shows cancelled, and anything else, for example "4000",
     * shows the failure text followed by "errorCode:4000".
     */
    public void handleAliRespEvent(Map<String, String> result) {
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(String.format("javascript:handleALIRespEvent(%s)", jsString(resultStatus)), null);
            } else {
                webView.loadUrl(String.format("javascript:handleALIRespEvent(%s)", jsString(resultStatus)));
            }
            if (TextUtils.equals(resultStatus, "9000")) {
                toast.setText(R.string.title_pay_success);
            } else {
                if (TextUtils.equals(resultStatus, "6001")) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    toast.setText(getString(R.string.title_pay_faild) + "errorCode:" + resultStatus);
                }
            }
            toast.show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the chrome client, which handles requests it started itself.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The header back button asks the page first, unlike onBackClick, which only checks native
     * history.
     */
    @OnClick({R.id.iv_back})
    public void goPre(View view) {
        checkTopLevelPage();
    }

    /**
     * Sharing is left to the page's goShare function; below Jelly Bean only a version error is
     * shown.
     */
    @OnClick({R.id.iv_share})
    public void goShare(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:goShare()", null);
            } else {
                webView.loadUrl("javascript:goShare()");
            }
        }
    }

    @OnClick({R.id.tv_set})
    public void go2SettingNetwork(View view) {
        // Above Gingerbread MR1 the public wireless settings action is used; older systems get the
        // settings app's activity by explicit component.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return;
        }
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Reloading goes through onPageStarted, which clears loadError and can bring the WebView back
     * from the empty layout.
     */
    @OnClick({R.id.tv_fresh})
    public void urlReload(View view) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * The message row and the settings icon both open SettingActivity with a right-to-left slide.
     */
    @OnClick({R.id.rl_goto_msg, R.id.iv_setting})
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Releases everything tied to this view: dialog, toast, ButterKnife bindings and the EventBus
     * registration. The cached view is reused, and onViewCreated registers again when it comes
     * back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Downloads are not handled in the app: each download URL is handed to whatever app handles
     * ACTION_VIEW for it.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * Builds the popup once and reuses it; a freshly inflated layout serves as the parent view for
     * showAtLocation. Confirming starts a worker thread because url2bitmap blocks on the network,
     * and that thread reads picUrl when it runs. backgroundAlpha dims the screen behind the popup.
     */
    private void showPopWindow() {
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(getActivity(), "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            url2bitmap(picUrl);
                        }
                    }).start();
                    mPopWindow.dismiss();
                }

                @Override
                public void cancel() {
                    mPopWindow.dismiss();
                }
            });
        }
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    @Override
    public void onRefresh() {
        // The reload waits 500 ms on the main thread and then stops the refresh indicator. The
        // webView check covers a view torn down during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.reload();
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    /**
     * Load-more is disabled in initConfig, so nothing is needed here.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Lets other components mark the page as failed; the flag takes effect at the next
     * onPageFinished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        this.loadError = event.isError;
    }

    /**
     * After logout, cookies are cleared before the start page is loaded again through the
     * presenter, so the page starts without the old session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        clearCookies(getActivity());
        loadMainPage(getPageUrl());
    }

    /**
     * Removes session cookies and then all remaining cookies from the shared WebView cookie store.
     */
    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    /**
     * A visible fragment reloads the page the user is on; a hidden one goes back through the
     * presenter to its start page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (isVisible()) {
            if (webView != null) {
                webView.reload();
            }
        } else {
            String url = getPageUrl();
            loadMainPage(url);
        }
    }

    /**
     * Only the header is recoloured here; the toolbar colour set in initUIStyle is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        int mainColor = Color.parseColor(ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E"));
        llHeader.setBackgroundColor(mainColor);
    }

    /**
     * Nothing happens at history index 0. Otherwise the flag is set before loading the first
     * history URL, so doUpdateVisitedHistory clears the history and that page becomes the only
     * entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        WebBackForwardList historyList = webView.copyBackForwardList();
        if (historyList.getCurrentIndex() > 0) {
            needClearHistory = true;
            WebViewUtils.loadFirstHistoryUrl(historyList, webView);
        }
    }

    /**
     * System back uses only native history: it goes back when it can, otherwise it asks whether to
     * exit.
     */
    @Override
    public void onBackClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    /**
     * Built once and reused. Confirming dismisses the popup, then kills the process and exits the
     * VM, ending the whole app rather than just the activity.
     */
    private void showExitPop() {
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    popupWindow.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void cancel() {
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }
}
