/*
 * Builds a custom confirmation dialog from the dialog_common2 layout, with optional title,
 * content, bottom text, image, extra info lines, a "no warning" checkbox and up to two buttons.
 * onCreate inflates the layout and initView looks up every view and wires the click handlers. Each
 * setter writes into those view fields, so a caller must let the dialog be created (for example by
 * show()) before calling them, or the fields are still null. Text setters also make their hidden
 * views visible. onClick dismisses the dialog first and then forwards the tap to whichever
 * listeners were registered.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.Utils;

public class CommonDialog2 extends Dialog implements  View.OnClickListener{
	
	private Button negativeBtn;
	private Button positiveBtn;
	
	private TextView contentText;
	private TextView titleText;
	private ImageView image;
	private TextView bottomText;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener positiveListener;
	private CheckBox mNoWarningCheckBox;
	
	/**
	 * Notified only on the negative button, with the current checkbox state; the positive button
	 * and close icon never call it.
	 */
	private OnClosedClickListener mListener;
	
	public void setOnClosedClickListener(OnClosedClickListener l){
		this.mListener=l;
	}
    /**
     * Kept for the dp-to-pixel conversion and the colour lookup done by setters after
     * construction.
     */
    private Context mContext;
    
    private TextView scaleModelText;
    private TextView scaleModelTipText;
    private TextView phoneText;
	
	public CommonDialog2(Context context) {
        super(context, R.style.common_dialog_style);
        this.mContext = context;
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = getLayoutInflater().inflate(R.layout.dialog_common2, null);
       
        setContentView(mView);
        initView();
    }
	
    @Override
    protected void onStart() {
        super.onStart();
    }

	/**
	 * Runs once from onCreate; until then every view field here is null.
	 */
	private void initView() {
		
		titleText = (TextView) findViewById(R.id.titleText);
		contentText = (TextView) findViewById(R.id.contentText);
		bottomText = (TextView) findViewById(R.id.bottomText);
		image = (ImageView)findViewById(R.id.contentImage);
		negativeBtn = (Button) findViewById(R.id.negativeBtn);
		positiveBtn = (Button) findViewById(R.id.positiveBtn);
		mNoWarningCheckBox = (CheckBox) findViewById(R.id.mNoWarningCheckBox);
		scaleModelText =(TextView) findViewById(R.id.scaleModelText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		scaleModelTipText = (TextView) findViewById(R.id.scaleModelTipText);

		negativeBtn.setOnClickListener(this);
		positiveBtn.setOnClickListener(this);
		// The close icon is not stored in a field, so its listener is set directly on the
		// looked-up view.
		findViewById(R.id.cancelImage).setOnClickListener(this);
	}
	
	public void setScaleModelText(String scaleModel){
		scaleModelText.setText(scaleModel);
		scaleModelText.setVisibility(View.VISIBLE);
	}
	
	public void setScaleModelTipText(String scaleModelTip){
		scaleModelTipText.setText(scaleModelTip);
		scaleModelTipText.setVisibility(View.VISIBLE);
	}
	
	public void setPhoneText(String phone){
		phoneText.setText(phone);
		phoneText.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}
	
	public void setContent(String content) {
		contentText.setText(content);
		contentText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The cast assumes the content text sits in a LinearLayout; any other parent type makes it
	 * throw ClassCastException.
	 */
	public void setContentTopMargin(int margin){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentText.getLayoutParams();
		params.topMargin = margin;
		contentText.setLayoutParams(params);
	}
	
	public void setBottomContent(String bottomContent) {
		bottomText.setText(bottomContent);
		bottomText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Besides gravity, this always applies a 30dp left padding and zeroes the other three
	 * paddings.
	 */
	public void setContentGravity(int g){
        contentText.setGravity(g);
        contentText.setPadding(Utils.dp2px(mContext, 30), 0, 0, 0);
	}
	
	/**
	 * Zero or a negative id hides the image instead of loading a resource, so callers can pass 0
	 * to mean "no image".
	 */
	public void setImage(int resid){
	    if(resid <= 0){
            image.setVisibility(View.GONE);
            return;
	    }
		image.setVisibility(View.VISIBLE);
		image.setImageResource(resid);
	}
	
    /**
     * 设置 Negative的按钮资源
     */
    public CommonDialog2 setNegativeBtn(String text, int color, int id, DialogInterface.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setTextColor(color);
        negativeBtn.setBackgroundResource(id);
        negativeBtn.setVisibility(View.VISIBLE);
        this.negativeListener = listener;
        return this;
    }
    
    /**
     * 设置Positive的按钮资源
     */
    public CommonDialog2 setPositiveBtn(String text, int color, int id,  DialogInterface.OnClickListener listener) {
        // Delegates to the five-argument form with the blue divider colour from resources as the
        // default cross-line colour.
        return setPositiveBtn(text, color, mContext.getResources().getColor(R.color.dialog_cross_line_blue_color), 
                id, listener);
    }
	public CommonDialog2 setPositiveBtn(String text, int color, int crossLineColor, int id,   DialogInterface.OnClickListener listener) {
		positiveBtn.setText(text);
		positiveBtn.setTextColor(color);
		positiveBtn.setBackgroundResource(id);
		positiveBtn.setVisibility(View.VISIBLE);
		// The divider is shown only once a positive button is configured, so a dialog with just
		// the negative button has no separator.
		findViewById(R.id.crossView).setVisibility(View.VISIBLE);
		findViewById(R.id.crossView).setBackgroundColor(crossLineColor);
		this.positiveListener = listener;
		return this;
	}
	
	public void setCheckBoxEnabled(boolean enabled) {
		mNoWarningCheckBox.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	public boolean isWarningChecked() {
		return mNoWarningCheckBox.isChecked();
	}
	
	public void setCheckBoxText(int resId) {
		mNoWarningCheckBox.setText(resId);
	}
	
	@Override
	public void onClick(View v) {
	    
		// The cancel icon only dismisses; it reaches neither the closed listener nor a button
		// listener.
		switch (v.getId()) {
        case R.id.cancelImage:
            this.dismiss();
            break;
		case R.id.negativeBtn:
			this.dismiss();
			if(mListener!=null){
				// Fires before the negative listener, so a caller sees the checkbox state before
				// its button handler runs.
				mListener.onDialogClosed(v,mNoWarningCheckBox.isChecked());
			}
			if (negativeListener != null) {
				// The which argument is the clicked view id, not one of DialogInterface's BUTTON_
				// constants.
				negativeListener.onClick(this, v.getId());
			}
			break;
		case R.id.positiveBtn:
			this.dismiss();
			if (positiveListener != null) {
				positiveListener.onClick(this, v.getId());
			}
			break;
		}
	}
	
	
	public interface OnClosedClickListener{
		 void onDialogClosed(View view,boolean isChecked);
	}
	
}
