/*
 * Shows a dialog with no title bar whose only content is a padded indeterminate progress bar,
 * using the Holo dialog theme on Honeycomb and newer and the older dialog theme before that.
 * setCancelable records the flag it is given so that isCancelable and onKeyUp can read it back.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class ActivityIndicatorDialog extends Dialog {
    public ActivityIndicatorDialog (Context context, int theme)
    {
        super(context, theme);
        // The title feature must be requested before any content is added, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // create a progress bar
        ProgressBar progressBar = new ProgressBar(context);
        // The padding on each side is half the spinner drawable's minimum size, so a 48-pixel
        // drawable gets 24 pixels on every side.
        int defWidth 	= progressBar.getIndeterminateDrawable().getMinimumWidth()/2;
        int defHeight = progressBar.getIndeterminateDrawable().getMinimumHeight()/2;
        progressBar.setPadding(defWidth, defHeight, defWidth, defHeight);
        addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
    }
    public ActivityIndicatorDialog (Context context)
    {
        this(context, getDefaultDialogThemeId());
    }
    
    
    @SuppressLint("InlinedApi")
    private static int getDefaultDialogThemeId() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    return android.R.style.Theme_Holo_Dialog;
            } else {
                    return android.R.style.Theme_Dialog;
            }
    }
    
    /**
     * This copy of the cancelable flag is kept in step with the dialog's own flag by
     * setCancelable.
     */
    private boolean mCancelable = true;
    
    public boolean isCancelable ()
    {
        return mCancelable;
    }
    
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    {
        // When the dialog is not cancelable, a released search key is consumed here and never
        // reaches the default handling.
        if (!mCancelable && keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public void setCancelable (boolean cancelable)
    {
        mCancelable = cancelable;
        super.setCancelable(cancelable);
    }
}
