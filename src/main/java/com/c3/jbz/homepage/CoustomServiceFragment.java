/*
 * Hosts a customer-service web page in a WebView and bridges it to native features. The stored
 * user id fills the page URL, the presenter is asked to load it, and initMainPage sets up the
 * WebView, its JavaScript bridge named androidInvoker, and its caching. Native results flow back
 * into the page by calling named JavaScript functions: one-key login phone numbers, WeChat
 * responses, saved images and message data. A shared loadError flag is reset when a page starts
 * and set by load errors or LoadErrorEvent; at page finish it decides whether the WebView or the
 * empty view shows. Back navigation asks the page whether it is top level, then goes back or
 * offers to exit the process.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Acts as the MainView that MainPresenter drives, and as the callback target for the refresh
 * layout and for OnBackLisenter back presses.
 */
public class CoustomServiceFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {

    private static final String TAG =CoustomServiceFragment.class.getSimpleName();
    @BindView(R.id.wv_main)
    WebView webView;

    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;

    @BindView(R.id.tv_set)
    TextView tvSet;

    @BindView(R.id.iv_back)
    ImageButton ivBack;

    /**
     * Bound again on each onCreateView and released in onDestroyView, which also clears the bound
     * view fields.
     */
    Unbinder unbinder;
    /**
     * One Toast is reused through setText, so a new message replaces the current one instead of
     * queueing behind it. It is null after onDestroyView.
     */
    private Toast toast;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * Created lazily by onLoading and set back to null by hideLoading, so each loading phase gets
     * a fresh dialog.
     */
    private ProgressDialog pd;


