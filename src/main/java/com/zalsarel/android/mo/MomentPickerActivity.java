/*
 * Lets the user write text, collect photos from the camera or a multi-pick gallery, upload them
 * one by one and post the result as a moment. mUris holds local file paths and keeps an empty
 * string as its last entry, which the grid draws as the add button. Saving uploads each path in
 * order through uploadFiles, which calls itself from the upload callback and uses the index field
 * as its cursor. When all uploads are done, requestAddMomentRecord sends the text and the
 * collected URLs. dismissLoadingDialog resets the cursor, so after each failure or finish the next
 * save starts again from the first photo.
 */
package com.zalsarel.android.mo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalsarel.android.mo.domain.common.Moment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.FilesUploadTask;
import com.zalsarel.android.mo.net.api.HostResolver;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.repository.file.IOUtilities;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.TopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MomentPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the camera; the gallery pick uses 200, so onActivityResult can tell the two
	 * apart.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0x14;

	private EditText mMomentText;
	private GridView mMomentGrid;

	private BaseAdapter adapter;
	/**
	 * Local paths of the chosen images; the last entry is the empty placeholder, so the photo
	 * count is size minus one.
	 */
	private List<String> mUris = new ArrayList<String>();
	/**
	 * File the camera writes to; it is set before the camera starts and read when the camera
	 * returns.
	 */
	private Uri tempUri;
	/**
	 * Server URLs gathered in upload order and sent with the moment.
	 */
	private List<String> mUploadedImageUrl = new ArrayList<String>();

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_moment_picker);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target so its path is still known if the activity is recreated while
		// the camera is open.
		outState.putParcelable("tempUri", tempUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tempUri = savedInstanceState.getParcelable("tempUri");
	}

	@Override
	protected void onInitilizeView() {
		// Seeds the placeholder before the adapter is created, so the grid starts with just the
		// add button.
		mUris.add(""); // 最后一项是添加加号

		mMomentText = (EditText) findViewById(R.id.mMomentText);
		mMomentGrid = (GridView) findViewById(R.id.mMomentGrid);
		mMomentGrid.setOnItemClickListener(this);

		adapter = new GridAdapter();
		mMomentGrid.setAdapter(adapter);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.title_moment_record,
				R.string.save, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		// A size of one means only the placeholder is present, that is, no photos were chosen.
		if (mUris.size() == 1) {
			ToastUtil.showToast(this, R.string.warning_not_select_photoes);
		} else {
			alertLoadingProgress();
			// 重新上传前清除上次的上传结果
			mUploadedImageUrl.clear();
			// Starts the chain at the first photo; index is 0 here because dismissLoadingDialog
			// reset it after any earlier attempt.
			uploadFiles(mUris.get(0));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				// 用户选择相册返回，返回多个文件路径
				String[] all_path = data.getStringArrayExtra("all_path");
				if (all_path != null && all_path.length > 0) {
					// 这里要对图片做压缩处理
					all_path = getCompressedFilesForMoPackage(all_path);
					// A gallery result replaces every earlier choice, camera shots included, and
					// then restores the placeholder at the end.
					mUris.clear();
					mUris.addAll(Arrays.asList(all_path));
					mUris.add(""); // 添加一个空值占位
					adapter.notifyDataSetChanged();
				}

			} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) { // 拍照的临时文件也要复制到mo资源包目录下
				// Inserts the new photo just before the placeholder: with [a, ""] the location is
				// 1, giving [a, c, ""].
				int location = mUris.size() - 1;
				String compressedFilePath = IOUtilities
						.copyImageToMiyaCompressedPackage(tempUri.getPath());
				mUris.add(location, compressedFilePath); // 生成的压缩文件地址
				adapter.notifyDataSetChanged();
			}
		}
	}

	private String[] getCompressedFilesForMoPackage(String[] all_path) {
		// Each path is replaced in place by the path of its compressed copy, and the same array is
		// returned.
		for (int i = 0; i < all_path.length; i++) {
			String path = all_path[i];
			String comperssedFilePath = IOUtilities
					.copyImageToMiyaCompressedPackage(path);
			all_path[i] = comperssedFilePath;
		}
		return all_path;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last cell, the add button, reacts; taps on photo cells are ignored.
		if (position == mUris.size() - 1) {
			showImageSelectionDialog();
		}
	}

	private final void showImageSelectionDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择媒体")
				.setItems(R.array.attachment_picker_items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent imageCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The temp file name comes from the current time in
									// milliseconds, and the camera is told to write the photo
									// there.
									tempUri = Uri
											.fromFile(new File(
													FileUtil.createTmpFile(System
															.currentTimeMillis() + ".jpg")));
									imageCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, tempUri);
									startActivityForResult(imageCapture,
											CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
									break;
								case 1:
									Intent i = new Intent(
											"mo.android.ACTION_MULTIPLE_PICK");
									startActivityForResult(i, 200);
									break;
								default:
									break;
								}
								// The dialog is closed whichever item was chosen.
								dialog.dismiss();
							}
						}).create().show();

	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUris.size();
		}

		@Override
		public Object getItem(int position) {
			return mUris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view for each position rather than reusing convertView.
			View view = LayoutInflater.from(MomentPickerActivity.this).inflate(
					R.layout.item_moment_picker_grid, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.mMomentGridItemImg);
			if (position == mUris.size() - 1) { // 添加按钮
				img.setImageResource(R.drawable.btn_family_new);
			} else {
				String uri = mUris.get(position);
				// Stored entries are plain paths, so the file scheme is added before loading.
				String u = "file://" + uri;
				ImageLoaderManager.displayImage(u, img);
			}
			return view;
		}
	}

	/**
	 * Cursor into mUris for the upload chain; uploadFiles, its callback and dismissLoadingDialog
	 * all share it.
	 */
	private int index = 0;

	private final void uploadFiles(String path) {
		// With [a, b, ""] the size is 3: index 0 uploads a, index 1 uploads b, then index 2 meets
		// this check and posts the moment, so the placeholder path passed in is never uploaded.
		if (index >= mUris.size() - 1) { // 减去添加加号
			Trace.i("upload files complete");
			requestAddMomentRecord();
		} else {
			Trace.i("uploadFile at index " + index + ", path:" + path);

			String mAbsUrl = HostResolver.get().getBaseHostUploadUrl();

			FilesUploadTask upload = new FilesUploadTask(mAbsUrl, new File(
					path), new FilesUploadTask.FileUploadCallback() {
				@Override
				public void onProgressChanged(final int progress) {
				}

				@Override
				public void onSuccess(Object tag, List<String> fullUrls) {
					mUploadedImageUrl.addAll(fullUrls); // 添加返回值

					// Advancing before the recursive call moves the chain forward; the next upload
					// starts only after this one succeeds, so the URLs stay in photo order.
					index++;
					uploadFiles(mUris.get(index)); // 上传下一个文件
				}

				// A failed upload ends the chain; URLs already gathered stay in the list until the
				// next save clears them.
				@Override
				public void onResponseError(int errorCode, String message) {
					ToastUtil.showToast(MomentPickerActivity.this,
							R.string.error_upload_image_failed);
					dismissLoadingDialog();
				}
			});
			upload.execute();
		}
	}

	private void requestAddMomentRecord() {
		Moment moment = new Moment();
		moment.setAuthor(EntityUtils.getCurrentUserEntity());
		moment.setContent(mMomentText.getText().toString());
		// Uses the URL list filled during the upload chain, so this runs only after every photo
		// has uploaded.
		moment.setImages(mUploadedImageUrl);
		moment.setTime(System.currentTimeMillis());

		RestApi.get().addMoment(moment, new RequestCallback<Moment>() {
			@Override
			public void onSuccess(Object tag, Moment t) {
				ToastUtil.showToast(MomentPickerActivity.this, "发布成功");
				// Asks for the card home data to be refreshed, then returns RESULT_OK to the
				// caller and closes.
				DataSetNotification
						.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
				dismissLoadingDialog();
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
		// Every path that hides the dialog resets the cursor, so a later save uploads from the
		// first photo again.
		index = 0; // 重置上传文件的索引
	}
}
