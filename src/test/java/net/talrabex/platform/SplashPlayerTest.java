/*
 * Tests SplashPlayer showing its image from a resource, a Bitmap and a URL served by the test,
 * then fading out once its play time has passed since attach. The stub is inflated by attach and
 * must end up on top of the other content. The URL image loads asynchronously, so the test polls
 * for it. The fade is checked against the uptime clock taken just before attach, at 16 ms before
 * 5000 ms, then 400 ms and 1000 ms later.
 */
package net.talrabex.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.android.juyouhui.R;
import net.talrabex.platform.ui.SplashPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashPlayerTest extends AppTestCase {

    @Test
    public void showsAResourceABitmapAndAUrlsImageThenFadesOutAfterThePlayTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        content.addView(new View(activity));
        // The stub is inserted at index 0, under an existing view, so attach has to move the
        // inflated splash on top, as the last child.
        content.addView(new ViewStub(activity, R.layout.splash), 0);

        SplashPlayer player = new SplashPlayer();
        player.setPlayTime(5000);
        // The uptime taken just before attach is the start point the play time is measured from
        // below.
        long attached = SystemClock.uptimeMillis();
        player.attach(activity, (ViewStub) content.getChildAt(0), R.id.splash_img);
        ImageView splash = activity.findViewById(R.id.splash_img);
        View root = (View) splash.getParent();
        assertSame(root, content.getChildAt(content.getChildCount() - 1));

        player.setSource(R.mipmap.btn_love);
        assertEquals(R.mipmap.btn_love, shadowOf(splash.getDrawable()).getCreatedFromResId());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        player.setSource(bitmap);
        assertSame(bitmap, ((BitmapDrawable) splash.getDrawable()).getBitmap());

        Bitmap served = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        served.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        served.compress(Bitmap.CompressFormat.PNG, 100, png);
        String server = serve(Collections.singletonMap("/splash.png", png.toByteArray()));
        player.setSource(server + "/splash.png");
        // The served image is 7x5, unlike the 4x4 bitmap before it, so a width of 7 shows the
        // URL's image has loaded.
        waitUntil(() -> ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 7);
        // The red pixel shows the served image itself was decoded, not just an image of the same
        // size.
        assertEquals(Color.RED, ((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(3, 2));

        // This runs the clock to 16 ms before 5000 ms after attach; the root is still visible and
        // has no animation yet.
        idleFor(attached + 5000 - SystemClock.uptimeMillis() - 16);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNull(root.getAnimation());
        idleFor(400);
        // Within 400 ms more, a fade animation is running while the root is still visible.
        assertTrue(root.getVisibility() == View.VISIBLE && root.getAnimation() != null);
        idleFor(600);
        // 600 ms later the root is gone, so the fade ends within a second of the play time running
        // out.
        assertEquals(View.GONE, root.getVisibility());
    }
}
