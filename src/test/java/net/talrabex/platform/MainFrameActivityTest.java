/*
 * Tests MainFrameActivity through two subclasses that build their screens with the content view
 * manager's chained setters. HomeActivity sets a title, four pages and four tabs with normal and
 * pressed images. FivePageActivity sets five pages after raising the tab count. The tests tap tabs
 * or move the pager, run the looper so the pager can settle, and then check the current page,
 * where that page sits on screen and which tab shows its pressed image.
 */
package net.talrabex.platform;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.android.juyouhui.R;
import net.talrabex.platform.ui.MainFrameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFrameActivityTest extends AppTestCase {
    /**
     * The three arrays line up index by index: tab i uses NORMAL[i] or PRESSED[i] on the
     * ImageButton with id IMAGES[i].
     */
    private static final int[] NORMAL = {R.mipmap.tab_weixin_normal, R.mipmap.btn_love, R.mipmap.btn_back, R.mipmap.btn_share};
    private static final int[] PRESSED = {R.mipmap.tab_weixin_pressed, R.mipmap.btn_love_selected, R.mipmap.btn_sidebar, R.mipmap.btn_download};
    private static final int[] IMAGES = {R.id.bottom_bar_btn_one, R.id.bottom_bar_btn_two, R.id.bottom_bar_btn_three, R.id.bottom_bar_btn_four};

    /** The README's example. */
    public static class HomeActivity extends MainFrameActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each setter returns the manager so the calls can chain. Four layouts give one page
            // to each of the four tabs.
            getContentViewManager()
                    .addTitleBar()
                    .setTitleBarText("Home")
                    .setCenterContent(new int[]{R.layout.splash, R.layout.fragment_menu,
                            R.layout.fragment_feedback, R.layout.fragment_menu_foreign_tip})
                    .setBottomBarImagesAndTexts(NORMAL, PRESSED, new String[]{"One", "Two", "Three", "Four"});
        }
    }

    /** Five pages: the count is raised after the bar was built with its four tabs. */
    public static class FivePageActivity extends MainFrameActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No tab images are passed here, yet the first tab still shows tab_weixin_normal, as
            // the test below checks.
            getContentViewManager().setTabCount(5);
            getContentViewManager().setCenterContent(new int[]{R.layout.splash, R.layout.fragment_menu,
                    R.layout.fragment_feedback, R.layout.fragment_menu_foreign_tip, R.layout.splash});
        }
    }

    @Test
    public void aPageBeyondTheFourTabsIsReachedBySwiping() {
        FivePageActivity activity = Robolectric.buildActivity(FivePageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_frame_vp_container);
        // Moving to index 4 has to work even though no tab button leads to that page.
        pager.setCurrentItem(4);
        idleFor(1000);
        assertEquals(4, pager.getCurrentItem());
        ImageButton first = activity.findViewById(IMAGES[0]);
        // With page 4 current, no tab button is the current one, so the first keeps its normal
        // image.
        assertEquals(R.mipmap.tab_weixin_normal, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnATabShowsItsPageAndItsPressedImage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets posted work run before any view is read.
        idleFor(100);
        ViewGroup titleBar = activity.findViewById(R.id.main_frame_rl_title_bar);
        // The title text is expected as the title bar's first child.
        assertEquals("Home", ((TextView) titleBar.getChildAt(0)).getText().toString());
        assertEquals("Four", ((TextView) activity.findViewById(R.id.bottom_bar_tv_four)).getText().toString());
        // Page 0 is the splash layout, identified by its splash_img view.
        assertPage(activity, 0, R.id.splash_img);

        tapTab(activity, 3);
        assertPage(activity, 3, R.id.foreign_tips);
        tapTab(activity, 1);
        assertPage(activity, 1, R.id.menu_feedback);
    }

    private static void tapTab(MainFrameActivity activity, int index) {
        ((View) activity.findViewById(IMAGES[index]).getParent()).performClick();
        // A second of looper time lets the pager settle on the new page before anything is
        // checked.
        idleFor(1000);
    }

    /** Page {@code index} is on screen with the view {@code id}; only its tab shows the pressed image. */
    private static void assertPage(MainFrameActivity activity, int index, int id) {
        ViewPager pager = activity.findViewById(R.id.main_frame_vp_container);
        assertEquals(index, pager.getCurrentItem());
        int[] location = new int[2];
        View page = activity.findViewById(id);
        page.getLocationOnScreen(location);
        // Pages kept beside the current one are laid out but sit outside the pager's width, so the
        // check needs the left edge inside the pager as well as isShown.
        assertTrue(page.isShown() && location[0] >= 0 && location[0] < pager.getWidth());
        for (int i = 0; i < IMAGES.length; i++) {
            int image = shadowOf(((ImageButton) activity.findViewById(IMAGES[i])).getDrawable()).getCreatedFromResId();
            // Only the tab at index shows its pressed image. Every other tab must show its normal
            // image.
            assertEquals(i == index ? PRESSED[i] : NORMAL[i], image);
        }
    }
}
