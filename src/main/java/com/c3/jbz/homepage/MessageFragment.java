/*
 * Hosts a web page in a WebView with a themed header, pull-to-refresh and an error layout, and
 * bridges that page to native features. When the view is created, initConfig registers on the
 * EventBus and hands the message URL to the MVP presenter through loadMainPage. initMainPage, part
 * of the MainView contract, then configures the WebView, installs the JavaScript bridge object and
 * loads the URL. Native results such as the one-key login phone number, WeChat responses, saved
 * images and message data go back into the page as JavaScript calls. Shared flags link the
 * callbacks: loadError decides the error layout when a page finishes, needClearHistory empties the
 * back stack after a reload, and one popupWindow serves both exit paths.
 */
package com.c3.jbz.homepage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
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
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.view.MainView;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.utils.DES;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {
    /**
     * Log tag for this fragment; it is used by the one-key login steps.
     */
    private static final String TAG = MessageFragment.class.getSimpleName();
    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;
    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.wv_main)
    WebView webView;//网页容器
    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    /**
     * Created lazily by onLoading and set to null by hideLoading, so each loading phase gets a new
     * dialog.
     */
    private ProgressDialog pd;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * One Toast instance, created in initConfig and cancelled and nulled in onDestroyView; toast()
     * and the WeChat handler only change its text before showing it.
     */
    private Toast toast;
    /**
     * Request helper that getPhone uses to build the asynchronous phone-lookup call.
     */
    private RequestExample example = new RequestExample();

    /**
     * Exit confirmation popup, built on first use by valueCallback or by showExitPop and reused
     * after that; both build the same popup with the same buttons.
     */
    PopupWindow popupWindow;
    /**
     * Downloads are not handled inside the app: the download URL goes out as an ACTION_VIEW
     * intent, and whichever app handles that URI fetches it.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };
    /**
     * Receives the result of the page's isTopLevelPage() script. && binds tighter than ||, so the
     * exit popup shows when the result is "true" (case and surrounding spaces ignored) or when the
     * WebView has no history. Otherwise the WebView goes back one page. Example: a null result
     * with history present goes back, and a "true" result shows the popup even with history
     * present.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            if (null != s && s.trim().toLowerCase().equals("true") || !webView.canGoBack()) {
                View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                if (null == popupWindow) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            // Confirming kills this app's own process, so no later lifecycle
                            // callback such as onDestroyView can be counted on to run.
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                // Dims the host window to 0.5 alpha behind the popup.
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else if (webView.canGoBack()) {
                webView.goBack();//返回上个页面
            }
        }
    };
    /**
     * Set false at every page start and true by onReceivedError; a LoadErrorEvent can also
     * overwrite it. onPageFinished reads it to choose between the WebView and the empty/error
     * layout.
     */
    private boolean loadError;
    /**
     * One-shot flag set only by the ReloadEvent handler. The next doUpdateVisitedHistory clears
     * the history and resets the flag, so back then has no earlier page to return to.
     */
    private boolean needClearHistory = false;

    Unbinder unbinder;//黄油刀控件绑定接口
    /**
     * Root view kept across onCreateView calls, so a recreated view hierarchy reuses the same
     * layout and WebView, including its loaded page, instead of inflating a new one.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only the first time. ButterKnife still rebinds on every call, because
        // onDestroyView unbinds the fields.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        // 将控件绑定到黄油刀
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 配置系统
        initConfig();
    }

    /**
     * Order matters: c3WebChromeClient must exist before loadMainPage, because initMainPage passes
     * it to setWebChromeClient. The EventBus registration made here is undone in onDestroyView.
     */
    private void initConfig() {
        EventBus.getDefault().register(this);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this, pbMain, tvTitle);
        loadMainPage(C3App.getInstance().getAppMessageUrl());

        //下拉刷新
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(this.getClass()).autoLoadMore());
        // Only pull-to-refresh is used; load-more is switched off, which leaves onLoadMore empty.
        refreshLoadMore.setCanLoadMore(false);

        // Pull-to-refresh is allowed only when a touch starts with the page at the top (scrollY <=
        // 0); otherwise a downward drag scrolls the page. Returning false leaves the event to the
        // WebView. This listener is replaced on each page start and by setShowRefresh.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (webView.getScrollY() <= 0) {
                            refreshLoadMore.setCanRefresh(true);
                        } else {
                            refreshLoadMore.setCanRefresh(false);
                        }
                        break;
                }
                return false;
            }
        });

        initUIStyle();
    }

    private void initUIStyle() {
        // The saved theme color falls back to a dark grey. Color.parseColor throws
        // IllegalArgumentException if the stored value is not a valid color string.
        String xtThemeColor = ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E");//#FF3A393E
        int mainColor = Color.parseColor(xtThemeColor);

        //状态栏颜色
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);

        //顶部工具栏颜色
        llHeader.setBackgroundColor(mainColor);

    }

    @NonNull
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity(), 0);
    }

    /**
     * type indexes the pd_titles string array, so it must lie within that array's bounds. The
     * dialog cannot be cancelled by the user and stays until hideLoading runs.
     */
    @Override
    public void onLoading(int type) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[type]);
        pd.show();
    }

    @Override
    public void toast(int msgId) {
        // Does nothing once onDestroyView has nulled the toast.
        if (toast != null) {
            toast.setText(msgId);
            toast.show();
        }
    }

    @Override
    public void loadMainPage(String url) {
        // Only delegates; the WebView itself is set up in initMainPage.
        getPresenter().loadMainPage(url);
    }

    /**
     * Each call installs a new WebViewClient, applies the settings, exposes jsObject to page
     * scripts and loads url. jsObject must be an AndroidInvoker, because onPageStarted casts it to
     * that type outside the try block.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void initMainPage(String url, Object jsObject) {
        webView.setWebViewClient(new WebViewClient() {
            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-message", url);//存在页面跳转
                super.onPageStarted(view, url, favicon);
                ((AndroidInvoker) jsObject).onPageStarted(url);
                // Reset for each page, so an earlier failure does not keep the error layout up
                // once a new load starts.
                loadError = false;
                try {
                    // The lowercased URL containing appmessage marks the message home page, where
                    // the back arrow is hidden; every other page shows it.
                    if (url.toLowerCase().contains("appmessage")) {
                        //隐藏返回箭头
                        ivBack.setVisibility(View.INVISIBLE);
                    } else {
                        //显示返回箭头
                        ivBack.setVisibility(View.VISIBLE);
                    }
                    // Pages whose lowercased URL contains any of these substrings get a listener
                    // that turns pull-to-refresh off on every touch; all other pages get the
                    // top-of-page rule. Because this runs at every page start, it also replaces
                    // whatever setShowRefresh installed for the previous page.
                    if (url.toLowerCase().contains("person") || url.toLowerCase().contains("goods") || url.toLowerCase().contains("kuaishang") || url.toLowerCase().contains("qiyu") || url.toLowerCase().contains("mysalmoney") || url.toLowerCase().contains("submitorder") || url.toLowerCase().contains("profittotal")) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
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
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (webView.getScrollY() <= 0) {
                                            refreshLoadMore.setCanRefresh(true);
                                        } else {
                                            refreshLoadMore.setCanRefresh(false);
                                        }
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

            //页面加载完毕
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading dialog is dismissed whether or not the load failed.
                hideLoading();
                try {
                    // A title containing http is skipped, so a title that looks like a URL leaves
                    // the earlier header text in place.
                    if (null != tvTitle && null != view.getTitle() && !view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                    }
                    // loadError may have been set during this load by onReceivedError or a
                    // LoadErrorEvent. In that case the error layout replaces the WebView, and its
                    // network-settings and reload actions let the user recover.
                    if (loadError) {
                        webView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in (ACTION_DIAL needs no call
                // permission) and are consumed here. All other URLs get default handling, which
                // keeps them loading inside this WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // 点击刷新/跳转WebView不会增加历史记录
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }

            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        webView.setWebChromeClient(c3WebChromeClient);
        WebSettings webViewSettings = webView.getSettings();
        // JavaScript is required, because the native side drives the page through functions such
        // as isTopLevelPage, goShare and shanyanCallBack.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSavePassword(false);//不保存密码
        setPageCacheCapacity(webViewSettings);//设置缓存容量
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以打开新窗口
        String ua = webViewSettings.getUserAgentString();
        // Adds a marker to the default user agent, so the server and page scripts can tell they
        // are running inside this app's WebView.
        webViewSettings.setUserAgentString(ua + ";JBZBrowser");
        webView.setDownloadListener(downloadListener);

        // 做JS映射到本地
        webView.addJavascriptInterface(jsObject, "androidInvoker");
        webView.loadUrl(url);
    }

    /**
     * 设置缓存容量
     *
     * @param webSettings
     */
    protected void setPageCacheCapacity(WebSettings webSettings) {
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAppCacheEnabled(true);
        //以下为设置默认的缓存模式
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0后会默认禁用http：放行http图片等，不放行脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    @Override
    public void hideLoading() {
        // Can be called when no dialog is showing. Nulling pd makes the next onLoading build a
        // fresh dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    @Override
    public void showKefu() {

    }

    @Override
    public void openWeXin() {

    }

    /**
     * 一键登录
     */
    @Override
    public void shanyanLogin() {

        // The progress dialog stays up until the login listener is called; the listener dismisses
        // it before handling the code.
        DialogUtil.showProgressDialog(getActivity(), "");

        OneKeyLoginListener mOneKeyLoginListener = new OneKeyLoginListener() {
            @Override
            public void getPhoneCode(int code, String result) {
                DialogUtil.dismissProgressDialog();

                dataProcessing(code, result);
            }
        };
        // The listener is registered before LoginStart, so the result of this attempt reaches
        // dataProcessing.
        OneKeyLoginManager.getInstance().setOneKeyLoginListener(5, mOneKeyLoginListener);
        OneKeyLoginManager.getInstance().LoginStart();
    }

    //对一键登录返回结果处理
    private void dataProcessing(int code, String result) {

        Log.d(TAG, "dataProcessing():code=" + code);

        if (code == 1000) {
            try {
                JSONObject jsonObject = new JSONObject(result);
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
            //SDK初始化失败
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
            //未检测到SIM卡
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
     * 通过运营商返回的token解析出手机号
     *
     * @param appId
     * @param accessToken
     * @param telecom
     * @param timestamp
     * @param randoms
     * @param sign
     * @param version
     * @param device
     */
    private void getPhone(String appId, String accessToken, String telecom, String timestamp, String randoms,
                          String sign, String version, String device) {
        Call<ResponseBody> call = example.getPhoneCode(appId, accessToken, telecom, timestamp, randoms, sign, version, device);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // response.body() is null for a non-2xx response, and the catch below turns
                    // that into the network-error toast. The bytes are decoded with the platform
                    // default charset.
                    String response_data = new String(response.body().bytes());
                    JSONObject json = new JSONObject(response_data);
                    int code = json.optInt("code");

                    Log.d(TAG, "getPhone():code=" + code + ";json=" + json);

                    if (code == 200000) {
                        JSONObject dataobj = json.getJSONObject("data");
                        String mobileName = dataobj.optString("mobileName");
                        String phone = DES.decryptDES(mobileName, "");
                        Log.e(TAG, "phone=" + phone);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Both branches make the same page call: evaluateJavascript from
                            // KitKat (API 19) on, and a javascript: URL load on older versions.
                            webView.evaluateJavascript("javascript:shanyanCallBack(" + phone + ")", null);
                        } else {
                            webView.loadUrl("javascript:shanyanCallBack(" + phone + ")");
                        }

                    } else {
                        String msg = json.optString("message");
                        // Uses the application instance rather than getActivity(), so the toast
                        // can still be shown if the fragment has detached before the response
                        // arrives.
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

    @SuppressLint("NewApi")
    @Override
    public void checkTopLevelPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {
                webView.loadUrl("javascript:isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();//返回上个页面
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void handleWXRespEvent(BaseResp resp) {
        // A null or blank errStr becomes empty, so it can be placed between quotes in the script.
        // Example: type 1, code 0 and no message produce handleWXRespEvent(1,0,''). The same value
        // later decides whether the fallback failure text is used.
        String errStr = resp.errStr != null && resp.errStr.trim().length() > 0 ? resp.errStr : "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')",
                        resp.getType(), resp.errCode, errStr), null);
            } else {
                webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')",
                        resp.getType(), resp.errCode, errStr));
            }

            Log.d("getType", resp.getType() + "");
            // The page is told about every response type first. After that, only share (send
            // message) and pay responses also get a native toast; other types stop here.
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    // 分享
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        // 成功
                        toast.setText(R.string.title_share_success);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        // 用户取消
                        toast.setText(R.string.title_share_cancel);
                    } else {
                        // 错误
                        if (errStr.length() <= 0) {
                            // If the SDK sent no message for the failure, the generic localized
                            // share-failure text is used.
                            errStr = getString(R.string.title_share_faild);
                        }
                        toast.setText(errStr);
                        Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                    }
                    toast.show();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    // 微信支付
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        // 成功
                        toast.setText(R.string.title_pay_success);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        // 用户取消
                        toast.setText(R.string.title_pay_cancel);
                    } else {
                        // 错误
                        if (errStr.length() <= 0) {
                            // Same fallback as for sharing, but with the pay-failure text.
                            errStr = getString(R.string.title_pay_faild);
                        }
                        toast.setText(errStr);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Calls the page function named methodName with result inserted as written as its argument.
     * Example: methodName onSaved with result 1 runs onSaved(1). result must therefore already be
     * valid JavaScript, such as a quoted string for text.
     */
    @Override
    public void saveImageResponse(String methodName, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + methodName + "(" + result + ")", null);
        } else {
            webView.loadUrl("javascript:" + methodName + "(" + result + ")");
        }
    }

    @Override
    public void getMessageData(String methodName, String data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + methodName + "(" + data + ")", null);
        } else {
            webView.loadUrl("javascript:" + methodName + "(" + data + ")");
        }
    }

    @Override
    public void setShowShareButton(boolean isShow) {
        // GONE takes the share button out of the layout. The null check covers calls after
        // ButterKnife has unbound the views.
        if (ivShare != null) {
            ivShare.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowHeader(boolean isShow) {
        if (llHeader != null) {
            // Unlike the share button, a hidden header is INVISIBLE: it still takes up its space,
            // so the page below does not move up.
            llHeader.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Swaps the WebView touch listener. true restores the top-of-page rule; false turns
     * pull-to-refresh off on every touch. The next onPageStarted replaces this choice with its own
     * URL-based rule.
     */
    @Override
    public void setShowRefresh(boolean isShowRefresh) {
        if (webView != null) {
            if (isShowRefresh) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (webView.getScrollY() <= 0) {
                                    refreshLoadMore.setCanRefresh(true);
                                } else {
                                    refreshLoadMore.setCanRefresh(false);
                                }
                                break;
                        }
                        return false;
                    }
                });
            } else {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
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
    }

    @Override
    public void handleAliRespEvent(Map<String, String> result) {

    }

    @Override
    public void login() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to c3WebChromeClient, whatever its requestCode.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.iv_back)
    public void goPre(View v) {
        checkTopLevelPage();
    }

    @OnClick(R.id.iv_share)
    public void goShare(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {
            webView.loadUrl("javascript:goShare()");
        }
    }

    @OnClick(R.id.tv_set)
    public void go2SettingNetwork(View v) {
        Intent intent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            @SuppressLint("ObsoleteSdkInt") ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        startActivity(intent);
    }

    @OnClick(R.id.tv_fresh)
    public void urlReload(View v) {
        if (webView != null) {
            webView.reload();
        }
    }

    @OnClick({R.id.rl_goto_msg, R.id.iv_setting})
    public void go2MessageCenter(View v) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        //刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    webView.reload();
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {

    }

    //加载错误
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        loadError = event.isError;
    }

    //退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        clearCookies(getActivity());
        loadMainPage(C3App.getInstance().getAppMessageUrl());
    }

    /**
     * Removes session cookies and then all cookies from the process-wide CookieManager; the
     * context argument is not read.
     */
    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    //登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadMainPage(C3App.getInstance().getAppMessageUrl());
    }

    //修改主题
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        String xtThemeColor = ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E");//#FF3A393E
        int mainColor = Color.parseColor(xtThemeColor);
        llHeader.setBackgroundColor(mainColor);
    }

    //重新加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        if (null != webView && !C3App.getInstance().getAppMessageUrl().equals(webView.getUrl())) {
            needClearHistory = true;//点击刷新/跳转WebView不会增加历史记录
            loadMainPage(C3App.getInstance().getAppMessageUrl());
        }
    }

    @Override
    public void onBackClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    /**
     * Shares the popupWindow field with valueCallback, so the popup is built once by whichever
     * path runs first and reused after that.
     */
    private void showExitPop() {
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (null == popupWindow) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    popupWindow.dismiss();
                    Process.killProcess(Process.myPid());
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
