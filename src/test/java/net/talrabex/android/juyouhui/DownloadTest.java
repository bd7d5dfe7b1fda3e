/*
 * Checks the game download flow end to end. Setup builds a plain APK and an in-memory zip holding
 * an APK plus an OBB data file, serves both, and records the external downloads folder. Tests
 * either open a game's details pointing at one of those URLs or call AppDownloadManager directly.
 * They then wait for the chooser activity and compare its wrapped install intent and the files
 * written against the served bytes. The third test covers an existing file skipping the fetch, and
 * a failed fetch leaving nothing behind.
 */
package net.talrabex.android.juyouhui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.talrabex.common.download.AppDownloadManager;
import net.talrabex.common.download.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {

    /**
     * Fixed payloads, so each assertion can compare the bytes written to disk with exactly what
     * was served.
     */
    private static final byte[] APK = "an apk".getBytes();
    private static final byte[] OBB = "game data".getBytes();

    private String mServer;
    private File mDownloads;

    @Before
    public void serveAnApkAndAZipWithData() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Try-with-resources closes the zip stream, which writes the central directory before
        // toByteArray reads the buffer.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack.apk"));
            out.write(APK);
            // The entry's folder is package-like, and the second test expects this file to be
            // copied to Android/obb under that same folder.
            out.putNextEntry(new ZipEntry("com.example.pack/main.1.obb"));
            out.write(OBB);
        }
        Map<String, byte[]> files = new HashMap<>();
        files.put("/game.apk", APK);
        files.put("/pack.zip", zip.toByteArray());
        // Only these two paths are put in the map, so /missing.apk in the third test is not among
        // them.
        mServer = serve(files);
        // Expected download folder; every file path asserted below is resolved against it.
        mDownloads = new File(Environment.getExternalStorageDirectory(), "JuYouHui/downloads");
    }

    @Test
    public void downloadIconFetchesTheApkAndOffersToInstallIt() throws Exception {
        openDetailsOfAGameAt(mServer + "/game.apk");
        shown(R.id.game_details_download, View.class).performClick();
        // The toast names D_1, the same base name the downloaded file gets below.
        assertEquals("正在为你下载D_1", ShadowToast.getTextOfLatestToast());

        Intent install = waitForChooser();
        File apk = new File(mDownloads, "D_1.apk");
        // Only the path is compared, so the URI scheme of the install intent is not checked.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aZipIsUnpackedItsDataCopiedUnderObbAndItsApkOffered() throws Exception {
        openDetailsOfAGameAt(mServer + "/pack.zip");
        shown(R.id.game_details_download, View.class).performClick();

        Intent install = waitForChooser();
        // A zip is unpacked into a folder named after the game, and the APK keeps its entry name
        // inside that folder.
        assertEquals(new File(mDownloads, "D_1/pack.apk").getPath(), install.getData().getPath());
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.pack/main.1.obb");
        assertArrayEquals(OBB, Files.readAllBytes(obb.toPath()));
    }

    @Test
    public void aFileAlreadyThereOpensAtOnceAndAFailedDownloadLeavesNothing() throws Exception {
        AppDownloadManager manager = AppDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        mDownloads.mkdirs();
        // Pre-creating Kept.apk means the manager finds the file and offers it at once, even
        // though its URL could not be fetched.
        Files.write(new File(mDownloads, "Kept.apk").toPath(), APK);
        manager.downloadApp(app("Kept", mServer + "/missing.apk"));
        assertEquals("安装文件已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(mDownloads, "Kept.apk").getPath(), waitForChooser().getData().getPath());

        // Lost has no file on disk, so this call does request /missing.apk.
        manager.downloadApp(app("Lost", mServer + "/missing.apk"));
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the final name nor a .tmp partial file may remain after a failure.
        assertFalse(new File(mDownloads, "Lost.apk").exists());
        assertFalse(new File(mDownloads, "Lost.apk.tmp").exists());
        // The Kept chooser was already taken off the queue by waitForChooser, so any activity here
        // would have come from the failed download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void openDetailsOfAGameAt(String url) throws Exception {
        // Writes one card whose downloadURL is the given url, then taps its cover and idles a
        // second for the details to open.
        writeTable("Card", "[" + cards("D ", 0, 1, ",\"images\":[\"" + image("cover", 0xff336699)
                + "\"],\"article\":\"一句。\",\"downloadURL\":\"" + url + "\"") + "]");
        start();
        shown(R.id.item_game_cover, View.class).performClick();
        idleFor(1000);
    }

    /**
     * Builds the smallest model downloadApp is given here: a name, which the file on disk is named
     * after, and a URL.
     */
    private static AppModel app(String name, String url) {
        AppModel model = new AppModel();
        model.setAppName(name);
        model.setDownloadUrl(url);
        return model;
    }

    /**
     * The intent that the chooser started by the download manager offers.
     */
    private static Intent waitForChooser() throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the polled intent; getNextStartedActivity
        // removes what it returns, so polling continues until an activity appears.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // Returns the wrapped target intent rather than the chooser, so callers can check its data
        // path and MIME type.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
