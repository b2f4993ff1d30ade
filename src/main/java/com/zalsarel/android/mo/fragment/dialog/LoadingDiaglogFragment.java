/*
 * Shows a loading dialog that plays a 35-frame ring animation at 30 fps with an optional message.
 * The message travels through the arguments set by newInstance, and updateMessage can replace it
 * later. After the first layout pass the window is resized to the content plus 10 dp in each
 * direction.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.AnimationsContainer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

/**
 *<p>
 *圆形数据加载Dialog
 *</p>
 * 
 *
 */
public class LoadingDiaglogFragment extends BaseDialogFragment {

	private String message;
	/**
	 * Frame ids are made by adding 0 to 34 to the first frame's id, so the ring drawables must
	 * have consecutive resource ids in that order.
	 */
	private static int[] mSplashAnimFrames = new int[35];
	static {
		for (int i = 0; i < mSplashAnimFrames.length; i++) {
			mSplashAnimFrames[i] = R.drawable.anim_common_loading_ring00 + i;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null only when the fragment is built directly, which leaves message null.
		if (getArguments() != null) {
			message = getArguments().getString("message");
		}
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.common_dialog_style);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static LoadingDiaglogFragment newInstance() {
		return newInstance(null);
	}

	public static LoadingDiaglogFragment newInstance(String message) {
		LoadingDiaglogFragment fragment = new LoadingDiaglogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_common_loading, null);
		ImageView mLoadingImg = (ImageView) view
				.findViewById(R.id.mCommonLoadingImage);

		TextView loadingMessageText = (TextView) view
				.findViewById(R.id.loadingMessageText);
		// A message is shown only when it passes TextUtil.isValidate; otherwise the text view is
		// left as the layout defines it.
		if(TextUtil.isValidate(message)) {
			loadingMessageText.setText(message);
			loadingMessageText.setVisibility(View.VISIBLE);
		}

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// For example, a 200 x 120 px view with 10 dp equal to 20 px gives a 220 x
						// 140 px window.
						getDialog().getWindow().setLayout(
								view.getWidth()
										+ Utils.dp2px(getActivity(), 10),
								view.getHeight()
										+ Utils.dp2px(getActivity(), 10));
						// Removing the listener makes the resize happen once rather than on every
						// layout pass.
						view.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});

		// At 30 fps the 35 frames take about 1.17 s per pass.
		AnimationsContainer.FramesSequenceAnimation mSplashAnim = AnimationsContainer.getInstance()
				.setFPS(30)
				.createAnimation(mLoadingImg, mSplashAnimFrames);

		mSplashAnim.start();
		return view;
	}

	public void updateMessage(String message) {
		// getView must be non-null, so this works only after onCreateView. Only the text changes;
		// its visibility stays as onCreateView left it.
		TextView loadingMessageText = (TextView) getView().findViewById(
				R.id.loadingMessageText);
		loadingMessageText.setText(message);
		loadingMessageText.invalidate();
	}
}
