/*
 * Exercises the two game lists on the main screen, set up with 25 rows for one list and 3 for the
 * other. Tests switch lists from the bottom bar and page in rows ten at a time when the end is
 * reached. They check that pull-to-refresh keeps as many rows as were shown, and that scroll,
 * title and long-press gestures work. Helpers send the pull as raw touch events, jump the list to
 * its last item and find the title view inside a TitleBar.
 */
package net.talrabex.android.juyouhui;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameListTest extends AppTestCase {

    @Before
    public void startWithManyGames() throws Exception {
        writeTable("Card", "[" + cards("D", 0, 25, "") + "," + cards("F", 1, 3, "") + "]");
        start();
    }

    @Test
    public void bottomBarSwitchesBetweenTheTwoLists() {
        ViewGroup bottomBar = (ViewGroup) mActivity.findViewById(R.id.game_push_bottom_bar);
        // Children 0 and 2 of the bottom bar are the two tabs.
        bottomBar.getChildAt(2).performClick();
        idleFor(500);
        assertEquals(names("F", 1, 3), shownNames());

        bottomBar.getChildAt(0).performClick();
        idleFor(500);
        // Switching back shows only the first page of ten again.
        assertEquals(names("D", 1, 10), shownNames());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextRowsAfterThoseShown() throws Exception {
        assertEquals(names("D", 1, 10), shownNames());
        // Each scroll to the end appends the next ten rows; the third load has only five left, so
        // the list stops at 25.
        scrollToEnd();
        waitUntil(() -> shownNames().size() == 20);
        assertEquals(names("D", 1, 20), shownNames());
        scrollToEnd();
        waitUntil(() -> shownNames().size() == 25);
        assertEquals(names("D", 1, 25), shownNames());
    }

    @Test
    public void pullToRefreshReloadsAsManyRowsAsShownAtLeastTen() throws Exception {
        scrollToEnd();
        waitUntil(() -> shownNames().size() == 20);
        // The list must be at its top for the pull gesture to start a refresh.
        shownList().scrollToPosition(0);
        idleFor(100);
        pullToRefresh();
        // The refresh keeps the 20 rows shown instead of dropping back to the first ten.
        assertEquals(names("D", 1, 20), shownNames());

        // A short list keeps all its rows when a newer one is added.
        ((ViewGroup) mActivity.findViewById(R.id.game_push_bottom_bar)).getChildAt(2).performClick();
        idleFor(500);
        // The added row has a later createdAt, and the assertion expects F0 to head the list; with
        // at least ten rows reloaded, all four fit.
        writeTable("Card", "[" + cards("D", 0, 25, "") + "," + cards("F", 1, 3, "") + ",{\"title\":\"F0\","
                + "\"type\":1,\"createdAt\":\"2026-12-31 10:00:00\",\"titleImage\":\"file:///cover.png\"}]");
        pullToRefresh();
        assertEquals(names("F", 0, 3), shownNames());
    }

    @Test
    public void gesturesHideTheBottomBarScrollToTopAndPulseACover() throws Exception {
        View bottomBar = mActivity.findViewById(R.id.game_push_bottom_bar);
        RecyclerView list = shownList();
        list.scrollBy(0, 300);
        idleFor(1000);
        // Scrolling down by 300 hides the bottom bar, and scrolling back up by 100 shows it again.
        assertEquals(View.GONE, bottomBar.getVisibility());
        list.scrollBy(0, -100);
        idleFor(1000);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        list.scrollToPosition(8);
        idleFor(100);
        View title = titleOf((TitleBar) mActivity.findViewById(R.id.game_push_title_bar));
        title.performClick();
        // Two taps on the title scroll the list back to its top; the three-second idle gives the
        // scroll time to finish.
        title.performClick();
        idleFor(3000);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        View cover = list.getChildAt(0).findViewById(R.id.item_game_cover);
        // A long press pulses the cover: enlarged past 1.05 after half a second, then back to 1
        // after a further 0.6 seconds.
        cover.performLongClick();
        idleFor(500);
        assertTrue(cover.getScaleX() > 1.05f);
        idleFor(600);
        assertEquals(1f, cover.getScaleX(), 0.001f);
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout refresh = shown(R.id.game_list_refresh, SwipeRefreshLayout.class);
        long now = SystemClock.uptimeMillis();
        // Down at y=100, moves in 20-pixel steps to y=1200 with event times advancing, then up;
        // this drag is far longer than the distance needed to trigger a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1200; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Refreshing right after the up event shows the gesture started it; then the test waits
        // for the reload to end.
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing());
    }

    private void scrollToEnd() {
        RecyclerView list = shownList();
        // Jumping to the last position is how the next page gets loaded when one remains.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
    }

    /**
     * The title is the TitleBar's only child without children that is not its divider.
     */
    private static View titleOf(TitleBar titleBar) {
        List<View> leaves = new ArrayList<>();
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            if (!(titleBar.getChildAt(i) instanceof ViewGroup)) {
                leaves.add(titleBar.getChildAt(i));
            }
        }
        // Taking the last leaf passes over any earlier leaf, such as the divider; a TitleBar with
        // no leaf children makes get(-1) throw.
        return leaves.get(leaves.size() - 1);
    }
}
