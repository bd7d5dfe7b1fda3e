package net.talrabex.platform.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.talrabex.platform.ui.LogUtils;

/**
 * 相机. 目前的功能只是calling Camera app and return result .
 * 
 */
public final class Camera {

    /**
     * Only results with this request code are handled in onActivityResult. Others are ignored, so
     * the host activity can forward all of its results here.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private static final int DEFAULT_THUMBNAIL_VIEW_WIDTH = 100;

    private static final int DEFAULT_THUMBNAIL_VIEW_HEIGHT = 180;

    private static final int DEFAULT_NORMAL_VIEW_WIDTH = 480;

    private static final int DEFAULT_NORMAL_VIEW_HEIGHT = 800;

    /**
     * Size bounds are in KB and compared after integer division by 1024. For example, a 5 KB bound
     * still accepts 6143 bytes.
     */
    private static final int DEFAULT_THUMBNAIL_BITMAP_SIZE = 5;

    private static final int DEFAULT_NORMAL_BITMAP_SIZE = 70;

    private Activity mActivity;

    private int mThumbnailViewWidth = DEFAULT_THUMBNAIL_VIEW_WIDTH;

    private int mThumbnailViewHeight = DEFAULT_THUMBNAIL_VIEW_HEIGHT;

    private int mNormalViewWidth = DEFAULT_NORMAL_VIEW_WIDTH;

    private int mNormalViewHeight = DEFAULT_NORMAL_VIEW_HEIGHT;

    private int mThumbnailBitmapSize = DEFAULT_THUMBNAIL_BITMAP_SIZE;

    private int mNormalBitmapSize = DEFAULT_NORMAL_BITMAP_SIZE;

    private OnReceiveBitmapListener mOnReceiveBitmapListener;

    /**
     * Static, so that the Camera of a host activity re-created while the camera app was in front
     * still finds the photo.
     */
    private static File sOriginalFile;

    private static String sOriginalFilePath;

    /**
     * @param activity
     */
    private Camera(Activity activity) {
        mActivity = activity;
    }

    /**
     * This is the only way to open Camera (hence the name private constructor).
     * 
     * @param activity
     *            The hosted activity.
     * @return
     */
    public static Camera open(Activity activity) {
        return new Camera(activity);
    }

    /**
     * Set the width to view the thumb picture.
     * 
     * @param thumbnailViewWidth
     *            view width.
     */
    public void setThumbnailViewWidth(int thumbnailViewWidth) {
        this.mThumbnailViewWidth = thumbnailViewWidth;
    }

    /**
     * Set the height to view the thumb picture.
     * 
     * @param thumbnailViewHeight
     *            view height.
     */
    public void setThumbnailViewHeight(int thumbnailViewHeight) {
        this.mThumbnailViewHeight = thumbnailViewHeight;
    }

    /**
     * Set the width to view the normal picture.
     * 
     * @param normalViewWidth
     *            view width.
     */
    public void setNormalViewWidth(int normalViewWidth) {
        this.mNormalViewWidth = normalViewWidth;
    }

    /**
     * Set the height to view the normal picture.
     * 
     * @param normalViewHeight
     *            view height.
     */
    public void setNormalViewHeight(int normalViewHeight) {
        this.mNormalViewHeight = normalViewHeight;
    }

    /**
     * Compress the photo to this size initially(KB).
     * 
     * @param thumbnailBitmapSize
     *            The upper bound of bitmap size.
     */
    public void setThumbnailBitmapSize(int thumbnailBitmapSize) {
        this.mThumbnailBitmapSize = thumbnailBitmapSize;
    }

    /**
     * Compress the photo to this size initially(KB).
     * 
     * @param normalBitmapSize
     *            The upper bound of normal bitmap size.
     */
    public void setNormalBitmapSize(int normalBitmapSize) {
        this.mNormalBitmapSize = normalBitmapSize;
    }

