/*
 * Checks that the QR code screen shows the image file named in its intent, and that a long press
 * opens the Google Fit screen. The test writes its own 48×48 PNG to the cache directory and starts
 * the screen with that file's path. It then reads the drawable's bitmap width and long-presses the
 * image view.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalsarel.android.mo.module.fitness.GoogleFitnessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The QR code screen shows the image file the profile gives it, and a long press opens the
 * Google Fit screen. Native graphics, as the screen decodes the file through ImageDecoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

	@Test
	public void showsTheImageFileAndLongPressOpensGoogleFit() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my_qrcode.png");
		// A plain black 48×48 image is enough, since the screen only shows the file and does not
		// read a code from it.
		Bitmap image = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLACK);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent show = new Intent(RuntimeEnvironment.getApplication(), UserQRCodeActivity.class)
				.putExtra(UserQRCodeActivity.PARAM_IMAGE_FILE_PATH, file.getAbsolutePath());
		UserQRCodeActivity screen = Robolectric.buildActivity(UserQRCodeActivity.class, show).setup().get();

		ImageView shown = (ImageView) screen.findViewById(R.id.mViewFullImg);
		// A width of 48 shows that the drawable was decoded from this file.
		assertEquals(48, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// A long press on the image must start the Google Fit screen.
		shown.performLongClick();
		next(GoogleFitnessActivity.class);
	}
}
