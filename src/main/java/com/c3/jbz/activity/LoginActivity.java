/*
 * Runs a login screen that takes an account, sent as "mobile", plus either a verification code or
 * a password. The two mode links switch the second field between number entry and masked text, and
 * the get-code link's visibility records which mode is active. login and getVerificationCode both
 * start from accountForm, post through HttpUtils and read the reply through ReplyCallback, which
 * parses the JSON on the UI thread. A successful login stores the user id in ShareDataLocal and
 * posts a LoginEvent on EventBus before the screen closes.
 */
package com.c3.jbz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.c3.jbz.BuildConfig;
import com.c3.jbz.R;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.http.Api;
import com.c3.jbz.util.AbViewUtil;
import com.c3.jbz.util.HttpUtils;
import com.c3.jbz.util.ToolsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.et_account_number)
    EditText etAccountNumber;
    @BindView(R.id.et_verification_code)
    EditText etVerificationCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_password_login)
    TextView tvPasswordLogin;
    @BindView(R.id.tv_verification_login)
    TextView tvVerificationLogin;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //设置状态栏颜色
        ToolsUtil.setStatusBarColor(this);
        // Binding must come after setContentView, because the @BindView fields are looked up in
        // the inflated layout and stay null until then.
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
    }
    /**
     * The two mode cases only change the hint, the input type and the visibilities; they never
     * clear the field, so text typed in one mode stays when switching.
     */
    @OnClick({R.id.iv_back, R.id.tv_get_code,R.id.tv_verification_login,
              R.id.tv_password_login,R.id.btn_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
                //获取验证码
            case R.id.tv_get_code:
                getVerificationCode();
                break;
                //密码登录
            case R.id.tv_password_login:
                // Hiding tvGetCode below is what puts login into password mode, since login picks
                // its form key from that visibility; TYPE_CLASS_TEXT with the password variation
                // masks the typed characters.
                etVerificationCode.setHint(getResources().getString(R.string.enter_password));
                etVerificationCode.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                //显示验证码登录
                tvVerificationLogin.setVisibility(View.VISIBLE);
                //去掉密码登录
                tvPasswordLogin.setVisibility(View.GONE);
                //去掉获取验证码
                tvGetCode.setVisibility(View.GONE);

                break;
                //验证码登录
            case R.id.tv_verification_login:
                etVerificationCode.setHint(getResources().getString(R.string.enter_verification_code));
                // Number-only input for the code; tvGetCode is shown again, which returns login to
                // sending "code".
                etVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                //去掉验证码登录
                tvVerificationLogin.setVisibility(View.GONE);
                //显示密码登录
                tvPasswordLogin.setVisibility(View.VISIBLE);
                //显示获取验证码
                tvGetCode.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * Logs in with the code or, in password mode, the password; a good reply stores the user id and
     * tells the pages.
     */
    private void login() {
        Map<String, String> params = accountForm();
        if (params == null) {
            return;
        }
        String secret = etVerificationCode.getText().toString().trim();
        if (secret.isEmpty()) {
            // The field's hint doubles as the prompt, so the toast asks for a password or a code,
            // whichever mode is active.
            AbViewUtil.showShort(this, etVerificationCode.getHint().toString());
            return;
        }
        // For example, after a tap on password login tvGetCode is GONE, so "abc123" is sent as
        // password=abc123; in code mode the same text goes as code=abc123.
        params.put(tvGetCode.getVisibility() == View.VISIBLE ? "code" : "password", secret);
        // The HTTP callback runs off the UI thread, and ReplyCallback hands onReply back to the UI
        // thread, so finish and the toasts run there.
        HttpUtils.doPost(Api.LOGIN, params, new ReplyCallback() {
            @Override
            void onReply(JSONObject reply) {
                // optInt gives 0 when "code" is absent, so such a reply counts as a failure and
                // shows "message", or an empty toast if that is missing too.
                if (reply.optInt("code") == REPLY_OK) {
                    // The user id is stored before the event is posted, so subscribers that read
                    // KEY_USERID already see the new value.
                    ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, reply.optString("userId"));
                    EventBus.getDefault().post(new LoginEvent());
                    finish();
                } else {
                    AbViewUtil.showShort(LoginActivity.this, reply.optString("message"));
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // Only the site and account are sent here; the server's message is shown whatever the
        // outcome.
        Map<String, String> params = accountForm();
        if (params == null) {
            return;
        }
        HttpUtils.doPost(Api.SEND_LOGIN_CODE, params, new ReplyCallback() {
            @Override
            void onReply(JSONObject reply) {
                AbViewUtil.showShort(LoginActivity.this, reply.optString("message"));
            }
        });
    }

    /**
     * The form with the site and the account, or null (and a toast) while the account is empty.
     */
    private Map<String, String> accountForm() {
        // Trimming makes a whitespace-only account count as empty.
        String account = etAccountNumber.getText().toString().trim();
        if (account.isEmpty()) {
            AbViewUtil.showShort(this, getString(R.string.enter_account));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("siteId", BuildConfig.siteId);
        params.put("mobile", account);
        return params;
    }

    /**
     * Compared with the "code" field inside the JSON body, not with the HTTP status.
     */
    private static final int REPLY_OK = 200;

    /**
     * Reads the server's JSON reply on the UI thread; no reply, or one that is not JSON, shows
     * "网络异常".
     */
    private abstract class ReplyCallback implements Callback {
        abstract void onReply(JSONObject reply);

        @Override
        public void onFailure(Call call, IOException e) {
            onText(null);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The whole body is read into a string on the callback thread; parsing waits for the
            // UI thread.
            onText(response.body().string());
        }

        private void onText(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null text becomes "", which JSONObject rejects with a JSONException,
                        // so a network failure and a non-JSON body both end in the same toast.
                        onReply(new JSONObject(text == null ? "" : text));
                    } catch (JSONException e) {
                        AbViewUtil.showShort(LoginActivity.this, "网络异常");
                    }
                }
            });
        }
    }
}
