/*
 * Tests AppUpdate's two entry points, autoUpdate and forceUpdate, under different simulated
 * network types and AppVersion table contents. The network type and the table rows are set through
 * the base class's onNetwork and writeTable. Each outcome is read from the latest toast or the
 * latest alert dialog after the looper has run. The four checks share one AppUpdate and one count
 * of shown toasts, so the final count depends on the earlier steps and their order.
 */
package net.talrabex.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.platform.update.AppUpdate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends AppTestCase {
    /**
     * A single AppVersion row that the test treats as newer than the app, as the dialog title for
     * version 2.0 shows. Removing its target_size entry produces a row with a required field
     * missing.
     */
    private static final String NEWER = "[{\"version_i\": 2, \"version\": \"2.0\", \"update_log\": \"新功能\","
            + " \"target_size\": 1024, \"android_url\": \"http://127.0.0.1/app.apk\"}]";
    private Activity mHost;
    private AppUpdate mUpdate;

    @Before
    public void openHost() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mUpdate = new AppUpdate(mHost, true);
    }

    /** The text of the latest toast after the check. */
    private static String toastAfter(Runnable check) {
        check.run();
        // The looper runs for 100 ms after the check so that work it posts is done before the
        // toast is read. A null result means no toast has been shown at all in this test.
        idleFor(100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void autoUpdateChecksOnWifiOnlyWithItsStatusToastsAndForceUpdateShowsANewerVersion() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        assertNull(toastAfter(mUpdate::autoUpdate));
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // This runs on Wi-Fi before the test has written any AppVersion row.
        assertEquals("当前已是最新版本", toastAfter(mUpdate::autoUpdate));
        writeTable("AppVersion", NEWER.replace("\"target_size\": 1024,", ""));
        // A row without target_size gives a toast about the AppVersion table's required fields.
        assertTrue(toastAfter(mUpdate::autoUpdate).startsWith("请检查你AppVersion表的必填项"));

        onNetwork(ConnectivityManager.TYPE_MOBILE);
        writeTable("AppVersion", NEWER);
        // forceUpdate goes ahead on mobile data, where autoUpdate showed nothing, and opens a
        // dialog whose title carries the row's version string.
        toastAfter(mUpdate::forceUpdate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        // The two toasts are the up-to-date one and the missing-field one, so the forced check
        // adds no toast of its own.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
