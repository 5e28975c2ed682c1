// Stand-in for the EasyDialog library, which no registry serves: shows the given layout as a tip
// just below the given view, on the given colour, gone on a touch outside. It does not animate:
// the animation setters are taken and left unused.
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EasyDialog {

    private final Dialog dialog;
    private final FrameLayout content;
    private View attachedView;
    private boolean matchParent = true;

    public EasyDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new FrameLayout(context);
        dialog.setContentView(content);
    }

    public EasyDialog setLayout(View layout) {
        content.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    /**
     * The gravity argument is ignored in this stub, unlike the library, where it chooses which
     * side of the attached view the tip appears on.
     */
    public EasyDialog setGravity(int gravity) {
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        dialog.setCanceledOnTouchOutside(dismiss);
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        content.setPadding(left, content.getPaddingTop(), right, content.getPaddingBottom());
        return this;
    }

    public EasyDialog show() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationOnScreen(location);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = location[0];
            params.y = location[1] + attachedView.getHeight();
        }
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return this;
    }
}
