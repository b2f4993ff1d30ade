/*
 * Shows a full-page state view with a message, a loading image and text, and a reload button. The
 * reload click is passed on to a ReloadClickListener when one is set. setErrorMessage switches
 * which of the extra elements are visible.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

public class ErrorPageView extends FrameLayout {

	private TextView mErrorPageMsg;
	private View mErrorReloadBtn;

	/**
	 * Callers implement this to learn when the reload button inside the page is pressed.
	 */
	public interface ReloadClickListener {
		public void onReloadClicked(View view);
	}

	private ReloadClickListener onReloadClickListener;

	public ErrorPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ErrorPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ErrorPageView(Context context) {
		super(context);
		init(context);
	}

	public void setOnReloadClickListener(ReloadClickListener onReloadClickListener) {
		this.onReloadClickListener = onReloadClickListener;
	}
	
	private void init(Context context) {
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.component_error_page, this);
		mErrorPageMsg = (TextView) findViewById(R.id.mErrorPageMsg);
		mErrorReloadBtn = findViewById(R.id.mErrorReloadBtn);
		
		// The listener field is read at click time, so setOnReloadClickListener may be called
		// before or after construction finishes.
		mErrorReloadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, clicks on the reload button are swallowed silently.
				if(onReloadClickListener != null){
					onReloadClickListener.onReloadClicked(v);
				}
			}
		});
	}

	/**
	 * The message text is always updated, and the flag only changes visibility.
	 */
	public void setErrorMessage(CharSequence errMsg, boolean loadingMode) {
		mErrorPageMsg.setText(errMsg);
		
		// true hides the loading image, loading text and reload button together, and false shows
		// all three, with the views looked up by id on each call.
		if(loadingMode){
			findViewById(R.id.mLoadingImg).setVisibility(View.GONE);
			findViewById(R.id.mLoadingText).setVisibility(View.GONE);
			mErrorReloadBtn.setVisibility(View.GONE);
		}else{
			findViewById(R.id.mLoadingImg).setVisibility(View.VISIBLE);
			findViewById(R.id.mLoadingText).setVisibility(View.VISIBLE);
			mErrorReloadBtn.setVisibility(View.VISIBLE);
		}
	}
}
