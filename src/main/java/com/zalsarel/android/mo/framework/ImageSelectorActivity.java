/*
 * Lets a subclass screen get an image from the camera or from a content picker, crop it to a
 * square, and upload the cropped file. showChangeAvatarDialog starts one of two external
 * activities. onActivityResult sends the returned image URI to cropImage, then sends the cropper's
 * returned path to uploadFile. uploadFile checks the client token before running the upload task.
 * tempUri holds the camera output location across that round trip. Subclasses react by overriding
 * onUploadFileSuccess and onUploadFileFailed, and both base versions dismiss the loading dialog
 * that uploadFile shows.
 */
package com.zalsarel.android.mo.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zalsarel.android.mo.FullImageActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.net.api.FilesUploadTask;
import com.zalsarel.android.mo.net.api.HostResolver;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.crop.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageSelectorActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These request codes tell apart the three results that arrive in onActivityResult.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 20;
	private static final int PICK_FROM_FILE_ACTIVITY_REQUEST_CODE = 21;
	private static final int REQUEST_CODE_CROP_IMAGE = 22;

	/**
	 * Camera output location, set just before the capture intent starts and read when the capture
	 * result returns.
	 */
	private Uri tempUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be destroyed while the camera is in front, so the URI is kept as a
		// string and parsed back in onRestoreInstanceState.
		if (tempUri != null) {
			outState.putString("tempUri", tempUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("tempUri")) {
			tempUri = Uri.parse(savedInstanceState.getString("tempUri"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no crop or upload starts and no loading
		// dialog appears.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				// The camera writes to the EXTRA_OUTPUT location instead of returning the image in
				// data, so the saved tempUri is used.
				this.cropImage(tempUri);
				break;
			case PICK_FROM_FILE_ACTIVITY_REQUEST_CODE:
				this.cropImage(data.getData());
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// The cropper answers under the same "image-path" key that cropImage uses for its
				// input; a null path means nothing is uploaded.
				String path = data.getStringExtra("image-path");
				if (path != null) {
					uploadFile(path);
				}
				break;
			}
		}
	}

	protected final void showChangeAvatarDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.user_avatar_choose_media)
				.setItems(R.array.attachment_picker_items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into attachment_picker_items: 0 starts the
								// camera, 1 starts the picker, and any other index only dismisses
								// the dialog.
								switch (which) {
								case 0:
									Intent imageCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// Names the temporary file after the current time in
									// milliseconds plus ".jpg", so each capture gets a new file.
									tempUri = Uri
											.fromFile(new File(
													FileUtil.createTmpFile(System
															.currentTimeMillis()
															+ ".jpg")));
									imageCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, tempUri);
									startActivityForResult(
											imageCapture,
											CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
									break;
								case 1:
									Intent mediaChooser = new Intent(
											Intent.ACTION_GET_CONTENT);
									mediaChooser.setType("image/*");
									startActivityForResult(
											mediaChooser,
											PICK_FROM_FILE_ACTIVITY_REQUEST_CODE);
									break;
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Opens only when TextUtil.isValidate accepts the string, and passes it as a one-element list
	 * under "extra:imageUrls".
	 */
	protected void showFullAvatarScreen(String mAvatarUri) {
		if (TextUtil.isValidate(mAvatarUri)) {
			final Bundle bd = new Bundle();
			final ArrayList<String> params = new ArrayList<String>();
			params.add(mAvatarUri);
			bd.putStringArrayList("extra:imageUrls", params);
			launchScreen(FullImageActivity.class, bd);
		}
	}

	/**
	 * aspectX and aspectY of 3 and 3 ask the cropper for a square; its result comes back under
	 * REQUEST_CODE_CROP_IMAGE.
	 */
	public final void cropImage(Uri uri) {
		final Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", uri.toString());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * The loading dialog is shown first; the token-invalid path, the upload error path and the
	 * base success handler each dismiss it.
	 */
	private final void uploadFile(final String path) {
		alertLoadingProgress();
		ClientTokenManager
				.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
					@Override
					public void onTokenAvailable() {
						executeUploading(path);
					}

					@Override
					public void onTokenInvalid(int errorCode,
							String errorMessage) {
						onUploadFileFailed();
					}
				});
	}

	/**
	 * The target URL comes from HostResolver, and progress updates are ignored.
	 */
	private void executeUploading(String path) {
		String mAbsUrl = HostResolver.get().getBaseHostUploadUrl();
		new FilesUploadTask(mAbsUrl, new File(path),
				new FilesUploadTask.FileUploadCallback() {
					@Override
					public void onSuccess(Object tag, List<String> fullUrls) {
						onUploadFileSuccess(tag, fullUrls);
					}

					@Override
					public void onResponseError(int errorCode,
							String errorMessage) {
						onUploadFileFailed();
					}

					@Override
					public void onProgressChanged(int progress) {
					}
				}).execute();
	}

	/**
	 * Overrides should call super or dismiss the loading dialog themselves, or it stays on screen.
	 */
	protected void onUploadFileSuccess(Object tag, List<String> fullUrls) {
		dismissLoadingDialog();
	}

	protected void onUploadFileFailed() {
		dismissLoadingDialog();
		ToastUtil.showToast(getApplicationContext(),
				R.string.error_upload_image_failed);
	}
}