    /**
     * Calls the camera application to take photo.
     */
    public void takePhoto() {
        LogUtils.logError("takePhoto");
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This is null when no installed app handles image capture. Then no photo is requested and
        // no message or callback follows.
        ComponentName componentName = takePhotoIntent.resolveActivity(mActivity.getPackageManager());
        LogUtils.logInfo("componentName = " + componentName);
        LogUtils.logInfo("has camera feature ? = "
                + mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA));
        if (componentName != null) {
            try {
                // An IOException from creating the file is printed and toasted, and no photo is
                // taken.
                sOriginalFile = createOriginalFile();
                if (sOriginalFile != null) {
                    // With EXTRA_OUTPUT the camera app writes the photo to this file, so the
                    // result is read from the file path and the returned intent is not used.
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sOriginalFile));
                    mActivity.startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Can not create the photo file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects result from Camera app.
     * 
     * @param requestCode
     *            The request code.
     * @param resultCode
     *            The result code.
     * @param data
     *            The intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("onActivityResult");
        LogUtils.logInfo("requestCode = " + requestCode);
        LogUtils.logInfo("resultCode = " + resultCode);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // A media scan broadcast makes the saved photo appear in the gallery. Both
                // compressions then decode the same file independently.
                addPhoto2Gallery(sOriginalFile);
                // Arguments must stay in the order path, width, height, KB bound, thumbnail flag,
                // matching the casts in doInBackground.
                new CompressBitmapTask(mActivity).execute(sOriginalFilePath, mThumbnailViewWidth, mThumbnailViewHeight,
                        mThumbnailBitmapSize, true);
                new CompressBitmapTask(mActivity).execute(sOriginalFilePath, mNormalViewWidth, mNormalViewHeight,
                        mNormalBitmapSize, false);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mActivity, "User Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "OMG", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set the on receive bitmap listener.
     * 
     * @param onReceiveBitmapListener
     *            The on receive bitmap listener to set.
     */
    public void setOnReceiveBitmapListener(OnReceiveBitmapListener onReceiveBitmapListener) {
        mOnReceiveBitmapListener = onReceiveBitmapListener;
    }

    private File createOriginalFile() throws IOException {
        LogUtils.logError("createOriginalFile");
        // createTempFile inserts random digits between prefix and suffix, so two photos taken in
        // the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String originalFileName = "JPEG_" + timeStamp + '_';
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        LogUtils.logInfo("storageDir = " + storageDir.getAbsolutePath());
        File file = File.createTempFile(originalFileName, ".jpg", storageDir);
        // The path is kept for onActivityResult, which needs it after the camera app returns.
        sOriginalFilePath = file.getAbsolutePath();
        LogUtils.logInfo("sOriginalFilePath = " + sOriginalFilePath);
        return file;
    }

    private void addPhoto2Gallery(File originalFile) {
        LogUtils.logError("addPhoto2Gallery");
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(originalFile);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    private class CompressBitmapTask extends AsyncTask<Object, Void, Bitmap> {

        private Context mContext;

        private boolean mThumbnail;

        public CompressBitmapTask(Context context) {
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The flag is stored for onPostExecute, which uses it to pick the thumbnail or the
            // normal callback.
            mThumbnail = (boolean) params[4];
            return getCompressedBitmap((String) params[0], (int) params[1], (int) params[2], (int) params[3]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            LogUtils.logInfo("width = " + result.getWidth() + ", height = " + result.getHeight());
            if (mThumbnail) {
                if (mOnReceiveBitmapListener != null)
                    mOnReceiveBitmapListener.onReceiveThumbnailBitmap(result);
            } else {
                if (mOnReceiveBitmapListener != null)
                    mOnReceiveBitmapListener.onReceiveNormalBitmap(result);
            }
        }

    }

    private Bitmap getCompressedBitmap(String inFilePath, int viewWidth, int viewHeight, int outFileSize) {
        return qualityCompress(sizeCompress(inFilePath, viewWidth, viewHeight), outFileSize);
    }

    private Bitmap sizeCompress(String inFilePath, int viewWidth, int viewHeight) {
        LogUtils.logError("sizeCompress");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFilePath, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;
        LogUtils.logInfo("photoW = " + photoW + ", photoH = " + photoH);
        // Determine how much to scale down the image
        int inSampleSize = Math.min(photoW / viewWidth, photoH / viewHeight);
        LogUtils.logInfo("inSampleSize = " + inSampleSize);
        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(inFilePath, options);
    }

    private Bitmap qualityCompress(Bitmap inBitmap, int outFileSize) {
        LogUtils.logError("qualityCompress");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality steps through 100, 95, down to 5. When it would reach 0 the loop stops and keeps
        // the quality-5 output, which may still exceed the bound.
        int quality = 100;
        inBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.toByteArray().length / 1024 > outFileSize) {
            quality = quality - 5;
            if (quality <= 0) {
                break;
            }
            outputStream.reset();
            inBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        LogUtils.logInfo("quality = " + quality);
        // Decoding the compressed bytes gives a bitmap with the JPEG quality loss but the same
        // pixel dimensions. Only the encoded byte size is bounded.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * On Receive Bitmap Listener.
     */
    public interface OnReceiveBitmapListener {
        /**
         * On Receive Thumbnail Bitmap.
         * 
         * @param bitmap
         */
        void onReceiveThumbnailBitmap(Bitmap bitmap);

        /**
         * On Receive Normal Bitmap.
         * 
         * @param bitmap
         */
        void onReceiveNormalBitmap(Bitmap bitmap);
    }
}
