/*
 * Builds a custom AlertDialog entirely in code: a white RelativeLayout holding a bold title, a
 * content text below it, and a row of two weighted buttons below that. Every view is created in
 * the constructor, so the setters only change views that already exist. Both buttons and the
 * divider start hidden. setPositiveButton and setNegativeButton reveal them and store listeners
 * that the button callbacks look up at click time, so a listener set after showing still applies.
 */
package net.talrabex.android.juyouhui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.utility.IDGenerator;

public class SimpleDialog {

	private static final String TAG = SimpleDialog.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	/**
	 * Created once in initDialog and never replaced; setCancelable relies on it being non-null.
	 */
	private AlertDialog mAlertDialog;

	private AlphaButton mPositiveButton;
	/**
	 * Read when the button is tapped, not when it is set up, so it can be replaced at any time;
	 * null means taps do nothing.
	 */
	private View.OnClickListener mPositiveButtonClickListener;
	private AlphaButton mNegativeButton;
	private View.OnClickListener mNegativeButtonClickListener;

	private TextView mTitle;
	private TextView mContent;
	private View mDivider;

	/**
	 * Makes the positive button visible with the given text; until this is called the button stays
	 * GONE.
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener onClickListener) {
		if (mPositiveButton != null) {
			mPositiveButton.setText(text);
			mPositiveButton.setVisibility(View.VISIBLE);
			mPositiveButtonClickListener = onClickListener;
		}
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener onClickListener) {
		// Also reveals the divider, so the separating line appears only when a second button is
		// shown.
		if (mNegativeButton != null && mDivider != null) {
			mNegativeButton.setText(text);
			mDivider.setVisibility(View.VISIBLE);
			mNegativeButton.setVisibility(View.VISIBLE);
			mNegativeButtonClickListener = onClickListener;
		}
	}

	public SimpleDialog(Context context) {
		initDialog(context);
	}

	public void show() {
		// Checking isShowing makes repeated show or hide calls harmless.
		if (mAlertDialog != null && !mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
	}

	public void hide() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			// Dismisses rather than hides the dialog.
			mAlertDialog.dismiss();
		}
	}

	public void setCancelable(boolean cancelable) {
		mAlertDialog.setCancelable(cancelable);
	}

	private void initDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(createDialogView(context));
		mAlertDialog = builder.create();
	}

	private View createDialogView(Context context) {

		// Order matters: the content is placed BELOW the title's id and the button row BELOW the
		// content's id, so each view must exist before the next one is built.
		RelativeLayout dialogContainer = new RelativeLayout(context);
		dialogContainer.setBackgroundColor(Color.WHITE);

		createDialogTitle(dialogContainer);
		createDialogContent(dialogContainer);
		createButtons(dialogContainer);

		return dialogContainer;
	}

	private void createDialogTitle(ViewGroup container) {

		Context context = container.getContext();
		Resources resources = context.getResources();

		mTitle = new TextView(context);
		// RelativeLayout rules such as BELOW refer to views by id, so each positioned view gets a
		// generated one.
		mTitle.setId(IDGenerator.generate());
		// The pixel dimension is converted with px2sp because setTextSize takes scaled-pixel
		// units.
		mTitle.setTextSize(px2sp(resources, R.dimen.text_size_medium));
		mTitle.setTextColor(resources.getColor(R.color.dialog_title));
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText("This is title! This is title!");
		// Adds the spacing dimension as extra pixels between lines, with the multiplier left at 1.
		mTitle.setLineSpacing(resources.getDimensionPixelSize(R.dimen.text_line_spacing), 1.0f);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int titleMargin = resources.getDimensionPixelOffset(R.dimen.dialog_title_margin);
		titleLayoutParams.setMargins(titleMargin, titleMargin, titleMargin, titleMargin);
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(mTitle, titleLayoutParams);
	}

	private void createDialogContent(ViewGroup container) {

		Context context = container.getContext();
		Resources resources = context.getResources();

		mContent = new TextView(context);
		mContent.setId(IDGenerator.generate());
		mContent.setGravity(Gravity.CENTER_VERTICAL);
		mContent.setTextSize(px2sp(resources, R.dimen.text_size_small));
		mContent.setTextColor(resources.getColor(R.color.dialog_content));
		mContent.setText("This is content!");
		mContent.setLineSpacing(resources.getDimensionPixelSize(R.dimen.text_line_spacing), 1.0f);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int contentMargin = resources.getDimensionPixelSize(R.dimen.dialog_content_margin);
		int contentMarginBottom = resources.getDimensionPixelSize(R.dimen.dialog_content_margin_bottom);
		// No top margin, since the title's own bottom margin already separates the two.
		contentLayoutParams.setMargins(contentMargin, 0, contentMargin, contentMarginBottom);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayoutParams.addRule(RelativeLayout.BELOW, mTitle.getId());
		container.addView(mContent, contentLayoutParams);
	}

	private void createButtons(ViewGroup container) {

		Context context = container.getContext();
		Resources resources = context.getResources();

		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setBackgroundColor(resources.getColor(R.color.dialog_button_layout));
		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The row spans the full width under the content, with its own background behind both
		// buttons.
		containerLayoutParams.addRule(RelativeLayout.BELOW, mContent.getId());
		container.addView(buttonContainer, containerLayoutParams);

		// Children are added left to right: positive button, divider, negative button.
		createPositiveButton(buttonContainer);
		createDivider(buttonContainer);
		createNegativeButton(buttonContainer);
	}

	private void createPositiveButton(ViewGroup buttonContainer) {

		Context context = buttonContainer.getContext();
		Resources resources = context.getResources();

		mPositiveButton = new AlphaButton(context);
		mPositiveButton.setVisibility(View.GONE);
		mPositiveButton.setText("OK");
		mPositiveButton.setGravity(Gravity.CENTER);
		int positiveButtonPadding = resources.getDimensionPixelSize(R.dimen.dialog_button_padding);
		mPositiveButton.setPadding(positiveButtonPadding, positiveButtonPadding, positiveButtonPadding,
				positiveButtonPadding);
		mPositiveButton.setOnTextClickListener(new AlphaButton.OnTextClickListener() {

			@Override
			public void onTextClick(View view) {
				if (mPositiveButtonClickListener != null) {
					mPositiveButtonClickListener.onClick(view);
				}
			}
		});
		// Width 0 with weight 1 makes the buttons share the row equally; a GONE button takes no
		// space, so a single visible button fills the row.
		LinearLayout.LayoutParams positiveButtonLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		positiveButtonLayoutParams.weight = 1.0f;
		buttonContainer.addView(mPositiveButton, positiveButtonLayoutParams);
	}

	private void createDivider(ViewGroup buttonContainer) {

		Context context = buttonContainer.getContext();

		mDivider = new View(context);
		mDivider.setVisibility(View.GONE);
		mDivider.setBackgroundColor(Color.GRAY);
		// One pixel wide and as tall as the row.
		LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(1,
				LayoutParams.MATCH_PARENT);
		buttonContainer.addView(mDivider, dividerLayoutParams);
	}

	private void createNegativeButton(ViewGroup buttonContainer) {

		Context context = buttonContainer.getContext();
		Resources resources = context.getResources();

		mNegativeButton = new AlphaButton(context);
		mNegativeButton.setVisibility(View.GONE);
		mNegativeButton.setText("CANCEL");
		mNegativeButton.setGravity(Gravity.CENTER);
		int negativeButtonPadding = resources.getDimensionPixelSize(R.dimen.dialog_button_padding);
		mNegativeButton.setPadding(negativeButtonPadding, negativeButtonPadding, negativeButtonPadding,
				negativeButtonPadding);
		mNegativeButton.setOnTextClickListener(new AlphaButton.OnTextClickListener() {

			@Override
			public void onTextClick(View view) {
				if (mNegativeButtonClickListener != null) {
					mNegativeButtonClickListener.onClick(view);
				}
			}
		});
		LinearLayout.LayoutParams negativeButtonLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		negativeButtonLayoutParams.weight = 1.0f;
		buttonContainer.addView(mNegativeButton, negativeButtonLayoutParams);
	}

	/**
	 * Divides the resource's pixel size by the screen density and rounds; for example, 48 px at
	 * density 3.0 gives 16, which setTextSize then treats as 16 sp.
	 */
	private int px2sp(Resources resources, int dimenResId) {

		float density = resources.getDisplayMetrics().density;
		return Math.round(resources.getDimensionPixelSize(dimenResId) / density);
	}
}
