/*
 * Displays one image, loaded with Fresco from a URL given through the fragment arguments. Unless
 * hide mode is on, the loaded bitmap is blurred into a background layout, and the first page runs
 * a slow, endless zoom on the image. Arguments are copied to fields in onAttach, so they are ready
 * before onCreateView uses them. onPause cancels and discards the animator and records that it
 * existed; onResume rebuilds and restarts it. Clicks on the image go to an optional outside
 * listener.
 */
package net.talrabex.android.juyouhui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.utility.BlurryUtils;
import net.talrabex.android.juyouhui.utility.LogUtils;

public class FragmentGallery extends Fragment {
    private static final String TAG = "FragmentGallery";
    private static final boolean DEBUG = true;
    private static final String GET_POSITION_KEY = "get_position_key";
    private static final String GET_IMAGE_URL_KEY = "get_image_url_key";
    private static final String GET_HIDE_BLURRY_LAYOUT_KEY = "get_hide_blurry_layout_key";
    private SimpleDraweeView mSimpleDraweeView;
    private ValueAnimator mScaleAnimator;
    /**
     * Set only by onPause when an animator exists. After stopScaleAnimation the animator is null,
     * so a stopped animation is not restarted on resume.
     */
    private boolean mPaused;
    /**
     * Holds -1 until onAttach reads the arguments. Only position 0 starts the zoom by itself in
     * onViewCreated.
     */
    private int mPosition = -1;
    private String mImageURL;
    /**
     * When true, the fragment shows a black background, hides the blurred layer, fits the image to
     * center, and skips both the blur and the automatic zoom.
     */
    private boolean mHide;
    private View.OnClickListener mOnCoverClickListener;

    public void setOnCoverClickListener(View.OnClickListener l) {
        mOnCoverClickListener = l;
    }

    /**
     * The values go into the argument Bundle rather than fields, so they are restored when the
     * framework re-creates the fragment through its no-argument constructor.
     */
    public static FragmentGallery newInstance(int position, String imageURL, boolean hide) {
        FragmentGallery gallery = new FragmentGallery();
        Bundle args = new Bundle();
        args.putInt(GET_POSITION_KEY, position);
        args.putString(GET_IMAGE_URL_KEY, imageURL);
        args.putBoolean(GET_HIDE_BLURRY_LAYOUT_KEY, hide);
        gallery.setArguments(args);
        return gallery;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.logError(TAG, "onAttach");
        Bundle args = getArguments();
        // A fragment built without newInstance has no arguments and fails at once. A present
        // Bundle with a missing key falls back to position 0, not -1.
        if (args == null) {
            throw new InstantiationException("Please call newInstance() for instantiation", null);
        }
        mPosition = args.getInt(GET_POSITION_KEY, 0);
        mImageURL = args.getString(GET_IMAGE_URL_KEY);
        mHide = args.getBoolean(GET_HIDE_BLURRY_LAYOUT_KEY, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "onCreateView");
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gallery, container, false);
        if (mHide) {
            v.setBackgroundColor(Color.BLACK);
        }
        final RelativeLayout blurryLayout = (RelativeLayout) v.findViewById(R.id.cover_gallery_blurry_layout);
        if (mHide) {
            blurryLayout.setVisibility(View.GONE);
        }
        mSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.cover_gallery_image);
        if (mHide) {
            mSimpleDraweeView.getHierarchy()
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        // Fresco calls this once the final image is decoded. The CloseableStaticBitmap type gives
        // access to getUnderlyingBitmap for the blur.
        ControllerListener controllerListener =
                new BaseControllerListener<CloseableStaticBitmap>() {
                    @Override
                    public void onFinalImageSet(String id,
                                                @Nullable CloseableStaticBitmap imageInfo,
                                                @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (DEBUG) {
                            LogUtils.logWarn(TAG, "onFinalImageSet id = " + id);
                        }
                        // In hide mode the blurred layout is gone, so no blur is produced.
                        if (mHide) {
                            return;
                        }
                        // Draws a blurred copy of the decoded bitmap into blurryLayout, passing 2
                        // and 100 to BlurryUtils.
                        BlurryUtils.blur(getActivity(),
                                imageInfo.getUnderlyingBitmap(), blurryLayout, 2, 100);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        if (DEBUG) {
                            LogUtils.logWarn(TAG, "onFailure id = " + id);
                        }
                    }
                };
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(mImageURL))
                .build();
        mSimpleDraweeView.setController(ctrl);
        // The wrapper reads mOnCoverClickListener at click time. A listener set after the view is
        // created still receives clicks, and while none is set, clicks do nothing.
        mSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCoverClickListener != null) {
                    mOnCoverClickListener.onClick(v);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.logInfo(TAG, "onViewCreated");
        if (mHide) {
            return;
        }
        // Pages other than position 0 zoom only when startScaleAnimation is called from outside.
        if (mPosition == 0) {
            startScaleAnimation();
        }
    }

    /**
     * Builds the animator lazily and reuses it while it exists. Scale goes linearly from 1.0 to
     * 1.1 over 8000 ms and then reverses, forever, so one full in-and-out cycle takes 16 s.
     */
    public void startScaleAnimation() {
        if (mScaleAnimator == null) {
            mScaleAnimator = ValueAnimator.ofFloat(1, 1.1f);
            mScaleAnimator.setInterpolator(new LinearInterpolator());
            mScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedValue returns a boxed Float; the cast unboxes it for the scale
                    // setters.
                    mSimpleDraweeView.setScaleX((float) animation.getAnimatedValue());
                    mSimpleDraweeView.setScaleY((float) animation.getAnimatedValue());
                }
            });
            mScaleAnimator.setDuration(8000);
        }
        mScaleAnimator.start();
    }

    /**
     * Acts only when an animator is running. It resets the scale to 1.0 so the image is not left
     * zoomed, and drops the animator so the next start builds a fresh one.
     */
    public void stopScaleAnimation() {
        if (mScaleAnimator != null && mScaleAnimator.isRunning()) {
            mScaleAnimator.cancel();
            if (mSimpleDraweeView != null) {
                mSimpleDraweeView.setScaleX(1.0f);
                mSimpleDraweeView.setScaleY(1.0f);
            }
            mScaleAnimator = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logInfo(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logInfo(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo(TAG, "onResume");
        // Restarts only an animation that onPause cancelled. The zoom begins again at scale 1.0,
        // not where it stopped.
        if (mPaused) {
            mPaused = false;
            startScaleAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logInfo(TAG, "onPause");
        // cancel leaves the image at its current scale. Dropping the animator means onResume
        // builds a new one.
        if (mScaleAnimator != null) {
            mPaused = true;
            mScaleAnimator.cancel();
            mScaleAnimator = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logInfo(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logInfo(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logInfo(TAG, "onDetach");
    }
}
