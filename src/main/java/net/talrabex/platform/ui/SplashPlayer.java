/*
 * Covers the screen with a splash image inflated from a ViewStub and fades it out once a play time
 * has elapsed. attach must come first: it inflates the stub, finds the image and schedules the
 * fade, and the setSource overloads change nothing before it. setPlayTime only takes effect when
 * called before attach, because the delay is read when the fade is posted. A URL source is
 * downloaded on a background AsyncTask and handed to the Bitmap overload on the main thread.
 */
package net.talrabex.platform.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.talrabex.platform.R;

public class SplashPlayer {
    private static final long DEFAULT_PLAY_TIME = 3000L;
    private long mPlayTime = DEFAULT_PLAY_TIME;
    private ViewStub mStub;
    private View mRootView;
    private ImageView mSplashImage;
    private boolean mAttached = false;
    /**
     * Holds the latest download started by setSource(String).
     */
    private AsyncTask mAsyncTask;

    public SplashPlayer(){

    }

    /**
     * A ViewStub can be inflated only once, so each stub supports one attach; bringToFront draws
     * the splash above its siblings.
     */
    public void attach(final Context context, ViewStub stub, int splashId){
        mStub = stub;
        mRootView = mStub.inflate();
        mSplashImage = (ImageView) mRootView.findViewById(splashId);
        mRootView.bringToFront();
        mAttached = true;

        // Fade the splash out after the play time has elapsed
        Handler handler = new Handler();
        // The Handler belongs to the calling thread's looper, so attach has to run on a thread
        // that has one, usually the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation splashOut = AnimationUtils.loadAnimation(context, R.anim.splash_out);
                splashOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation alone leaves the view's state unchanged; hiding it here
                        // keeps the splash from showing again and from taking space.
                        mRootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                mRootView.startAnimation(splashOut);
            }
        }, mPlayTime);
    }

    public void setPlayTime(long playTime){
        mPlayTime = playTime;
    }

    public void setSource(int imageResId){
        if(imageResId < 0)
            throw new IllegalArgumentException("imageResId must be > 0");
        if(mSplashImage != null)
            mSplashImage.setImageResource(imageResId);
    }

    public void setSource(Bitmap bitmap){
        if(bitmap == null)
            throw new IllegalArgumentException("bitmap can not be null");
        if(mSplashImage != null)
            mSplashImage.setImageBitmap(bitmap);
    }

    public void setSource(String imageUrl){
        if(imageUrl == null || imageUrl.length() == 0)
            throw new IllegalArgumentException("url can not be null");
        if(mSplashImage != null){
            mAsyncTask = new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap result = null;
                    // A failed connection or read is printed and gives null; BitmapFactory also
                    // returns null for data it can't decode, and the image then stays as it was.
                    try {
                        URL imageUrl = new URL(params[0]);
                        InputStream stream = imageUrl.openStream();
                        result = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Runs on the main thread; the null check is needed because the Bitmap
                    // overload throws on null.
                    if(bitmap != null)
                        setSource(bitmap);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                }
            }.execute(imageUrl);
        }
    }

}
