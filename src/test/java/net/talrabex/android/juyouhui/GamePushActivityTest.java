/*
 * Checks the first screen after launch with two domestic cards and one foreign one: only the
 * domestic names are listed, the splash image is hidden, the title bar shows, and the bottom bar's
 * first and third children carry the two tab labels.
 */
package net.talrabex.android.juyouhui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import net.talrabex.android.juyouhui.widget.BottomBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GamePushActivityTest extends AppTestCase {

    @Test
    public void startShowsTheDomesticGamesUnderTheTitleAfterTheSplash() throws Exception {
        writeTable("Card", "[" + cards("D", 0, 2, "") + "," + cards("F", 1, 1, "") + "]");
        start();

        // The F card is not listed, so the first list is the one shown by default.
        assertEquals(Arrays.asList("D1", "D2"), shownNames());
        View splash = mActivity.findViewById(R.id.splash_img);
        assertFalse(splash.isShown());
        assertTrue(mActivity.findViewById(R.id.game_push_title_bar).isShown());
        ViewGroup bottomBar = (BottomBar) mActivity.findViewById(R.id.game_push_bottom_bar);
        assertEquals("国内游戏", ((TextView) bottomBar.getChildAt(0)).getText().toString());
        assertEquals("海外游戏", ((TextView) bottomBar.getChildAt(2)).getText().toString());
    }
}
