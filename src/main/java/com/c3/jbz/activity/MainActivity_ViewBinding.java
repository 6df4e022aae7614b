/*
 * Looks up each of MainActivity's view fields by id under a root view and assigns it, then clears
 * them again on unbind. The constructor checks that every id exists and has the field's type, and
 * unbind nulls the same set of fields and drops the target.
 */
package com.c3.jbz.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the activity's content view has to be set
    // already or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class; the
    // quoted text names the field in that error.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.tvFresh = Utils.findRequiredViewAsType(source, R.id.tv_fresh, "field 'tvFresh'", TextView.class);
    target.tvSet = Utils.findRequiredViewAsType(source, R.id.tv_set, "field 'tvSet'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    // bottomLine is kept as a plain View, so no type check or cast is applied.
    target.bottomLine = Utils.findRequiredView(source, R.id.bottomLine, "field 'bottomLine'");
    target.rbHome = Utils.findRequiredViewAsType(source, R.id.rb_home, "field 'rbHome'", RadioButton.class);
    target.rbCart = Utils.findRequiredViewAsType(source, R.id.rb_cart, "field 'rbCart'", RadioButton.class);
    target.rbMessage = Utils.findRequiredViewAsType(source, R.id.rb_message, "field 'rbMessage'", RadioButton.class);
    target.rbCenter = Utils.findRequiredViewAsType(source, R.id.rb_center, "field 'rbCenter'", RadioButton.class);
    target.rbService = Utils.findRequiredViewAsType(source, R.id.rb_service, "field 'rbService'", RadioButton.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", Button.class);
    target.two = Utils.findRequiredViewAsType(source, R.id.two, "field 'two'", Button.class);
    target.btnMsg = Utils.findRequiredViewAsType(source, R.id.btn_msg, "field 'btnMsg'", Button.class);
    target.four = Utils.findRequiredViewAsType(source, R.id.four, "field 'four'", Button.class);
    target.five = Utils.findRequiredViewAsType(source, R.id.five, "field 'five'", Button.class);
    target.ivRound = Utils.findRequiredViewAsType(source, R.id.ivRound, "field 'ivRound'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Because the target is set to null below, a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field means the activity holds no references to these views after
    // unbinding.
    target.content = null;
    target.tvFresh = null;
    target.tvSet = null;
    target.llEmpty = null;
    target.bottomLine = null;
    target.rbHome = null;
    target.rbCart = null;
    target.rbMessage = null;
    target.rbCenter = null;
    target.rbService = null;
    target.rg = null;
    target.one = null;
    target.two = null;
    target.btnMsg = null;
    target.four = null;
    target.five = null;
    target.ivRound = null;
    target.bottomLayout = null;
  }
}
