/*
 * Base activity that fetches a picture from the gallery picker or the camera and decodes it
 * downsampled. If cropSquare() allows, it crops a centred square of at most 320 pixels, then
 * writes the picture as a JPEG into the app's files directory. Subclasses start a pick with
 * pickFromGallery or pickFromCamera. The result arrives in onActivityResult, which calls
 * onCropImageResult with the saved file's path. The camera branch reads back cameraFile, so
 * pickFromCamera must have run before that result arrives.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.utils.APPFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the gallery or the camera, crops it to a square if cropSquare(), saves it
 * as getImageName() and hands its path to onCropImageResult. Request codes stay clear of the
 * subclasses' own (1-3, 7, 8, 100-600, 10000).
 */
public abstract class PickImageActivity extends BaseActivity {
    private static final int PICK_GALLERY = 4101;
    private static final int PICK_CAMERA = 4102;
    private static final int MAX_SIZE = 1024;
    private static final int CROP_SIZE = 320;
    private File cameraFile;

    protected abstract String getImageName();

    protected abstract void onCropImageResult(String path);

    protected boolean cropSquare() {
        return true;
    }

    protected void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_GALLERY);
    }

    protected void pickFromCamera() {
        // The camera writes straight into this cache file through a content URI from the provider
        // authority; the read and write grants let the camera app open it.
        cameraFile = new File(getCacheDir(), "camera_" + getImageName());
        Uri uri = APPFileProvider.getUriForFile(this, "com.dratator.dratator.provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, PICK_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || (requestCode != PICK_GALLERY && requestCode != PICK_CAMERA)) {
            return;
        }
        Uri uri = requestCode == PICK_CAMERA ? Uri.fromFile(cameraFile) : (data == null ? null : data.getData());
        Bitmap bitmap = uri == null ? null : decode(uri);
        if (bitmap == null) {
            return;
        }
        if (cropSquare()) {
            // Centre crop example: for a 1000×750 bitmap, side is 750 and the crop starts at x
            // 125, y 0, and the square is then scaled to 320×320. A side under 320 keeps its own
            // size, so small images are never enlarged.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            bitmap = Bitmap.createScaledBitmap(square, Math.min(side, CROP_SIZE), Math.min(side, CROP_SIZE), true);
        }
        // Saved under the same name each time, so a new pick overwrites the previous image; if the
        // write fails, onCropImageResult is not called.
        File out = new File(getFilesDir(), getImageName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            Log.e("PickImageActivity", "save failed", e);
            return;
        }
        onCropImageResult(out.getAbsolutePath());
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, which is why the stream is opened twice.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer edge fits in MAX_SIZE. For a 4000×3000
            // photo the edge goes 4000, 2000, then 1000 at size 4, so it decodes at about
            // 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e("PickImageActivity", "decode failed", e);
            return null;
        }
    }
}
