/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.DeleteListener;

/** A file kept in the store's files/ folder; its url is a file:// URL (or a bare file name). */
public class BmobFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mFilename;
    private String mUrl;

    public BmobFile() {
    }

    public BmobFile(String filename, String url) {
        mFilename = filename;
        mUrl = url;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Removes the stored file that the url (else the name) names; 151 when it is not there. */
    public void delete(Context context, DeleteListener listener) {
        String name = mUrl != null ? mUrl : mFilename;
        if (name != null && name.startsWith("file:")) {
            name = Uri.parse(name).getPath();
        }
        try {
            File file = name == null || name.isEmpty()
                    ? null : new File(BmobStore.filesDir(context), new File(name).getName());
            if (file == null || !file.isFile()) {
                BmobStore.post(listener, l -> l.onFailure(151, "file not found"));
            } else if (file.delete()) {
                BmobStore.post(listener, DeleteListener::onSuccess);
            } else {
                BmobStore.post(listener, l -> l.onFailure(9015, "cannot delete " + file));
            }
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onFailure(9015, e.getMessage()));
        }
    }
}
