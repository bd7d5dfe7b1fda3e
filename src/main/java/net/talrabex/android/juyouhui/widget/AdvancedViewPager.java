/*
 * Extends ViewPager to report swipe direction. A page-change listener compares each scroll's pixel
 * offset with the previous one and forwards left or right slides, plus start, end and state
 * changes, to one OnSlidingListener. Each slide callback also carries an eased offset and a pixel
 * distance measured from the side the swipe moves toward. The last position and offset are kept
 * between scroll events, so a direction is only known from the second nonzero event of a swipe.
 */
package net.talrabex.android.juyouhui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class AdvancedViewPager extends ViewPager {

	private static final String TAG = AdvancedViewPager.class.getSimpleName();

	private static final boolean DEBUG = false;

	private OnSlidingListener mOnSlidingListener;

	private int mLastPosition;

	private int mLastPositionOffsetPixels;

	public AdvancedViewPager(Context context) {
		this(context, null);
	}

	public AdvancedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdvancedViewPager();
	}

	public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
		mOnSlidingListener = onSlidingListener;
	}

	private void initAdvancedViewPager() {
		addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A zero offset on either side means the page rests exactly on a position, so no
				// direction can be told and no slide is reported, but the fields below are still
				// updated.
				if (mLastPositionOffsetPixels != 0 && positionOffsetPixels != 0) {
					// A growing offset counts as a left slide and a shrinking one as a right
					// slide; equal offsets report nothing.
					if (mLastPositionOffsetPixels < positionOffsetPixels) {
						// Sliding to left
						if (mOnSlidingListener != null) {
							float leftPositionOffset = getLeftPositionOffset(positionOffset);
							int leftPositionOffsetPixels = getLeftPositionOffsetPixels(positionOffsetPixels);
							mOnSlidingListener.onLeftSliding(position, positionOffset, leftPositionOffset,
									positionOffsetPixels, leftPositionOffsetPixels);
						}
					} else if (mLastPositionOffsetPixels > positionOffsetPixels) {
						// Sliding to right
						if (mOnSlidingListener != null) {
							float rightPositionOffset = getRightPositionOffset(positionOffset);
							int rightPositionOffsetPixels = getRightPositionOffsetPixels(positionOffsetPixels);

							mOnSlidingListener.onRightSliding(position, positionOffset, rightPositionOffset,
									positionOffsetPixels, rightPositionOffsetPixels);
						}
					}
				}
				// Reset
				mLastPositionOffsetPixels = positionOffsetPixels;
				mLastPosition = position;
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The generic state callback fires before onSlidingStart or onSlidingEnd, and each
				// gets the position from the last scroll event, not the current item; SETTLING
				// reaches only onSlidingStateChanged.
				if (mOnSlidingListener != null) {
					mOnSlidingListener.onSlidingStateChanged(state, mLastPosition);
				}

				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (mOnSlidingListener != null) {
						mOnSlidingListener.onSlidingEnd(mLastPosition);
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					if (mOnSlidingListener != null) {
						mOnSlidingListener.onSlidingStart(mLastPosition);
					}
					break;
				default:
					break;
				}
			}
		});

		setPageTransformer(false, new PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
			}
		});
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	/**
	 * Equals cos(offset*pi/2), so it is 1 at offset 0, about 0.707 at 0.5 and 0 at 1, falling as
	 * the next page comes in.
	 */
	private float getLeftPositionOffset(float positionOffset) {
		return (float) Math.sin(Math.PI / 2 + positionOffset * Math.PI / 2);
	}

	/**
	 * Rises from 0 at offset 0 to about 0.707 at 0.5 and 1 at offset 1.
	 */
	private float getRightPositionOffset(float positionOffset) {
		return (float) Math.sin(Math.PI / 2 * positionOffset);
	}

	private int getLeftPositionOffsetPixels(int positionOffsetPixels) {
		return positionOffsetPixels;
	}

	/**
	 * Gives the distance left for a right slide, e.g. a 1080px-wide pager at offset 300px gives
	 * 780.
	 */
	private int getRightPositionOffsetPixels(int positionOffsetPixels) {
		int width = getWidth();
		return width - positionOffsetPixels;
	}

	public interface OnSlidingListener {
		public abstract void onSlidingStart(int position);

		public abstract void onLeftSliding(int position, float positionOffset, float leftPositionOffset,
				int positionOffsetPixels, int leftPositionOffsetPixels);

		public abstract void onRightSliding(int position, float positionOffset, float rightPositionOffset,
				int positionOffsetPixels, int rightPositionOffsetPixels);

		public abstract void onSlidingEnd(int position);

		/**
		 * This method will be invoked when the scroll state changes.
		 * 
		 * @see ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
		 * @param state
		 *            The new scroll state (0, 1, 2), which means (SCROLL_STATE_IDLE,
		 *            SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING).
		 */
		public abstract void onSlidingStateChanged(int state, int position);
	}
}
