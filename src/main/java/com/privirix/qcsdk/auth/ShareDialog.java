/*
 * Builds a share sheet anchored at the bottom of the screen, with a title, Facebook and Twitter
 * entries and a cancel button. All three buttons share one click listener. The share entries pass
 * the dialog and the clicked view to the ShareListener and leave the dialog open, while cancel
 * cancels it. The dialog can also be cancelled with back or a touch outside it.
 */
package com.privirix.qcsdk.auth;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class ShareDialog {
    
    public interface ShareListener {
        void onClick(Dialog dialog, View view);
    }
    
    public ShareListener listener;
    public View rootView;
    public Dialog dialog;
    
    public LinearLayout shareLayout;
    public LinearLayout upLayout;
    
    public TextView titleView;
    
    public LinearLayout facebookView;
    public LinearLayout twitterView;
    
    public TextView cancelView;
    
    public int animDuration = 500;
    
    /**
     * As a field initializer this exists before the constructor attaches it to the buttons, and it
     * reads listener and dialog at click time.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            
            if (id == R.id.share_facebook_view || id == R.id.share_twitter_view) {
                // With a null listener the share entries do nothing.
                if (listener != null) {
                    listener.onClick(dialog, v);
                }
                // Returning here keeps a share click from falling through to the cancel check.
                return;
            }
            
            if (id == R.id.btn_cancel) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        }
    };
    
    public ShareDialog(Context context, String title, ShareListener listener) {
        this.listener = listener;
        dialog = new Dialog(context, R.style.share_dialog);
        // Inflated with a null parent because setContentView below attaches it to the dialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_pop_dialo, null);
        shareLayout = rootView.findViewById(R.id.popListView);
        upLayout = rootView.findViewById(R.id.upLayout);
        
        titleView = rootView.findViewById(R.id.share_title_view);
        facebookView = rootView.findViewById(R.id.share_facebook_view);
        twitterView = rootView.findViewById(R.id.share_twitter_view);
        cancelView = rootView.findViewById(R.id.btn_cancel);
        cancelView.setText(
                ActivityUtil.getLocalizedString(context, R.string.qc_sdk_cancel, "qc_sdk_cancel"));
        
        // An empty or null title keeps the text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        
        facebookView.setOnClickListener(shareClickListener);
        twitterView.setOnClickListener(shareClickListener);
        cancelView.setOnClickListener(shareClickListener);
        
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // getWindow can return null, and then gravity and width are not touched.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            // The width is the full display width in pixels, taken from getScreenWidth.
            wl.width = getScreenWidth(context);
        }
    }
    
    public final int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }
}
