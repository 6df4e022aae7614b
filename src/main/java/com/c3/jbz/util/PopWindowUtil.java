/*
 * Builds a small two-button popup with a title and a listener, and provides a helper that sets the
 * alpha of the host Activity's window. The popup's dismiss listener calls backgroundAlpha, which
 * casts the context to Activity, so the context given to getCommonPop must be an Activity or
 * dismissing it throws ClassCastException.
 */
package com.c3.jbz.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.c3.jbz.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PopWindowUtil {
    private PopWindowUtil() {
    }

    public static PopupWindow getCommonPop(final Context context, String title, String yes, String no, final ButtonsListener buttonsListener) {
        View popView = LayoutInflater.from(context).inflate(R.layout.popup_util_layout, null);
        // The popup wraps its content in both directions and is created non-focusable.
        final PopupWindow commonPopupWindow = new PopupWindow(popView, WRAP_CONTENT, WRAP_CONTENT, false);
        // A background drawable is set so outside touches can dismiss the popup; transparent keeps
        // the layout's own look.
        commonPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        commonPopupWindow.setOutsideTouchable(true);
        TextView tvTitle = popView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvOk = popView.findViewById(R.id.tvOk);
        tvOk.setText(yes);
        TextView tvCancel = popView.findViewById(R.id.tvCancel);
        tvCancel.setText(no);
        // The button handlers only forward to the listener and never dismiss the popup, so the
        // listener must do that itself.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsListener.ok();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsListener.cancel();
            }
        });
        commonPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal restores full opacity, undoing any dimming made earlier with
                // backgroundAlpha.
                backgroundAlpha(context, 1f);
            }
        });
        return commonPopupWindow;
    }

    /**
     * Changes the alpha of the whole Activity window, then adds FLAG_DIM_BEHIND on every call,
     * even when restoring to 1f.
     */
    public static void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0  
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public interface ButtonsListener {
        public void ok();

        public void cancel();
    }
}
