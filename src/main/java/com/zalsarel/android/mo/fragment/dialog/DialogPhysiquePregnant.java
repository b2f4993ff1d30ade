/*
 * A dialog that shows one message and one button, sized to 85% of the screen width and height each
 * time it starts. Its views are looked up in onCreate, so setContent only works once the dialog
 * has been shown. setContent sets the text and also sets the button width from the data point
 * type. Tapping the button dismisses the dialog and then calls the caller's listener, while the
 * close image only dismisses it.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.Utils;

public class DialogPhysiquePregnant extends Dialog implements View.OnClickListener{

    /**
     * The owning activity, used in onStart to read the display size.
     */
    private Activity context;
    private Button cancelBtn;
    private TextView contentText;
    private View.OnClickListener mListener;

    public DialogPhysiquePregnant(Activity context) {
        super(context, R.style.common_dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = getLayoutInflater().inflate(R.layout.dialog_physique_pregnant, null);
        setContentView(mView);
        initView(mView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Both sides are scaled by 0.85 and truncated; on a 1080 x 1920 screen the window becomes
        // 918 x 1632 pixels.
        int dialogWidth = (int) (outMetrics.widthPixels * 0.85f);
        int dialogHeight = (int) (outMetrics.heightPixels * 0.85f);

        getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * set content and action view
     * @param content
     * @param cancel
     */
     public void setContent(DataPoint.DataPointType type,int content, int cancel) {
         contentText.setText(content);
         cancelBtn.setText(cancel);
         switch (type){
             case FETAL_DELTA:
                 cancelBtn.getLayoutParams().width = Utils.dp2px(getContext(), GlobalSettings.isGlobal()?200:150);
                 break;
             default:
                 cancelBtn.getLayoutParams().width = Utils.dp2px(getContext(),120.0f);
                 break;
         }

    }

    /*
    * init view and bind click event
    * */
    private void initView(View view) {
        // The button and the close image share this class's onClick, which tells them apart by
        // view id.
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.cancelImage).setOnClickListener(this);

        contentText = (TextView) findViewById(R.id.contentText);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
    }

    /*
    * set button click event
    * */
    public void setOnClickListener(View.OnClickListener listener){
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelBtn:
                // With no listener set, the button does nothing and the dialog stays open.
                if (mListener != null){
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closing.
                    dismiss();
                    mListener.onClick(v);
                }
                break;
            case R.id.cancelImage:
                dismiss();
                break;
        }
    }

}
