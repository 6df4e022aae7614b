/*
 * Binds the views of a fragment layout to fields of a PersonFragment and routes six clickable
 * views to its handler methods. The constructor finds each view in the source hierarchy, casts it
 * to the field's type and stores it on the target. Views that have click handlers are also kept in
 * this object so their listeners can be detached later. unbind clears every target field and
 * listener, and it may run only once per binding. The setting button and the message row both call
 * go2MessageCenter.
 */
package com.c3.jbz.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.c3.jbz.R;
import com.qbw.customview.RefreshLoadMoreLayout;

public class PersonFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private PersonFragment target;

  /**
   * Click-bound views are held here as well as on the target, so unbind can still remove their
   * listeners after the target fields are cleared.
   */
  private View ivBackView;

  private View ivSettingView;

  private View rlGotoMsgView;

  private View ivShareView;

  private View tvFreshView;

  private View tvSetView;

  /**
   * Must run on the UI thread. Each required lookup throws if its id is absent from source or the
   * view has another type, so the layout must contain all twelve ids. The quoted string names the
   * field and method in that error message.
   */
  @UiThread
  public PersonFragment_ViewBinding(final PersonFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    ivBackView = view;
    // The debouncing listener drops clicks that follow too closely on an earlier one, so a rapid
    // double tap normally calls goPre once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPre(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Despite the field name, this button calls go2MessageCenter, the same handler as the
    // rl_goto_msg row below.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'go2MessageCenter'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageButton.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2MessageCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_goto_msg, "field 'rlGotoMsg' and method 'go2MessageCenter'");
    target.rlGotoMsg = Utils.castView(view, R.id.rl_goto_msg, "field 'rlGotoMsg'", RelativeLayout.class);
    rlGotoMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2MessageCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'goShare'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageButton.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.pbMain = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'pbMain'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_main, "field 'webView'", WebView.class);
    target.refreshLoadMore = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMore'", RefreshLoadMoreLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_fresh, "field 'tvFresh' and method 'urlReload'");
    target.tvFresh = Utils.castView(view, R.id.tv_fresh, "field 'tvFresh'", TextView.class);
    tvFreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.urlReload(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set, "field 'tvSet' and method 'go2SettingNetwork'");
    target.tvSet = Utils.castView(view, R.id.tv_set, "field 'tvSet'", TextView.class);
    tvSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2SettingNetwork(p0);
      }
    });
    // Bound last and has no click handler. If any lookup throws, the constructor does not roll
    // back, so earlier fields and listeners stay set.
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
  }

  /**
   * Overrides must call super. A second call throws IllegalStateException because the first call
   * nulled target.
   */
  @Override
  @CallSuper
  public void unbind() {
    PersonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the other steps marks the binding as used, even if a later step
    // throws.
    this.target = null;

    // Dropping these references keeps the fragment from holding the old views once its view
    // hierarchy is gone.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivSetting = null;
    target.rlGotoMsg = null;
    target.ivShare = null;
    target.llHeader = null;
    target.pbMain = null;
    target.webView = null;
    target.refreshLoadMore = null;
    target.tvFresh = null;
    target.tvSet = null;
    target.llEmpty = null;

    // Each anonymous listener captures the fragment as target, so clearing the listeners also
    // breaks the views' hold on the fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    rlGotoMsgView.setOnClickListener(null);
    rlGotoMsgView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    tvFreshView.setOnClickListener(null);
    tvFreshView = null;
    tvSetView.setOnClickListener(null);
    tvSetView = null;
  }
}
