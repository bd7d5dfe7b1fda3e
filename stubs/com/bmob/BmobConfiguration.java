/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob;

import android.content.Context;

/** Only carries its settings; the stand-in keeps no file cache. */
public class BmobConfiguration {
    private final Context mContext;
    private final String mExternalCacheDir;

    private BmobConfiguration(Builder builder) {
        mContext = builder.mContext;
        mExternalCacheDir = builder.mExternalCacheDir;
    }

    public static class Builder {
        private final Context mContext;
        private String mExternalCacheDir;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder customExternalCacheDir(String dir) {
            mExternalCacheDir = dir;
            return this;
        }

        public BmobConfiguration build() {
            return new BmobConfiguration(this);
        }
    }
}
