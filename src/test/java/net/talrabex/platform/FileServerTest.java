/*
 * Tests FileServer against a backend that keeps uploaded files under the files folder of the
 * directory named by the bmob.dir system property. One file is uploaded alone and two in a batch,
 * and the BmobFiles that the listeners report are collected in one list. Each stored copy is read
 * back to confirm its content. The first upload is then deleted by its URL and the second by its
 * BmobFile, and the third is left to show that deletion touches only what it was given.
 */
package net.talrabex.platform;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DeleteListener;

import com.bmob.btp.callback.UploadBatchListener;
import com.bmob.btp.callback.UploadListener;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.platform.file.FileServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileServerTest extends AppTestCase {

    /** A local file holding its own name. */
    private String file(String name) throws Exception {
        // Each file's content is its own name, so reading a stored copy shows which source file it
        // came from.
        File file = mFolder.newFile(name);
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    private static File stored(BmobFile file) {
        // Stored copies are found by the BmobFile's file name, not by the local path, so the test
        // reads what the upload actually stored.
        return new File(System.getProperty("bmob.dir"), "files/" + file.getFilename());
    }

    @Test
    public void uploadsOneFileAndABatchThenDeletesByUrlAndByBmobFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<BmobFile> uploaded = new ArrayList<>();
        // Both push calls must return true. The uploaded BmobFiles come back only through the
        // listeners' onSuccess.
        assertTrue(FileServer.pushFile(context, file("one.txt"), new UploadListener() {
            public void onSuccess(String fileName, String url, BmobFile file) { uploaded.add(file); }
            public void onProgress(int progress) { }
            public void onError(int statusCode, String errorMsg) { }
        }));
        assertTrue(FileServer.pushFiles(context, new ArrayList<>(Arrays.asList(file("two.txt"), file("three.png"))),
                new UploadBatchListener() {
                    public void onSuccess(boolean isFinish, String[] names, String[] urls, BmobFile[] files) {
                        // Every onSuccess call adds its files, so if the batch were reported more
                        // than once, the check for exactly three texts would fail.
                        uploaded.addAll(Arrays.asList(files));
                    }
                    public void onProgress(int curIndex, int curPercent, int total, int totalPercent) { }
                    public void onError(int statusCode, String errorMsg) { }
                }));
        // 100 ms of looper time lets the upload listeners run before the stored files are read.
        idleFor(100);
        List<String> texts = new ArrayList<>();
        for (BmobFile file : uploaded) {
            texts.add(new String(Files.readAllBytes(stored(file).toPath())));
        }
        // The expected order is the single upload first, then the batch in the order its list was
        // given.
        assertEquals(Arrays.asList("one.txt", "two.txt", "three.png"), texts);

        List<String> deleted = new ArrayList<>();
        DeleteListener listener = new DeleteListener() {
            public void onSuccess() { deleted.add("deleted"); }
            public void onFailure(int code, String msg) { deleted.add(msg); }
        };
        // The two deletes share one listener, which records "deleted" on success or the failure
        // message, so a failure shows up in the list comparison.
        FileServer.deleteFile(context, uploaded.get(0).getUrl(), listener);
        FileServer.deleteFile(context, uploaded.get(1), listener);
        idleFor(100);
        assertEquals(Arrays.asList("deleted", "deleted"), deleted);
        // Only the third upload, which was never deleted, still has its stored copy.
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(stored(uploaded.get(0)).exists(), stored(uploaded.get(1)).exists(), stored(uploaded.get(2)).exists()));
    }
}
