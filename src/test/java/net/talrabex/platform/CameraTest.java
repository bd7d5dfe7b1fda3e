/*
 * Tests Camera's capture round trip against a fake camera app registered with the package manager.
 * Camera starts the capture intent, and takePhoto plays the other app's part by writing a 960x1600
 * JPEG to the file the intent names. The result is then fed back through onActivityResult, and the
 * listener collects the thumbnail and the full-size bitmap, which may arrive after that call
 * returns. The test also covers a cancelled result and a result delivered to a Camera opened on a
 * re-created activity.
 */
package net.talrabex.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.platform.media.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTestCase {

    @Test
    public void takesAPhotoThroughTheCameraAppAndDeliversBothBitmaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An implicit intent resolves only to activities whose filter has CATEGORY_DEFAULT, so the
        // fake capture activity is registered with that category as well as ACTION_IMAGE_CAPTURE.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
        // A device has its pictures folder; the test's external storage starts empty.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        List<Bitmap> received = new ArrayList<>();
        Camera.OnReceiveBitmapListener listener = new Camera.OnReceiveBitmapListener() {
            // The thumbnail goes to the front of the list and the full-size bitmap to the back, so
            // the order is fixed whichever arrives first.
            public void onReceiveThumbnailBitmap(Bitmap bitmap) { received.add(0, bitmap); }
            public void onReceiveNormalBitmap(Bitmap bitmap) { received.add(bitmap); }
        };
        Camera camera = Camera.open(activity);
        camera.setOnReceiveBitmapListener(listener);
        ShadowActivity.IntentForResult started = takePhoto(camera, activity);
        camera.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        // The bitmaps can come after onActivityResult returns, so the test polls until both are
        // in.
        waitUntil(() -> received.size() == 2);
        // Each is sampled down to the least that still covers its view (100x180, 480x800).
        assertEquals("120x200 480x800", received.get(0).getWidth() + "x" + received.get(0).getHeight()
                + " " + received.get(1).getWidth() + "x" + received.get(1).getHeight());
        // A cancelled result is reported to the user by a toast.
        camera.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("User Canceled", ShadowToast.getTextOfLatestToast());

        // The host is re-created while the camera app is in front; the new one's Camera gets the result.
        started = takePhoto(camera, activity);
        // The list is cleared only after the photo is written, so only bitmaps delivered through
        // the second Camera are counted.
        received.clear();
        // This Camera never started a capture, yet it must find the photo that was written for the
        // first Camera's request code and deliver both bitmaps.
        Camera reopened = Camera.open(Robolectric.buildActivity(Activity.class).setup().get());
        reopened.setOnReceiveBitmapListener(listener);
        reopened.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> received.size() == 2);
    }

    /** Asks the camera app for a photo and writes one, as that app does, where it was asked to. */
    private static ShadowActivity.IntentForResult takePhoto(Camera camera, Activity activity) throws Exception {
        camera.takePhoto();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The output Uri's path is opened directly as a file, so the test relies on Camera passing
        // a file Uri in EXTRA_OUTPUT.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is twice the normal view's 480x800 in each direction, and its size is all the
        // later assertions look at.
        Bitmap photo = Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return started;
    }
}
