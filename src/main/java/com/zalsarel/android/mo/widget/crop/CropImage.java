/*
 * Lets the user crop an image chosen by the caller. onCreate reads a content Uri string and an
 * aspect ratio from the starting Intent's extras, decodes a downsampled bitmap through loadBitmap
 * and hands it to CropImageView. On Save, onClick asks the view for the crop rectangle in bitmap
 * pixels and cuts that region from the same bitmap. It then writes the region as a JPEG in the
 * cache directory and returns the file's absolute path under IMAGE_PATH. A load failure, a write
 * failure or Discard ends the activity with RESULT_CANCELED.
 */
package com.zalsarel.android.mo.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalsarel.android.mo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image given as a Uri string in "image-path" to the aspect aspectX:aspectY. Saving
 * writes the crop as a JPEG and returns its file path in "image-path".
 */
public class CropImage extends Activity implements View.OnClickListener {

    public static final String IMAGE_PATH = "image-path";
    /**
     * Upper bound for the longer side of the decoded bitmap; loadBitmap picks a power-of-two
     * sample size so that this side stays at or below it.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;
    private CropImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cropimage);
        mImageView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.cropSave).setOnClickListener(this);
        findViewById(R.id.cropDiscard).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        try {
            mBitmap = loadBitmap(Uri.parse(extras.getString(IMAGE_PATH)));
        } catch (IOException e) {
            mBitmap = null;
        }
        // A failed decode, either an IOException or a null bitmap from unreadable data, closes the
        // screen at once, so onClick never runs without a bitmap.
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A missing aspect extra reads as 0, which setImage ignores, leaving the view at its
        // default square aspect.
        mImageView.setImage(mBitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));
    }

    /** Decodes the image, halving its size until no side exceeds MAX_SIDE. */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels; the stream is reopened afterwards because this pass has consumed it.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // Example: a 5000x3000 image gives 5000/1=5000, then 5000/2=2500, then 5000/4=1250, so
        // inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cropSave) {
            Rect rect = mImageView.getCropRectInBitmap();
            // The rectangle is in the pixels of mBitmap, the same bitmap the view shows, so its
            // coordinates match this createBitmap call.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
            // The timestamp gives successive crops distinct file names in the cache directory.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, file.getAbsolutePath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
