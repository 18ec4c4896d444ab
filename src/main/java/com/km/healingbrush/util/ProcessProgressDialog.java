/*
 * Shows a translucent, untitled, non-cancelable dialog that plays a frame animation; the
 * constructor builds and shows it at once, and dismissDialog stops the animation and closes it.
 */
package com.km.healingbrush.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.healingbrush.R;

public class ProcessProgressDialog {

    private Dialog dialog;
    private Activity mContext;
    AnimationDrawable frameAnimation;

    public ProcessProgressDialog(Activity mContext) {

        this.mContext = mContext;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = mContext.getLayoutInflater().inflate(R.layout.process_dialog, null);
        dialog.setContentView(v);
        // Back presses cannot close it, so dismissDialog is the only exit shown here.
        dialog.setCancelable(false);

        ImageView imageViewProcess= dialog.findViewById(R.id.imageViewProcess);

        // The cast requires the layout's image drawable to be an AnimationDrawable, or a
        // ClassCastException is thrown.
        frameAnimation = (AnimationDrawable) imageViewProcess.getDrawable();
        frameAnimation.setCallback(imageViewProcess);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();
        dialog.show();

    }

    public void dismissDialog() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        dialog.dismiss();
    }
}