    /**
     * Written by onReceivedError and LoadErrorEvent, cleared by onPageStarted, and read only in
     * onPageFinished.
     */
    private boolean loadError;
    /**
     * Cached root view, so a recreated view hierarchy reuses the same inflated WebView and its
     * loaded page.
     */
    private View view;
    private RequestExample example = new RequestExample();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached root but still bind,
        // because onDestroyView unbinds each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initConfig();
    }


    private void initConfig() {
        // Paired with the unregister in onDestroyView; registering twice without it would make
        // EventBus throw.
        EventBus.getDefault().register(this);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        //初始化WebChromeclient
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this, pbMain,tvTitle);
        // The stored user id replaces the format placeholder. With a template ending in uid=%s and
        // stored id 42, the URL ends in uid=42; with no stored id it ends in uid=0.
        String url= String.format(C3App.getInstance().getCustomerUrl(), ShareDataLocal.as().getStringValue("KEY_USERID", "0"));
        loadMainPage(url);
        llHeader.setVisibility(View.GONE);
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(getClass()).autoLoadMore());
        // Pull-to-refresh and load-more are both switched off right after init, so gestures do not
        // trigger onRefresh or onLoadMore.
        refreshLoadMore.setCanRefresh(false);
        refreshLoadMore.setCanLoadMore(false);
    }


    private void initUIStyle() {
        // Falls back to an opaque dark grey when no theme colour is stored. A malformed stored
        // string makes parseColor throw IllegalArgumentException.
        int mainColor = Color.parseColor(ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }

    @NonNull
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity(), 0);
    }

    @Override
    public void onLoading(int type) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        // type indexes the pd_titles string array, so it must be within that array's bounds or
        // this line throws.
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[type]);
        pd.show();
    }

    @Override
    public void toast(int msgId) {
        // Ignored once onDestroyView has cleared the toast.
        if (toast != null) {
            toast.setText(msgId);
            toast.show();
        }
    }


    @Override
    public void loadMainPage(String url) {
        getPresenter().loadMainPage(url);
    }

    /**
     * Sets up the WebView and loads url. jsObject must be an AndroidInvoker, since the page-start
     * hook casts it, and it is also exposed to page scripts.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void initMainPage(String url, Object jsObject) {
        //初始化WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
                ((AndroidInvoker) jsObject).onPageStarted(url);
                // Clears any earlier error flag at the start of every page load, so only errors
                // from this load, or a LoadErrorEvent arriving before it finishes, switch to the
                // empty view.
                loadError = false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Titles containing "http", such as a bare URL shown as the title, are skipped so
                // the header keeps its previous text.
                if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")) {
                    tvTitle.setText(view.getTitle());
                }
                //异常页面
                if (loadError) {
                    webView.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isTel = false;
                // tel: links open the dialer and return true so the WebView does not try to load
                // them. Any other URL falls through to the default handling, which lets the
                // WebView load it.
                if (url.startsWith("tel:")) {
                    isTel = true;
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                return isTel || super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page scripts is enabled only in debug builds, and only on
            // KitKat and later where the API exists.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        webView.setWebChromeClient(c3WebChromeClient);

        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSavePassword(false);
        setPageCacheCapacity(webViewSettings);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String ua = webViewSettings.getUserAgentString();
        // Pages see the platform's default agent followed by ";JBZBrowser".
        webViewSettings.setUserAgentString(ua + ";JBZBrowser");

        //下载监听
        webView.setDownloadListener(downloadListener);
        // Page scripts reach jsObject as window.androidInvoker. It must be added before loadUrl so
        // the first page already sees it.
        webView.addJavascriptInterface(jsObject, "androidInvoker");
        webView.loadUrl(url);
    }


    protected void setPageCacheCapacity(WebSettings webSettings) {
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MB application cache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // getDir creates or returns a private app_cache directory under the app's data folder; the
        // database and application caches share it.
        String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop; older versions keep their default
            // behaviour.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void hideLoading() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Nulled even when the dialog was not showing, so the next onLoading always builds a new
        // one.
        pd = null;

    }

    @Override
    public void showKefu() {

    }

    @Override
    public void openWeXin() {

    }

    //本机号码一键登录
    @Override
    public void shanyanLogin() {
        // The progress dialog stays up until the SDK reports back through getPhoneCode.
        DialogUtil.showProgressDialog(getActivity(), "");
        // The listener is registered before LoginStart so the result callback is already in place
        // when the login flow begins.
        OneKeyLoginManager.getInstance().setOneKeyLoginListener(5, new OneKeyLoginListener() {

            @Override
            public void getPhoneCode(int code, String result) {
                DialogUtil.dismissProgressDialog();
                dataProcessing(code, result);
            }
        });
        OneKeyLoginManager.getInstance().LoginStart();//启动授权登录获取loginToken和运营商信息，然后获取手机号码

    }


    private void dataProcessing(int code, String result) {
        Log.d(TAG, "dataProcessing():code=" + code);
        // Only code 1000 carries the token fields, which are forwarded to the server lookup.
        // optString yields an empty string for any missing key, and a result that is not JSON is
        // only logged.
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
                //通过运营商返回的accessToken获取手机号
                getPhone(appId, accessToken, telecom, timestamp, randoms, sign, version, device);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 1001) {//SDK初始化失败

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"SDK初始化失败");

        } else if (code == 1002) {//获取token失败

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"获取token失败");

        } else if (code == 1003 || code == 1004 || code == 1005) {//获取运营商信息错误

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"运营商信息获取失败");

        } else if (code == 1006) {

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),result);

        } else if (code == 1007) {//网络服务异常

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"网络服务异常");

        } else if (code == 1008) {

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),result);

        } else if (code == 1009) {//未检测到SIM卡

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"未检测到SIM卡");

        } else if (code == 1010) {

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),result);

        } else if (code == 1011) {//用户取消免密登录

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"用户取消免密登录");

        } else if (code == 1012) {

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"用户取消免密登录");

        } else if (code == 1013) {//用户使用手机验证码进行注册登录

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"用户使用手机验证码进行注册登录");

        } else if (code == 1015) {//请求超时，请打开蜂窝移动网络

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"请求超时，请打开蜂窝移动网络");

        } else if (code == 1030) {//请打开获取手机识别码权限

            AbViewUtil.showToast(this.getActivity().getApplicationContext(),"请打开获取手机识别码权限");

        } else {
            AbViewUtil.showToast(this.getActivity().getApplicationContext(),result);
        }
    }

    /**
     * Sends the SDK token fields to the server through RequestExample. Retrofit delivers the
     * callbacks on the Android main thread, which the WebView calls below require.
     */
    private void getPhone(String appId, String accessToken, String telecom, String timestamp, String randoms, String sign, String version, String device) {
        Call<ResponseBody> call = example.getPhoneCode(appId, accessToken, telecom, timestamp, randoms, sign, version, device);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {//网络请求成功
                try {

                    // A response without a body, such as an HTTP error, makes body() null; the
                    // resulting exception is caught below and shown as a network error toast.
                    String response_data = new String(response.body().bytes());
                    JSONObject json = new JSONObject(response_data);
                    int code = json.optInt("code");
                    Log.d(TAG, "getPhone():code=" + code + ";json=" + json);
                    // 200000 is the only body code treated as success; any other code shows the
                    // server's message field.
                    if (code == 200000) {
                        JSONObject data = json.getJSONObject("data");
                        String phone = data.optString("mobileName");

                        // The decrypted number is spliced in as a bare argument, so a value of
                        // 12345678901 produces javascript:shanyanCallBack(12345678901).
                        phone = DES.decryptDES(phone, "");
                        Log.e(TAG, "phone=" + phone);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:shanyanCallBack("+phone+")", null);
                        } else {
                            webView.loadUrl("javascript:shanyanCallBack("+phone+")");
                        }
                    } else {
                        String msg = json.optString("message");
                        AbViewUtil.showShort(C3App.getInstance(),msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AbViewUtil.showShort(C3App.getInstance(),"网络异常");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {//网络请求失败
                AbViewUtil.showShort(C3App.getInstance(),"网络异常");
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void checkTopLevelPage() {
        // KitKat and later ask the page and let valueCallback decide. Jelly Bean to pre-KitKat
        // cannot read the answer, so it fires the call and goes back whenever history exists.
        // Older versions only show a toast.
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

    @Override
    public void handleWXRespEvent(BaseResp resp) {
        String errStr = resp.errStr;
        // A null or blank error string becomes empty so it can be placed inside the quoted script
        // argument.
        if (errStr == null || errStr.trim().length() <= 0)
            errStr = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Type, error code and error text go to the page as
                // handleWXRespEvent(type,code,'text'). For example, type 2, code 0 and no error
                // give handleWXRespEvent(2,0,'').
                webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, errStr), null);
            } else {
                webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, errStr));
            }
            Log.d("getType", resp.getType() + "");
            // Besides the page call, payment and message-sending responses also get a native
            // toast; other response types are left to the page.
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                        toast.setText(R.string.title_pay_success);
                    else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                        toast.setText(R.string.title_pay_cancel);
                    else {
                        // The page was already given the original, possibly empty, text; the
                        // fallback string applies only to the toast.
                        if (errStr.length() <= 0)
                            errStr = getString(R.string.title_pay_faild);
                        toast.setText(errStr);
                    }
                    toast.show();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                        toast.setText(R.string.title_share_success);
                    else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                        toast.setText(R.string.title_share_cancel);
                    else {
                        if (errStr.length() <= 0)
                            errStr = getString(R.string.title_share_faild);
                        toast.setText(errStr);
                        Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                    }
                    toast.show();
                    break;
                default:
                    break;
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

    @Override
    public void saveImageResponse(String methodName, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // result is inserted as raw script, so it must already be a valid JavaScript
            // expression. With methodName onSaved and result 1, this runs javascript:onSaved(1).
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
            // Same splicing as saveImageResponse: data must already be valid script, such as a
            // JSON literal or a quoted string.
            webView.evaluateJavascript("javascript:" + methodName + "(" + data + ")", null);
        } else {
            webView.loadUrl("javascript:" + methodName + "(" + data + ")");
        }
    }

    @Override
    public void setShowShareButton(boolean isShow) {
        // Null before binding and after onDestroyView, when the call is skipped.
        if (ivShare != null) {
            ivShare.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowHeader(boolean isShow) {
        if (llHeader != null) {
            // Hides the header on every call whatever isShow holds, matching initConfig, which
            // also hides it.
            llHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void setShowRefresh(boolean isShowRefresh) {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the chrome client receives results of activities it
        // started.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.iv_back)
    public void goPre(View view) {
        checkTopLevelPage();
    }

    @OnClick(R.id.iv_share)
    public void goShare(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {
            webView.loadUrl("javascript:goShare()");
        }
    }

    @OnClick(R.id.tv_set)
    public void go2SettingNetwork(View view) {
        Intent intent;
        // Above API 10 the public wireless settings action is used; older versions open the
        // settings component by explicit class name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        startActivity(intent);
    }

    @OnClick(R.id.tv_fresh)
    public void urlReload(View view) {
        if (webView != null) {
            // Retry button on the empty view; onPageStarted then clears loadError, so a successful
            // reload shows the WebView again.
            webView.reload();
        }
    }

    /**
     * Both the message row and the settings button open SettingActivity, clearing any activities
     * above an existing instance of it.
     */
    @OnClick({R.id.rl_goto_msg, R.id.iv_setting})
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Hands every download URL to whichever app handles ACTION_VIEW for it instead of downloading
     * inside the WebView.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {

            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any loading dialog before the window it belongs to goes away.
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // Unbinding nulls the bound views, which is why later callbacks such as onRefresh check
        // webView for null.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Reloads after 500 ms. If the view was torn down in the meantime, webView is null and
        // nothing runs, including stopRefresh.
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

    @Override
    public void onLoadMore() {

    }

    /**
     * 消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Delivered on the main thread, so it is ordered with the WebView callbacks. An event
        // arriving after onPageFinished only affects the next page finish.
        loadError = event.isError;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Rereads the stored colour on each theme change and uses the same fallback as
        // initUIStyle.
        int mainColor = Color.parseColor(ShareDataLocal.as().getStringValue("mainColor", "#FF3A393E"));
        llHeader.setBackgroundColor(mainColor);
    }

    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            // evaluateJavascript returns the result JSON-encoded, so a page returning true arrives
            // as "true". Any other answer with history goes back: false with history calls goBack,
            // while true always shows the exit prompt.
            if ((value == null || !value.trim().toLowerCase().equals("true")) && webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitPop();
            }
        }
    };
    PopupWindow popupWindow;

    private void showExitPop() {
        // The freshly inflated layout serves only as the anchor passed to showAtLocation.
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        // The popup and its listener are built once and reused on later back presses.
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    popupWindow.dismiss();
                    // Confirming exit kills the whole process rather than finishing the activity.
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
        // Dims the host window to half opacity while the prompt is visible.
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }


    @Override
    public void onBackClick() {
        // Unlike the header back button, this does not ask the page whether it is top level;
        // history alone decides between going back and the exit prompt.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }
}
