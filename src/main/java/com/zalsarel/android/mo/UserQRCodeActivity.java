/*
 * Shows an image file under the my-barcode title, taking the file path from the launch arguments.
 * Receiving the arguments also queues a REFRESH_CARDS_HOME data-set notification, and a long press
 * on the image opens GoogleFitnessActivity.
 */
package com.zalsarel.android.mo;

import android.net.Uri;
import android.os.Bundle;

import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.module.fitness.GoogleFitnessActivity;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.widget.LongPressImageView;

import java.io.File;

public class UserQRCodeActivity extends BaseActivity implements LongPressImageView.LongPressListener {

	private LongPressImageView mViewFullImg;

	/**
	 * Argument key whose string value is the path of the image file to show.
	 */
	public static final String PARAM_IMAGE_FILE_PATH = "param_image_file_path";
	private String mImgFile;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_image_viewer);
	}

	@Override
	protected void onConfigNavigationMenu(boolean isTopbarEnabled,
			int titleResIdLeft, int titleResIdMiddle, int titleResIdRight) {
		super.onConfigNavigationMenu(true, titleResIdLeft, R.string.family_field_mybarcode, titleResIdRight);
	}

	@Override
	protected void onReceiveArguments(Bundle args) {
		super.onReceiveArguments(args);
		// A missing path leaves mImgFile null, and new File(null) in onInitilizeView then throws
		// NullPointerException.
		mImgFile = args.getString(PARAM_IMAGE_FILE_PATH);
		DataSetNotification
			.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
	}

	@Override
	protected void onInitilizeView() {
		mViewFullImg = (LongPressImageView) findViewById(R.id.mViewFullImg);
		mViewFullImg.setImageURI(Uri.fromFile(new File(mImgFile)));
		mViewFullImg.setLongPressListener(this);
	}

	@Override
	public void onLongPress() {
		launchScreen(GoogleFitnessActivity.class);
	}
}
