/*
 * Offers two share targets, friends and moments, in a dialog with a transparent background and
 * hands the chosen target to a click listener. The content to share arrives serialized in the
 * arguments and is restored in onCreate. If there is no content, a click dismisses the dialog and
 * forwards nothing. Otherwise a click forwards the type constant when the share app is installed
 * and supported, or shows a toast when it is not, and then dismisses the dialog. shareToWeiXin and
 * shareImageToWeiXin do the sharing itself, treating type 2 as moments and any other value as
 * friends.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOContentDetail;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.wxapi.WeiXinAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 微信分享的内容DialogFragment
 */
public class ShareWeinXinDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {

	/**
	 * 点击事件监听器
	 */
	public interface ShareOnClickListener {
		/**
		 * onClick forwards these constants; 2 matches the value the share methods test for
		 * moments.
		 */
		public static final int IWEIXIN_TYPE = 1;
		public static final int MONMENTS_TYPE = 2;

		void onClick(View v, int shareType);

	}

	private ShareOnClickListener mShareOnClickListener;
	private DTOContentDetail mContentDetailResponse;

	public static ShareWeinXinDialogFragment newInstance(
			DTOContentDetail contentDetailResponse) {
		ShareWeinXinDialogFragment mDialogFragment = new ShareWeinXinDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("contentResponse", contentDetailResponse);
		mDialogFragment.setArguments(bundle);
		return mDialogFragment;
	}

	public void setShareOnClickListener(
			ShareOnClickListener mShareOnClickListener) {
		this.mShareOnClickListener = mShareOnClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContentDetailResponse = (DTOContentDetail) getArguments()
				.getSerializable("contentResponse");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A transparent window background means only the inflated layout's own drawing shows.
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x00000000));
		View mView = inflater.inflate(R.layout.dialog_weixin_share_hint, null);
		initView(mView);
		return mView;
	}

	private void initView(View view) {
		view.findViewById(R.id.btnWeiXinShareToFriends).setOnClickListener(
				this);
		view.findViewById(R.id.btnWeiXinShareToCoterie).setOnClickListener(
				this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (mContentDetailResponse == null) {
			this.dismiss();
			return;
		}
		// Checked again on every click rather than cached when the dialog opens.
		boolean mWXIsIntalled = new WeiXinAPI(getActivity())
				.isWXAppInstalledAndSupported();
		switch (v.getId()) {
		case R.id.btnWeiXinShareToFriends:// 分享到好友
			if (mWXIsIntalled) {
				if (mShareOnClickListener != null) {
					mShareOnClickListener
							.onClick(v,ShareOnClickListener.IWEIXIN_TYPE);
				}
			} else {
				ToastUtil.showToast(getActivity(), R.string.msg_not_installed);
			}
			this.dismiss();
			break;
		case R.id.btnWeiXinShareToCoterie://分享到朋友圈
			if (mWXIsIntalled) {
				if (mShareOnClickListener != null) {
					mShareOnClickListener
							.onClick(v, ShareOnClickListener.MONMENTS_TYPE);
				}
			} else {
				ToastUtil.showToast(getActivity(), R.string.msg_not_installed);
			}
			this.dismiss();
			break;
		}
	}

	/**
	 * 分享到微信</br>
	 * >>1:为好友</br>
	 * >>2为朋友圈</br>
	 * 
	 * @param type
	 */
	public void shareToWeiXin(final int type) {
		// Requires mContentDetailResponse to be set, which means onCreate must have run with a
		// non-null argument.
		final DTOContentDetail.ContentItem contentItem = mContentDetailResponse.getContent();
		if (contentItem != null) {
			String bmpUrl = contentItem.getCoverImage();
			// Loading is asynchronous. The share and the dismiss happen only in onLoadingComplete,
			// using the loaded cover bitmap. On failure only a toast is shown, and the dialog
			// stays open.
			ImageLoader.getInstance().loadImage(bmpUrl,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							new WeiXinAPI(MoApplication.getApplication())
									.shareUrl(type == 2,
											contentItem.getUrl(),
											loadedImage,
											contentItem.getTitle());
							ShareWeinXinDialogFragment.this.dismiss();
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							ToastUtil.showToast(getActivity(),
									R.string.share_error);
						}
					});
		}
	}

	/**
	 * 分享图片到微信</br>
	 * >>1:为好友</br>
	 * >>2为朋友圈</br>
	 * 
	 * @param type
	 */
	public void shareImageToWeiXin(final int type){
		final DTOContentDetail.ContentItem contentItem = mContentDetailResponse.getContent();
		if (contentItem != null) {
			// Unlike shareToWeiXin, this passes the cover image URL itself and dismisses right
			// away without waiting for any load.
			new WeiXinAPI(MoApplication.getApplication())
			.shareImage(type == 2,
					contentItem.getCoverImage(),
					contentItem.getTitle());
			ShareWeinXinDialogFragment.this.dismiss();
		}
	}
}
