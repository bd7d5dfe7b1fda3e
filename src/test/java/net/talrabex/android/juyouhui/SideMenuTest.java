/*
 * Covers the side menu opened from the main title bar's left icon. Tests open and close it, send
 * feedback, visit the tips page and its download links, check for updates and clear the cache.
 * Setup starts the app with one card and keeps the menu icon. openMenu clicks that icon and
 * asserts the feedback entry appeared, which later steps rely on. Results are read from toasts,
 * dialogs, shown views and the table files the app writes.
 */
package net.talrabex.android.juyouhui;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SideMenuTest extends AppTestCase {

    private View mMenuIcon;

    @Before
    public void startTheApp() throws Exception {
        writeTable("Card", "[" + cards("D", 0, 1, "") + "]");
        start();
        mMenuIcon = leftMenuOf(R.id.game_push_title_bar);
    }

    @Test
    public void sidebarIconOpensAndClosesTheMenuAndBackClosesIt() {
        openMenu();
        // The icon's first child rotates to 90 degrees while the menu is open and back to 0 when
        // it closes.
        assertEquals(90f, ((ViewGroup) mMenuIcon).getChildAt(0).getRotation(), 0.01f);
        mMenuIcon.performClick();
        idleFor(500);
        assertNull(shown(R.id.menu_feedback, View.class));
        assertEquals(0f, ((ViewGroup) mMenuIcon).getChildAt(0).getRotation(), 0.01f);

        openMenu();
        mActivity.onBackPressed();
        idleFor(500);
        assertNull(shown(R.id.menu_feedback, View.class));
    }

    @Test
    public void feedbackSavesTheSentTextAndRefusesABlankOne() throws Exception {
        openMenu();
        tap(shown(R.id.menu_feedback, View.class));
        // Text of spaces only counts as blank.
        shown(R.id.feedback_content, EditText.class).setText("   ");
        tap(shown(R.id.feedback_send, View.class));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused send writes no Feedback table file at all.
        assertFalse(table("Feedback").exists());

        shown(R.id.feedback_content, EditText.class).setText("很好玩");
        tap(shown(R.id.feedback_send, View.class));
        assertEquals("反馈成功，谢谢你的意见", ShadowToast.getTextOfLatestToast());
        // The saved table is a JSON array of rows, and the first row's content is the sent text.
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(table("Feedback").toPath()), StandardCharsets.UTF_8));
        assertEquals("很好玩", rows.getJSONObject(0).getString("content"));

        // Both back and the feedback title bar's left icon close the feedback page and return to
        // the menu.
        mActivity.onBackPressed();
        idleFor(500);
        assertNull(shown(R.id.feedback_content, View.class));
        tap(shown(R.id.menu_feedback, View.class));
        leftMenuOf(R.id.feedback_title_bar).performClick();
        idleFor(500);
        assertNull(shown(R.id.feedback_content, View.class));
    }

    @Test
    public void tipsShowTheirTextAndDownloadALinkedApp() throws Exception {
        // The exact path the second link is expected to request; the server map below logs every
        // key it is asked for.
        String path = "/M02/56/E8/oYYBAFXmcoWAJ9_IAK72POLMuoo634.apk";
        List<Object> requested = new CopyOnWriteArrayList<>();
        // Overriding get makes the server answer every path with the same bytes and record each
        // lookup; the copy-on-write list lets the test thread poll while requests add to it.
        String server = serve(new HashMap<String, byte[]>() {
            @Override
            public byte[] get(Object key) {
                requested.add(key);
                return "vpn".getBytes();
            }
        });
        openMenu();
        tap(shown(R.id.menu_foreign_tips, View.class));
        assertTrue(shown(R.id.foreign_tips, TextView.class).getText().toString().startsWith("国内游戏提示"));
        ViewGroup links = shown(R.id.download_layout, ViewGroup.class);
        // Three children in the links layout, of which the second is tapped below.
        assertEquals(3, links.getChildCount());

        // The link's host is reached through a proxy on this machine, never the host itself.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is whatever follows the last colon of the server's base URL.
        System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
        try {
            links.getChildAt(1).performClick();
            assertEquals("正在为你下载Atrill Vpn", ShadowToast.getTextOfLatestToast());
            waitUntil(() -> requested.contains(path));
        } finally {
            // Cleared in finally so the proxy settings do not carry into other tests in the same
            // JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        leftMenuOf(R.id.menu_tips_title_bar).performClick();
        idleFor(500);
        assertNull(shown(R.id.foreign_tips, View.class));
    }

    @Test
    public void checkUpdateToastsTheStatusOfTheAppVersionTable() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        openMenu();
        // Written after the menu opens and before the tap, so the check reads this row with
        // version number 2.
        writeTable("AppVersion", "[{\"version_i\":2,\"version\":\"2.0\",\"target_size\":10,"
                + "\"android_url\":\"http://127.0.0.1/a.apk\",\"update_log\":\"新关卡\"}]");
        tap(shown(R.id.menu_check_update, View.class));
        assertEquals("版本检测中...", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void clearCacheDeletesTheDownloadsFolder() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), "JuYouHui/downloads");
        downloads.mkdirs();
        // A file inside ensures the folder is removed along with its contents, not only when it is
        // empty.
        Files.write(new File(downloads, "old.apk").toPath(), "old".getBytes());
        openMenu();
        tap(shown(R.id.menu_clear_cache, View.class));
        assertEquals("已删除安装文件", ShadowToast.getTextOfLatestToast());
        assertFalse(downloads.exists());
    }

    private void openMenu() {
        mMenuIcon.performClick();
        idleFor(500);
        // Asserting the menu is open gives every later step a known starting state.
        assertNotNull(shown(R.id.menu_feedback, View.class));
    }
}
