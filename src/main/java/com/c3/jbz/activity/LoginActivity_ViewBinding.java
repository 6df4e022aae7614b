/*
 * Connects LoginActivity's fields to the views in its layout, and sends clicks on the back button,
 * the get-code text, the two login-mode texts and the login button to the activity's single
 * onClick. The second constructor does all the binding, so the activity's views must already be
 * inflated when it runs. unbind reverses the binding: it clears the fields, then detaches the
 * listeners, and it works once.
 */
package com.c3.jbz.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.c3.jbz.R;

/**
 * Binds LoginActivity's fields to views in its layout; the five clickable views all lead to onClick.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is how a second unbind is detected.
   */
  private LoginActivity target;

  /**
   * The clickable views are kept here as well as in the activity's fields, so that unbind can
   * still reach them to remove their listeners after those fields are cleared.
   */
  private View ivBackView;

  private View tvGetCodeView;

  private View tvPasswordLoginView;

  private View tvVerificationLoginView;

  private View btnLoginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the whole window by starting from the decor view, which covers every view that
    // setContentView inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, findRequiredView throws, and the description string
    // names the field and method that needed the view.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    // castView throws if the view found under this id is not an ImageButton.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    ivBackView = view;
    // A debouncing listener drops a click that follows another too quickly, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two input fields have no listener, so no extra view reference is kept for them.
    target.etAccountNumber = Utils.findRequiredViewAsType(source, R.id.et_account_number, "field 'etAccountNumber'", EditText.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'etVerificationCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_password_login, "field 'tvPasswordLogin' and method 'onClick'");
    target.tvPasswordLogin = Utils.castView(view, R.id.tv_password_login, "field 'tvPasswordLogin'", TextView.class);
    tvPasswordLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification_login, "field 'tvVerificationLogin' and method 'onClick'");
    target.tvVerificationLogin = Utils.castView(view, R.id.tv_verification_login, "field 'tvVerificationLogin'", TextView.class);
    tvVerificationLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after the binding is undone.
    target.ivBack = null;
    target.etAccountNumber = null;
    target.etVerificationCode = null;
    target.tvGetCode = null;
    target.tvPasswordLogin = null;
    target.tvVerificationLogin = null;
    target.btnLogin = null;

    // Each listener refers to the activity, so removing it breaks the link from the view back to
    // the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    tvPasswordLoginView.setOnClickListener(null);
    tvPasswordLoginView = null;
    tvVerificationLoginView.setOnClickListener(null);
    tvVerificationLoginView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
