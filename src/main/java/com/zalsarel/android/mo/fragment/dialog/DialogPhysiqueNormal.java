/*
 * Shows a fixed-content dialog from the dialog_physique_normal layout, sized to 85% of the screen
 * in each direction, with a cancel button and a close icon. Only the cancel button is reported to
 * an optional listener; the close icon just dismisses.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.zalsarel.android.mo.R;

public class DialogPhysiqueNormal extends Dialog implements View.OnClickListener {
    
    private View.OnClickListener mListener;
    /**
     * Held as an Activity so onStart can query its window manager for the screen size.
     */
    private Activity context;
    public DialogPhysiqueNormal(Activity context) {
        super(context, R.style.common_dialog_style);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = getLayoutInflater().inflate(R.layout.dialog_physique_normal, null);
       
        setContentView(mView);
        initView(mView);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Truncating the scaled size, e.g. a 1080x1920 screen gives a 918x1632 window.
        int dialogWidth = (int) (outMetrics.widthPixels*0.85f);
        int dialogHeight = (int) (outMetrics.heightPixels*0.85f);
        // Done in onStart, after the window exists, so the size is reapplied each time the dialog
        // starts.
        getWindow().setLayout(dialogWidth, dialogHeight);
    }
    
    private void initView(View view) {
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.cancelImage).setOnClickListener(this);
    }

    
    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                // The cancel button dismisses only when a listener is set; without one it does
                // nothing.
                if(mListener != null){
                    dismiss();
                    // The listener runs after dismiss has been requested.
                    mListener.onClick(v);
                }
                break;
            case R.id.cancelImage:
                dismiss();
                break;
        }
    }

}
