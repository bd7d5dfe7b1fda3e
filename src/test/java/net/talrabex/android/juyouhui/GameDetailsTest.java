/*
 * Drives the game details gallery. Setup writes one card with three solid-colour images and a
 * five-sentence article, starts the app, taps the cover and keeps the gallery view. Tests page
 * through the pager, checking the introduction text and the drawn page dots. They also leave the
 * details by back key and title-bar icon, open the full-screen gallery, and tear the activity down
 * with the details open. The love and share icons are exercised as well.
 */
package net.talrabex.android.juyouhui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talrabex.android.juyouhui.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameDetailsTest extends AppTestCase {

    private View mDetails;

    @Before
    public void openTheDetailsOfAGameWithThreeImages() throws Exception {
        // Three images give three pages; distinct colours keep the pages apart.
        String images = String.format(",\"images\":[\"%s\",\"%s\",\"%s\"]",
                image("red", Color.RED), image("green", Color.GREEN), image("blue", Color.BLUE));
        // The article mixes full-width and ASCII punctuation, including an ASCII "!" followed by a
        // space; the assertions expect two sentences per page, with that one shown as a full-width
        // "！" and no space.
        writeTable("Card", "[" + cards("D", 0, 1, images
                + ",\"article\":\"第一句。第二句！第三句。第四句! 第五句。\"") + "]");
        start();
        shown(R.id.item_game_cover, View.class).performClick();
        idleFor(1000);
        mDetails = shown(R.id.game_details_gallery, View.class);
    }

    @Test
    public void detailsShowOnePagePerImageWithItsPartOfTheIntroduction() throws Exception {
        assertEquals("D1", text(R.id.game_details_name));
        ViewPager pager = shown(R.id.game_details_view_pager, ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Five sentences at two per page give pages of two, two and one.
        assertEquals("第一句。第二句！", text(R.id.game_details_introduction));
        // The dots are read back from the drawn bitmap, so "o.." means three dots with the first
        // one white.
        assertEquals("o..", dots());
        // Each page's image, once loaded, is blurred into the page's background.
        waitUntil(() -> shown(R.id.cover_gallery_blurry_layout, View.class).getBackground() != null);

        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第三句。第四句！", text(R.id.game_details_introduction));
        assertEquals(".o.", dots());
        swipeLeft(pager);
        assertEquals("第五句。", text(R.id.game_details_introduction));

        // Back closes the details, and the list is expected to show again.
        mActivity.onBackPressed();
        idleFor(1000);
        assertNull(shown(R.id.game_details_gallery, View.class));
        assertTrue(shownList().isShown());
    }

    @Test
    public void titleBarBackIconReturnsToTheList() {
        // The details title bar's left icon acts as back.
        leftMenuOf(R.id.game_details_title_bar).performClick();
        idleFor(1000);
        assertNull(shown(R.id.game_details_gallery, View.class));

        // The next back press goes to the layer now on top: the side menu.
        leftMenuOf(R.id.game_push_title_bar).performClick();
        idleFor(1000);
        assertNotNull(shown(R.id.menu_feedback, View.class));
        mActivity.onBackPressed();
        idleFor(1000);
        assertNull(shown(R.id.menu_feedback, View.class));
    }

    @Test
    public void anActivityLeftWithTheDetailsOpenSavesItsStateAndEnds() {
        // As when the screen turns: the gallery leaves its window after the state is saved.
        mController.pause().saveInstanceState(new Bundle()).stop().destroy();
        // Passing means none of the lifecycle steps threw while the gallery was attached.
        assertTrue(mActivity.isDestroyed());
    }

    @Test
    public void aTappedImageOpensTheFullGalleryThereUntilBack() {
        ViewPager pager = shown(R.id.game_details_view_pager, ViewPager.class);
        // Moving to page 1 first lets the test check that the full gallery opens at the same
        // index.
        swipeLeft(pager);
        shown(R.id.cover_gallery_image, View.class).performClick();
        idleFor(1000);

        ViewPager full = shown(R.id.full_gallery_view_pager, ViewPager.class);
        assertEquals(3, full.getAdapter().getCount());
        assertEquals(1, full.getCurrentItem());
        View page = full.getChildAt(0);
        // Pages in the full gallery hide the blurred background layer that detail pages fill in.
        assertEquals(View.GONE, page.findViewById(R.id.cover_gallery_blurry_layout).getVisibility());

        mActivity.onBackPressed();
        idleFor(1000);
        assertNull(shown(R.id.full_gallery_view_pager, View.class));
        assertNotNull(shown(R.id.game_details_gallery, View.class));
    }

    @Test
    public void loveIconPlaysItsAnimationOnce() {
        TitleBar titleBar = shown(R.id.game_details_title_bar, TitleBar.class);
        // The love menu is taken as the title bar's last child, and its first child is the icon
        // that scales.
        ViewGroup loveMenu = (ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1);
        View love = loveMenu.getChildAt(0);
        loveMenu.performClick();
        idleFor(500);
        // Half a second in, the icon is expected to be scaled beyond 1.2.
        assertTrue(love.getScaleX() > 1.2f);
        idleFor(3000);
        assertEquals(1f, love.getScaleX(), 0.001f);

        // A second tap does not scale it again: at the same delay the scale is still 1.
        loveMenu.performClick();
        idleFor(500);
        assertEquals(1f, love.getScaleX(), 0.001f);
    }

    @Test
    public void shareIconSendsAShareIntent() {
        shown(R.id.game_details_share, View.class).performClick();
        // Only the action is checked; the extras and type of the share intent are not.
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
    }

    /**
     * The page dots as drawn, left to right: "o" for the white one, "." for the others.
     */
    private String dots() {
        // Scans the pointer's centre row for transparent-to-opaque steps, each taken as a dot's
        // left edge, and samples the colour four pixels further right.
        View pointer = shown(R.id.game_details_view_pager_pointer, View.class);
        Bitmap bitmap = Bitmap.createBitmap(pointer.getWidth(), pointer.getHeight(), Bitmap.Config.ARGB_8888);
        pointer.draw(new Canvas(bitmap));
        StringBuilder dots = new StringBuilder();
        // Only this row is scanned, so each dot must cross the pointer's vertical middle to be
        // counted.
        int y = pointer.getHeight() / 2;
        for (int x = 1; x < bitmap.getWidth(); x++) {
            if (Color.alpha(bitmap.getPixel(x - 1, y)) == 0 && Color.alpha(bitmap.getPixel(x, y)) != 0) {
                // The offset skips a dot's antialiased rim, where the colour is not pure white;
                // the clamp keeps the sample in bounds. Example: a dot starting at x=10 is sampled
                // at x=14.
                int middle = Math.min(x + 4, bitmap.getWidth() - 1);
                dots.append(bitmap.getPixel(middle, y) == Color.WHITE ? "o" : ".");
            }
        }
        return dots.toString();
    }

    private String text(int id) {
        // Throws NullPointerException when the view is not shown, since shown returns null then.
        return shown(id, TextView.class).getText().toString();
    }
}
