/*
 * Builds a two-tab bar in code: two equal-width text menus split by a one-pixel gray divider, with
 * one menu at full alpha and the other dimmed. A tap on the dimmed menu swaps the alphas, calls
 * that menu's listener and flips mLeftMenuSelected. A tap on the menu that is already selected
 * does nothing. Measuring fixes the bar height, and each layout pass sizes the divider from that
 * height.
 */
package net.talrabex.android.juyouhui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talrabex.android.juyouhui.R;

/**
 * A custom LinearLayout-based widget behaves like an application's bottom navigation bar.
 * 
 * 
 */
public class BottomBar extends LinearLayout {

	private static final String TAG = BottomBar.class.getSimpleName();

	private static final boolean DEBUG = false;

	private TextView mLeftMenu;

	private View mDivider;

	private TextView mRightMenu;

	private OnMenuClickListener mOnLeftMenuClickListener;

	private OnMenuClickListener mOnRightMenuClickListener;

	/**
	 * Starts true to match the starting look, where the right menu is created dimmed.
	 */
	private boolean mLeftMenuSelected = true;

	private int mBottomBarHeight;

	public BottomBar(Context context) {
		this(context, null);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);

		addLeftMenu();
		addDivider();
		addRightMenu();
	}

	public void setLeftMenuTitle(String title) {
		if (mLeftMenu != null) {
			mLeftMenu.setText(title);
		}
	}

	public void setLeftMenuTitle(int resId) {
		if (mLeftMenu != null) {
			mLeftMenu.setText(resId);
		}
	}

	public void setRightMenuTitle(String title) {
		if (mRightMenu != null) {
			mRightMenu.setText(title);
		}
	}

	public void setRightMenuTitle(int resId) {
		if (mRightMenu != null) {
			mRightMenu.setText(resId);
		}
	}

	public void setOnLeftMenuClickListener(OnMenuClickListener onLeftMenuClickListener) {
		mOnLeftMenuClickListener = onLeftMenuClickListener;
	}

	public void setOnRightMenuClickListener(OnMenuClickListener onRightMenuClickListener) {
		mOnRightMenuClickListener = onRightMenuClickListener;
	}

	public boolean isLeftMenuSelected() {
		return mLeftMenuSelected;
	}

	private void addLeftMenu() {
		mLeftMenu = new TextView(getContext());
		mLeftMenu.setText("left");
		mLeftMenu.setGravity(Gravity.CENTER);
		mLeftMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLeftMenuSelected == false) {
					if (mRightMenu != null) {
						mRightMenu.setAlpha(0.5F);
					}
					mLeftMenu.setAlpha(1.0F);

					// The listener runs before mLeftMenuSelected is set, so isLeftMenuSelected()
					// called inside it still returns false, the old value.
					if (mOnLeftMenuClickListener != null) {
						mOnLeftMenuClickListener.onMenuClick(v);
					}

					mLeftMenuSelected = true;
				}
			}
		});

		// A zero width with weight 1 splits the space left after the 1px divider evenly between
		// the two menus.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1.0F;
		mLeftMenu.setLayoutParams(layoutParams);

		addView(mLeftMenu);
	}

	private void addDivider() {
		mDivider = new View(getContext());
		mDivider.setBackgroundColor(Color.GRAY);

		LayoutParams layoutParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		mDivider.setLayoutParams(layoutParams);

		addView(mDivider);
	}

	private void setDividerHeight(int height) {
		// The equality check stops requestLayout from running on every layout pass; once the
		// divider has its height, later passes leave it alone.
		if (mDivider != null && mDivider.getLayoutParams().height != height - 20) {
			// The divider is 20px shorter than the bar, so a 60px bar gets a 40px divider, centred
			// vertically. It is laid out again once its height changes.
			mDivider.getLayoutParams().height = height - 20;
			mDivider.requestLayout();
		}
	}

	private void addRightMenu() {
		mRightMenu = new TextView(getContext());
		mRightMenu.setText("right");
		mRightMenu.setAlpha(0.5F);
		mRightMenu.setGravity(Gravity.CENTER);
		mRightMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLeftMenuSelected == true) {
					if (mLeftMenu != null) {
						mLeftMenu.setAlpha(0.5F);
					}
					mRightMenu.setAlpha(1.0F);

					// As on the left side, the callback still sees isLeftMenuSelected() return
					// true.
					if (mOnRightMenuClickListener != null) {
						mOnRightMenuClickListener.onMenuClick(v);
					}

					mLeftMenuSelected = false;
				}
			}
		});

		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1.0F;
		mRightMenu.setLayoutParams(layoutParams);

		addView(mRightMenu);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The divider follows the measured height, so it tracks the value chosen in onMeasure
		// rather than the bounds passed in.
		setDividerHeight(getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured here against the incoming spec, before the bar's own height is
		// chosen below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// AT_MOST and UNSPECIFIED height specs both use the bottom_bar_height dimension; only an
		// EXACTLY spec keeps its own size.
		if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
			height = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		} else {
			// EXACTLY
			height = MeasureSpec.getSize(heightMeasureSpec);
		}

		mBottomBarHeight = height;

		// The width comes straight from the spec, whatever its mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBottomBarHeight);
	}

	/**
	 * The callback interface for clients who are interested in the clicking event associated with
	 * the Menu item.
	 * 
	 */
	public interface OnMenuClickListener {
		public abstract void onMenuClick(View menu);
	}
}
