/*
 * A title bar layout that draws a one-pixel gray divider along its bottom edge when constructed
 * and builds its left menu, title, subtitle and right menu only when one of their setters is first
 * called. Each setter checks its view for null, builds it if needed, then applies the value, so
 * setters can be called in any order. Building the subtitle also builds the left menu, because the
 * subtitle is positioned to the right of the left menu's container. Menu and title clicks go to
 * listener fields that are read at click time, so listeners may be set before or after the views
 * exist.
 */
package net.talrabex.android.juyouhui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talrabex.android.juyouhui.utility.DensityUtils;
import net.talrabex.android.juyouhui.utility.IDGenerator;

public class TitleBar extends RelativeLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "TitleBar";
    private RelativeLayout mLeftMenuLayout;
    private TextView mLeftMenu;
    private TextView mRightMenu;
    private TextView mTitle;
    private TextView mSubTitle;
    private RelativeLayout mRightMenuLayout;
    private View mDivider;
    /**
     * Time in milliseconds of the last title tap counted as a first tap; it is set to 0 after a
     * double tap so that a third quick tap starts a new pair.
     */
    private long mTime;
    /**
     * The three listener fields may stay null, in which case the matching clicks are ignored.
     */
    private OnMenuClickListener mOnLeftMenuClickListener;
    private OnMenuClickListener mOnRightMenuClickListener;
    private OnTitleDoubleClickListener mOnTitleDoubleClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here; only the divider is created up front.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addDivider();
    }

    /**
     * The null guard keeps repeated calls to one divider; its height is a raw 1 pixel, not dp, and
     * it spans the full width at the bottom.
     */
    private void addDivider() {
        if (mDivider == null) {
            mDivider = new View(getContext());
            mDivider.setBackgroundColor(Color.GRAY);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            mDivider.setLayoutParams(layoutParams);
            addView(mDivider);
        }
    }

    /**
     * The icon is set as the background of the inner 17dp square, so it is scaled to that box and
     * shares it with any menu text.
     */
    public void setLeftMenuIcon(int resId) {
        if (mLeftMenu == null) {
            buildLeftMenu();
        }
        mLeftMenu.setBackgroundResource(resId);
    }

    public void setLeftMenuText(String text) {
        if (mLeftMenu == null) {
            buildLeftMenu();
        }
        mLeftMenu.setText(text);
    }

    /**
     * 单位为：sp
     *
     * @param size 字体大小
     */
    public void setLeftMenuTextSize(float size) {
        if (mLeftMenu == null) {
            buildLeftMenu();
        }
        mLeftMenu.setTextSize(size);
    }

    public void setLeftMenuTextColor(int color) {
        if (mLeftMenu == null) {
            buildLeftMenu();
        }
        mLeftMenu.setTextColor(color);
    }

    /**
     * The style is a Typeface style constant such as Typeface.BOLD; passing null as the family
     * keeps the default typeface and applies only the style.
     */
    public void setLeftMenuStyle(int style) {
        if (mLeftMenu == null) {
            buildLeftMenu();
        }
        mLeftMenu.setTypeface(null, style);
    }

    private void buildLeftMenu() {
        mLeftMenuLayout = new RelativeLayout(getContext());
        // The container gets a generated id because buildSubTitle positions the subtitle with
        // RIGHT_OF against this id.
        mLeftMenuLayout.setId(IDGenerator.generate());
        LayoutParams layoutParams = new LayoutParams(
                DensityUtils.dp2px(getContext(), 48), DensityUtils.dp2px(getContext(), 48));
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        mLeftMenuLayout.setLayoutParams(layoutParams);

        mLeftMenu = new TextView(getContext());
        mLeftMenu.setId(IDGenerator.generate());
        LayoutParams leftMenuParams = new LayoutParams(DensityUtils.dp2px(getContext(), 17), DensityUtils.dp2px(getContext(), 17));
        leftMenuParams.addRule(CENTER_IN_PARENT, TRUE);
        mLeftMenu.setLayoutParams(leftMenuParams);
        // The listener sits on the 48dp container, giving a larger touch area than the 17dp inner
        // view, but the callback receives mLeftMenu rather than the clicked container.
        mLeftMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLeftMenuClickListener != null) {
                    mOnLeftMenuClickListener.onMenuClick(mLeftMenu);
                }
            }
        });

        mLeftMenuLayout.addView(mLeftMenu);
        addView(mLeftMenuLayout);
    }

    public void setSubTitle(String subTitle) {
        if (mSubTitle == null) {
            buildSubTitle();
        }
        mSubTitle.setText(subTitle);
    }

    /**
     * 单位为：sp
     *
     * @param size 字体大小
     */
    public void setSubTitleTextSize(float size) {
        if (mSubTitle == null) {
            buildSubTitle();
        }
        mSubTitle.setTextSize(size);
    }

    public void setSubTitleTextColor(int color) {
        if (mSubTitle == null) {
            buildSubTitle();
        }
        mSubTitle.setTextColor(color);
    }

    public void setSubTitleStyle(int style) {
        if (mSubTitle == null) {
            buildSubTitle();
        }
        mSubTitle.setTypeface(null, style);
    }

    public void setSubTitleVisibility(int visibility) {
        if (mSubTitle == null) {
            buildSubTitle();
        }
        mSubTitle.setVisibility(visibility);
    }

    /**
     * Calling any subtitle setter therefore also adds the left menu container, even if no left
     * menu icon or text is ever set.
     */
    private void buildSubTitle() {
        mSubTitle = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The check is on mLeftMenu but the rule needs mLeftMenuLayout; both are assigned together
        // in buildLeftMenu, so one being non-null implies the other.
        if (mLeftMenu == null) {
            buildLeftMenu();
        }

        layoutParams.addRule(RIGHT_OF, mLeftMenuLayout.getId());
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        mSubTitle.setLayoutParams(layoutParams);
        addView(mSubTitle);
    }

    public void setTitle(String title) {
        if (mTitle == null) {
            buildTitle();
        }
        mTitle.setText(title);
    }

    public void setTitleIcon(int resId) {
        if (mTitle == null) {
            buildTitle();
        }
        mTitle.setBackgroundResource(resId);
    }

    /**
     * 单位为：sp
     *
     * @param size 字体大小
     */
    public void setTitleTextSize(float size) {
        if (mTitle == null) {
            buildTitle();
        }
        mTitle.setTextSize(size);
    }

    public void setTitleTextColor(int color) {
        if (mTitle == null) {
            buildTitle();
        }
        mTitle.setTextColor(color);
    }

    public void setTitleStyle(int style) {
        if (mTitle == null) {
            buildTitle();
        }
        mTitle.setTypeface(null, style);
    }

    private void buildTitle() {
        mTitle = new TextView(getContext());
        // The default size is 22sp; setTitleTextSize overrides it afterwards because the build
        // runs before the setter applies its value.
        mTitle.setTextSize(22.0f);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centered in the whole bar, not between the menus, so long text can overlap
        // them.
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        mTitle.setLayoutParams(layoutParams);
        // 两次点击间隔不超过500毫秒视为双击，回调onTitleDoubleClicked
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: mTime starts at 0, so the first tap at t=1000 gives a difference of 1000
                // (over 500) and records mTime=1000; a tap at 1300 gives 300, fires the listener
                // and resets mTime to 0; a tap at 1400 is again treated as a first tap.
                if (System.currentTimeMillis() - mTime > 500) {
                    mTime = System.currentTimeMillis();
                } else {
                    // Resetting to 0 stops three rapid taps from counting as two double taps.
                    mTime = 0;
                    if (mOnTitleDoubleClickListener != null) {
                        mOnTitleDoubleClickListener.onTitleDoubleClicked(v);
                    }
                }
            }
        });

        addView(mTitle);
    }

    public void setRightMenuIcon(int resId) {
        if (mRightMenu == null) {
            buildRightMenu();
        }

        mRightMenu.setBackgroundResource(resId);
    }

    public void setRightMenuText(String text) {
        if (mRightMenu == null) {
            buildRightMenu();
        }

        mRightMenu.setText(text);
    }

    /**
     * 单位为：sp
     *
     * @param size 字体大小
     */
    public void setRightMenuTextSize(float size) {
        if (mRightMenu == null) {
            buildRightMenu();
        }

        mRightMenu.setTextSize(size);
    }

    public void setRightMenuTextColor(int color) {
        if (mRightMenu == null) {
            buildRightMenu();
        }

        mRightMenu.setTextColor(color);
    }

    public void setRightMenuStyle(int style) {
        if (mRightMenu == null) {
            buildRightMenu();
        }
        mRightMenu.setTypeface(null, style);
    }

    /**
     * Mirrors buildLeftMenu but assigns no ids, since no other view is positioned relative to the
     * right menu.
     */
    private void buildRightMenu() {
        mRightMenuLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(
                DensityUtils.dp2px(getContext(), 48), DensityUtils.dp2px(getContext(), 48));
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        mRightMenuLayout.setLayoutParams(layoutParams);

        mRightMenu = new TextView(getContext());
        LayoutParams rightMenuParams = new LayoutParams(DensityUtils.dp2px(getContext(), 17), DensityUtils.dp2px(getContext(), 17));
        rightMenuParams.addRule(CENTER_IN_PARENT, TRUE);
        mRightMenu.setLayoutParams(rightMenuParams);
        // As on the left, the whole 48dp container is clickable and the listener receives the
        // inner mRightMenu view.
        mRightMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightMenuClickListener != null) {
                    mOnRightMenuClickListener.onMenuClick(mRightMenu);
                }
            }
        });

        mRightMenuLayout.addView(mRightMenu);
        addView(mRightMenuLayout);
    }

    /**
     * Can be called before the left menu exists; the stored listener is used once the menu is
     * built and clicked.
     */
    public void setOnLeftMenuClickListener(OnMenuClickListener onLeftMenuClickListener) {
        mOnLeftMenuClickListener = onLeftMenuClickListener;
    }

    public void setOnRightMenuClickListener(OnMenuClickListener onRightMenuClickListener) {
        mOnRightMenuClickListener = onRightMenuClickListener;
    }

    public void setOnTitleDoubleClickListener(OnTitleDoubleClickListener onTitleDoubleClickListener) {
        mOnTitleDoubleClickListener = onTitleDoubleClickListener;
    }

    /**
     * The view passed is always the inner menu TextView, not the container that received the
     * touch.
     */
    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }

    /**
     * Receives the title TextView on the second of two taps no more than 500 ms apart.
     */
    public interface OnTitleDoubleClickListener {
        void onTitleDoubleClicked(View view);
    }
}
