/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.UploadBatchListener;
import com.bmob.btp.callback.UploadListener;

/**
 * "Uploads" copy files into the store's files/ folder under new names (keeping the extension)
 * and report those names, file:// URLs and BmobFiles. A missing file reports -1.
 */
public class BmobProFile {
    private static BmobProFile sInstance;

    private final Context mContext;

    private BmobProFile(Context context) {
        mContext = context;
    }

    public static synchronized BmobProFile getInstance(Context context) {
        if (sInstance == null) {
            Context app = context == null ? null : context.getApplicationContext();
            sInstance = new BmobProFile(app != null ? app : context);
        }
        return sInstance;
    }

    public void upload(String path, UploadListener listener) {
        if (!isFile(path)) {
            BmobStore.post(listener, l -> l.onError(-1, "file not found: " + path));
            return;
        }
        try {
            BmobFile file = copy(path);
            BmobStore.post(listener, l -> l.onSuccess(file.getFilename(), file.getUrl(), file));
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onError(-1, e.getMessage()));
        }
    }

    /** Reports onProgress(n, 100, total, n * 100 / total) after file n (from 1), then onSuccess. */
    public void uploadBatch(String[] paths, UploadBatchListener listener) {
        if (paths == null) {
            BmobStore.post(listener, l -> l.onError(-1, "no files"));
            return;
        }
        for (String path : paths) {
            if (!isFile(path)) {
                BmobStore.post(listener, l -> l.onError(-1, "file not found: " + path));
                return;
            }
        }
        int total = paths.length;
        String[] names = new String[total];
        String[] urls = new String[total];
        BmobFile[] files = new BmobFile[total];
        try {
            for (int i = 0; i < total; i++) {
                files[i] = copy(paths[i]);
                names[i] = files[i].getFilename();
                urls[i] = files[i].getUrl();
                int done = i + 1;
                BmobStore.post(listener, l -> l.onProgress(done, 100, total, done * 100 / total));
            }
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onError(-1, e.getMessage()));
            return;
        }
        BmobStore.post(listener, l -> l.onSuccess(true, names, urls, files));
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** Copies the file into the store under a new unique name with the same extension. */
    private BmobFile copy(String path) throws IOException {
        File source = new File(path);
        int dot = source.getName().lastIndexOf('.');
        String extension = dot > 0 ? source.getName().substring(dot) : "";
        File target;
        synchronized (BmobStore.LOCK) {
            File dir = BmobStore.filesDir(mContext);
            do {
                target = new File(dir, BmobStore.newId() + extension);
            } while (target.exists());
            Files.copy(source.toPath(), target.toPath());
        }
        return new BmobFile(target.getName(), "file://" + target.getAbsolutePath());
    }
}
