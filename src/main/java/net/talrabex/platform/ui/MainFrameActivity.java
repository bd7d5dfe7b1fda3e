/*
 * Builds the main screen in code: a vertical layout with a ViewPager filling the height above a
 * bottom bar of tabs, plus an optional title bar on top. ContentViewManager makes the pager and
 * bar in its constructor; onCreate then calls getContentView, which looks up each tab's views by
 * id and wires clicks, and callers add pages and change the bar later through
 * getContentViewManager. Clicking a tab moves the pager, and a page change resets the tab images
 * to normal before showing the selected tab's pressed image. The setters return the same manager
 * so they can be chained.
 */
package net.talrabex.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.platform.R;
import net.talrabex.platform.utils.DensityUtil;

public class MainFrameActivity extends FragmentActivity {
    private ContentViewManager mContentViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager has to exist before setContentView, and getContentView runs the view lookup,
        // so setters that touch tab views, such as setBottomBarImagesAndTexts, only work after
        // this line.
        mContentViewManager = ContentViewManager.newInstance(this, getSupportFragmentManager());
        setContentView(mContentViewManager.getContentView());
    }

    /**
     * Callers reach the manager here after onCreate to add pages, a title bar or custom tab
     * images.
     */
    public ContentViewManager getContentViewManager(){
        return mContentViewManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_frame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The bottom bar is built in the constructor with DEFAULT_TAB_COUNT (4) tabs. Every id, image
     * and text array holds exactly four entries, so the bar can't be built with more. The loops
     * over the tabs' buttons and texts stop at the tabs built.
     */
    protected static class ContentViewManager{
        private static final int DEFAULT_TAB_COUNT = 4;
        /**
         * Drives the loops over the tabs and the array length the setters demand.
         */
        private int mTabCount = DEFAULT_TAB_COUNT;
        private boolean mTabCountChanged = false;
        /**
         * Chooses whether page changes and resets draw the images stored by
         * setBottomBarImagesAndTexts or the default arrays.
         */
        private boolean mChangeImageAndText;
        /**
         * These ids must match those getDefaultBottomBar gives the tabs, since initViews finds the
         * views by them.
         */
        private int[] mTabResIds = {R.id.bottom_bar_ll_tab_one, R.id.bottom_bar_ll_tab_two,
                R.id.bottom_bar_ll_tab_three, R.id.bottom_bar_ll_tab_four};
        private int[] mIBResIds = {R.id.bottom_bar_btn_one, R.id.bottom_bar_btn_two,
                R.id.bottom_bar_btn_three, R.id.bottom_bar_btn_four};
        private int[] mBottomTextResIds = {R.id.bottom_bar_tv_one, R.id.bottom_bar_tv_two,
                R.id.bottom_bar_tv_three, R.id.bottom_bar_tv_four};
        private final int[] DEFAULT_IB_NORMAL_IMAGES = {R.mipmap.tab_weixin_normal, R.mipmap.tab_find_frd_normal,
                R.mipmap.tab_address_normal, R.mipmap.tab_settings_normal};
        private final int[] DEFAULT_IB_PRESSED_IMAGES = {R.mipmap.tab_weixin_pressed, R.mipmap.tab_find_frd_pressed,
                R.mipmap.tab_address_pressed, R.mipmap.tab_settings_pressed};
        private final String[] DEFAULT_TV_TEXTS = {"微信", "朋友", "通讯录", "设置"};
        /**
         * Hold the caller's images from setBottomBarImagesAndTexts; they are read only once
         * mChangeImageAndText is true.
         */
        private int[] mNewIBNormalImages;
        private int[] mNewIBPressedImages;

        private Context mContext;
        private LinearLayout mContentView;
        private View mTitleBar;
        private View mBottomBar;
        private ViewPager mViewPager;
        private FragmentPagerAdapter mFragmentPagerAdapter;
        private FragmentManager mFragmentManager;
        /**
         * Backing list of the adapter; setCenterContent appends to it, so each call adds mTabCount
         * more pages. With four tabs, two calls give eight pages, and pages 4 to 7 have no tab and
         * show no pressed image.
         */
        private List<Fragment> mFragments = new ArrayList<Fragment>();
        private LinearLayout[] mTabs;
        private ImageButton[] mImageButtons;
        private TextView[] mBottomTexts;
        private TextView mTitleText;

        /**
         * Returned by the chainable setters.
         */
        private ContentViewManager mInstance = this;

        public static ContentViewManager newInstance(Context context, FragmentManager fm){
            return new ContentViewManager(context, fm);
        }

        /**
         * Only reached through newInstance; the whole frame is built here so getContentView has
         * something to return.
         */
        private ContentViewManager(Context context, FragmentManager fm){
            mContext = context;
            mFragmentManager = fm;
            generateDefaultFrame();
        }

        /**
         * The pager is added before the bar so it sits above it, and its zero height with weight 1
         * makes it take whatever height the bar leaves; a title bar is later inserted at index 0.
         */
        private void generateDefaultFrame(){
            initViewPager();
            mBottomBar = getDefaultBottomBar();

            mContentView = new LinearLayout(mContext);
            mContentView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mContentView.setLayoutParams(contentViewLP);

            mContentView.addView(mViewPager);
            mContentView.addView(mBottomBar);
        }

        private View getContentView(){
            // Each call repeats the lookups, replaces the view arrays and sets tab 0 to its
            // pressed default image again.
            initViews();
            return mContentView;
        }

        /**
         * Changes only the count used by later checks and loops; the bar already built keeps its
         * tabs, and the loops over buttons stop at the arrays built in initViews.
         */
        public void setTabCount(int tabCount){
            mTabCount = tabCount;
            mTabCountChanged = true;
        }

        public ContentViewManager addTitleBar(){
            // Each call builds a new title bar and inserts it at the top; the field then holds
            // only the newest one, which is the only one removeTitleBar can take out.
            mTitleBar = getDefaultTitleBar();
            if(mContentView != null)
                mContentView.addView(mTitleBar, 0);
            return mInstance;
        }

        public ContentViewManager removeTitleBar(){
            // The field keeps pointing at the removed bar, so setTitleBarText still passes its
            // check and sets the text of a view no longer shown.
            if(mContentView != null)
                mContentView.removeView(mTitleBar);
            return mInstance;
        }

        public ContentViewManager setTitleBarText(String text){
            // The check is on the bar; the text view is created together with it in
            // getDefaultTitleBar.
            if(mTitleBar == null)
                throw new NullPointerException("Please call addTitleBar() first!");
            if(mTitleText != null)
                mTitleText.setText(text);
            return mInstance;
        }

        public ContentViewManager setCenterContent(int[] resIds){
            if(resIds == null)
                throw new IllegalArgumentException("resIds can not be null");
            // The count has to match the tabs exactly: with four tabs, an array of three ids
            // throws here before any page is added.
            if(mTabCount != resIds.length)
                throw new IllegalArgumentException("the count of resIds must be " + mTabCount);

            for (int i=0; i<mTabCount; i++){
                mFragments.add(LayoutFragment.newInstance(resIds[i]));
            }
            // Tells the pager the list grew so the new pages appear.
            mFragmentPagerAdapter.notifyDataSetChanged();

            return mInstance;
        }

        public ContentViewManager setCenterContent(View[] views){
            if(mTabCount != views.length)
                throw new IllegalArgumentException("the count of views must be " + mTabCount);

            for (int i=0; i<mTabCount; i++){
                // Each view is wrapped in a ViewFragment that shows that same view instance.
                mFragments.add(ViewFragment.newInstance(views[i]));
            }
            mFragmentPagerAdapter.notifyDataSetChanged();

            return mInstance;
        }

        public ContentViewManager setBottomBarImagesAndTexts(int[] normalImageResIds, int[] pressedImageResIds, String[] texts){
            // Null or empty arrays are rejected first, then arrays whose length differs from
            // mTabCount, so a call that passes has one entry per tab in each array.
            if(normalImageResIds == null || normalImageResIds.length == 0
                    || pressedImageResIds == null || pressedImageResIds.length == 0
                    || texts == null || texts.length == 0)
                throw new IllegalArgumentException("normalImageResIds, pressedImageResIds and texts can not be null！");

            if(normalImageResIds.length != mTabCount
                    || pressedImageResIds.length != mTabCount
                    || texts.length != mTabCount)
                throw new IllegalArgumentException("the count of normalImageResIds,  pressedImageResIds or texts must be " + mTabCount);

            // mImageButtons is filled by initViews, so this method must run after getContentView.
            if(normalImageResIds != null){
                for (int i=0; i<mTabCount && i<mImageButtons.length; i++){
                    mImageButtons[i].setImageResource(normalImageResIds[i]);
                }
            }

            // Tab 0 is shown pressed whatever page is current, matching the start state set in
            // initViews.
            mImageButtons[0].setImageResource(pressedImageResIds[0]);

            if(mBottomTexts != null){
                for (int i=0; i<mTabCount && i<mBottomTexts.length; i++)
                    mBottomTexts[i].setText(texts[i]);
            }

            // Storing the arrays makes later page changes and resets use the new images instead of
            // the defaults; the texts are applied now and not stored.
            mChangeImageAndText = true;
            mNewIBNormalImages = normalImageResIds;
            mNewIBPressedImages = pressedImageResIds;
            return mInstance;
        }

        private View getDefaultTitleBar(){
            // mTitleText is assigned in this method, so setTitleBarText always reaches the newest
            // title bar's text.
            RelativeLayout titleBar = new RelativeLayout(mContext);
            titleBar.setId(R.id.main_frame_rl_title_bar);
            titleBar.setBackgroundColor(Color.parseColor("#233445"));
            RelativeLayout.LayoutParams titleBarLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 48.f));
            titleBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleBar.setLayoutParams(titleBarLP);

            mTitleText = new TextView(mContext);
            mTitleText.setText("Title");
            mTitleText.setTextColor(Color.WHITE);
            mTitleText.setTextSize(20);
            mTitleText.setTypeface(null, Typeface.BOLD);
            RelativeLayout.LayoutParams titleTextLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleTextLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitleText.setLayoutParams(titleTextLP);
            titleBar.addView(mTitleText);
            return titleBar;
        }

        private View getDefaultBottomBar(){
            LinearLayout bottomBar = new LinearLayout(mContext);
            bottomBar.setId(R.id.main_frame_ll_bottom_bar);
            bottomBar.setBackgroundColor(Color.parseColor("#233445"));
            LinearLayout.LayoutParams bottomBarLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 50.f));
            bottomBar.setLayoutParams(bottomBarLP);

            int[] layoutIds = {R.id.bottom_bar_ll_tab_one, R.id.bottom_bar_ll_tab_two,
                    R.id.bottom_bar_ll_tab_three, R.id.bottom_bar_ll_tab_four};
            int[] imageButtonIds = {R.id.bottom_bar_btn_one, R.id.bottom_bar_btn_two,
                    R.id.bottom_bar_btn_three, R.id.bottom_bar_btn_four};
            int[] textViewIds = {R.id.bottom_bar_tv_one, R.id.bottom_bar_tv_two,
                    R.id.bottom_bar_tv_three, R.id.bottom_bar_tv_four};

            // Each tab takes index i of the default images and texts, so the bar starts with the
            // default look even if custom images are set later.
            for (int i=0; i<mTabCount; i++){
                View oneTab = generateOneTab(layoutIds[i], imageButtonIds[i],
                        DEFAULT_IB_NORMAL_IMAGES[i], DEFAULT_TV_TEXTS[i], textViewIds[i]);
                bottomBar.addView(oneTab);
            }

            return bottomBar;
        }

        private View generateOneTab(int layoutId, int imageButtonId,
                                    int imageResId, String bottomBarText, int textViewId){
            LinearLayout tab = new LinearLayout(mContext);
            tab.setId(layoutId);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            // Zero width with weight 1 gives every tab an equal share of the bar's width.
            LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tab.setLayoutParams(tabLP);

            ImageButton imageButton = new ImageButton(mContext);
            imageButton.setId(imageButtonId);
            imageButton.setBackgroundColor(Color.parseColor("#233445"));
            // The button isn't clickable, so touches on it pass to the tab layout, whose listener
            // set in initViews moves the pager.
            imageButton.setClickable(false);
            imageButton.setImageResource(imageResId);
            ViewGroup.LayoutParams imageButtonLP = new ViewGroup.LayoutParams(
                    DensityUtil.dip2px(mContext, 30.f),
                    DensityUtil.dip2px(mContext, 25.f));
            imageButton.setLayoutParams(imageButtonLP);
            tab.addView(imageButton);

            TextView textView = new TextView(mContext);
            textView.setId(textViewId);
            textView.setText(bottomBarText);
            textView.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams textViewLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewLP);
            tab.addView(textView);

            return tab;
        }

        private void initViewPager(){
            mViewPager = new ViewPager(mContext);
            mViewPager.setId(R.id.main_frame_vp_container);
            LinearLayout.LayoutParams viewPagerLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1
            );
            mViewPager.setLayoutParams(viewPagerLP);

            mFragmentPagerAdapter = new FragmentPagerAdapter(mFragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // The adapter reads mFragments at call time, so pages appended by
                    // setCenterContent show up after notifyDataSetChanged.
                    return mFragments.get(position);
                }

                @Override
                public int getCount() {
                    return mFragments.size();
                }
            };
            mViewPager.setAdapter(mFragmentPagerAdapter);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every tab goes back to its normal image first, so only the selected tab
                    // looks pressed: selecting page 2 sets tabs 0, 1 and 3 to normal and tab 2 to
                    // its pressed image.
                    recoverTabImage();

                    if(mChangeImageAndText){
                        // The cases cover positions 0 to 3 only; any other page leaves every tab
                        // normal.
                        switch (position){
                            case 0:
                                mImageButtons[0].setImageResource(mNewIBPressedImages[0]);
                                break;
                            case 1:
                                mImageButtons[1].setImageResource(mNewIBPressedImages[1]);
                                break;
                            case 2:
                                mImageButtons[2].setImageResource(mNewIBPressedImages[2]);
                                break;
                            case 3:
                                mImageButtons[3].setImageResource(mNewIBPressedImages[3]);
                                break;
                        }
                    }else{
                        switch (position){
                            case 0:
                                mImageButtons[0].setImageResource(DEFAULT_IB_PRESSED_IMAGES[0]);
                                break;
                            case 1:
                                mImageButtons[1].setImageResource(DEFAULT_IB_PRESSED_IMAGES[1]);
                                break;
                            case 2:
                                mImageButtons[2].setImageResource(DEFAULT_IB_PRESSED_IMAGES[2]);
                                break;
                            case 3:
                                mImageButtons[3].setImageResource(DEFAULT_IB_PRESSED_IMAGES[3]);
                                break;
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        private void recoverTabImage(){
            if(mChangeImageAndText){
                // Both bounds are checked, so a tab count raised after initViews can't index past
                // the buttons found there.
                for (int i=0; i<mTabCount && i<mImageButtons.length; i++){
                    mImageButtons[i].setImageResource(mNewIBNormalImages[i]);
                }
            }else {
                for (int i=0; i<mTabCount && i<mImageButtons.length; i++){
                    mImageButtons[i].setImageResource(DEFAULT_IB_NORMAL_IMAGES[i]);
                }
            }
        }

        private void initViews(){
            mTabs = new LinearLayout[mTabCount];

            for (int i=0; i<mTabCount; i++){
                // A final copy of the index is needed for the listener; each tab then selects its
                // own page when clicked.
                final int tmpI = i;
                // The lookups rely on getDefaultBottomBar having given the tabs these ids.
                mTabs[i] = (LinearLayout) mBottomBar.findViewById(mTabResIds[i]);
                mTabs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(tmpI);
                    }
                });
            }

            mImageButtons = new ImageButton[mTabCount];
            for (int i=0; i<mTabCount; i++){
                mImageButtons[i] = (ImageButton) mBottomBar.findViewById(mIBResIds[i]);
            }
            // The pager starts on page 0 without a selection callback, so the first tab is marked
            // pressed here.
            mImageButtons[0].setImageResource(DEFAULT_IB_PRESSED_IMAGES[0]);

            mBottomTexts = new TextView[mTabCount];
            for (int i=0; i<mTabCount; i++){
                mBottomTexts[i] = (TextView) mBottomBar.findViewById(mBottomTextResIds[i]);
            }
        }
    }
}
