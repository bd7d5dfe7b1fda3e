/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob;

import android.content.Context;

/** Keeps none of its settings; the stand-in has no file cache. */
public class BmobConfiguration {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder customExternalCacheDir(String dir) {
            return this;
        }

        public BmobConfiguration build() {
            return new BmobConfiguration();
        }
    }
}
