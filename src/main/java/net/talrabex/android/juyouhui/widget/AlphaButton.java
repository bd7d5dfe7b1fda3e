package net.talrabex.android.juyouhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A simple TextView with alpha touch effect
 * 
 */
public class AlphaButton extends TextView {

	private static final String TAG = "AlphaTextView";

	private static final boolean DEBUG = false;

	private OnTextClickListener mOnTextClickListener;

	public AlphaButton(Context context) {
		super(context);
	}

	public AlphaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
		mOnTextClickListener = onTextClickListener;
	}

	/**
	 * Consumes every touch, so TextView's own handling never runs. Dims to half alpha on press;
	 * any release, even outside the bounds, restores alpha and counts as a click. A cancel restores
	 * alpha without a click.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setAlpha(0.5F);
			break;
		case MotionEvent.ACTION_CANCEL:
			setAlpha(1.0F);
			break;
		case MotionEvent.ACTION_UP:
			setAlpha(1.0F);

			if (mOnTextClickListener != null) {
				mOnTextClickListener.onTextClick(this);
			}
			break;
		}

		return true;
	}

	/**
	 * The callback interface for clients who are interested in the clicking event associated with
	 * the TextView.
	 * 
	 */
	public interface OnTextClickListener {

		public abstract void onTextClick(View textView);
	}
}
