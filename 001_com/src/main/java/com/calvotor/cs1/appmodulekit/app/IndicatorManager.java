/*
 * Provides a busy indicator: a title-less, non-cancelable dialog that holds a circular progress
 * bar. The dialog is built once in the constructor. show() and hide() return Runnables that toggle
 * the dialog and record the state in a flag. isShowing() therefore reflects the last Runnable that
 * ran, not the calls that created them.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class IndicatorManager {

    private Dialog indicator;
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public IndicatorManager(Context context) {
        LinearLayout layout = new LinearLayout(context);

        // Add circular progress indicator to the layout.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Create a dialog as an indicator. Add the layout created above.
        this.indicator = new Dialog(context);
        this.indicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, the back button cannot close it, and only the
        // hide() Runnable does.
        this.indicator.setCancelable(false);
        this.indicator.setContentView(layout);
    }

    public Runnable show() {
        return () -> {
            this.indicator.show();
            this.showing = true;
        };
    }

    public Runnable hide() {
        return () -> {
            this.indicator.hide();
            this.showing = false;
        };
    }
}
