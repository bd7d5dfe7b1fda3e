package net.talrabex.android.juyouhui.application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import net.talrabex.android.juyouhui.R;
import net.talrabex.common.download.AppDownloadManager;
import net.talrabex.platform.BaseApplication;

/**
 * Starts Bmob with the app's id and Fresco, which every SimpleDraweeView needs before a layout
 * holding one is inflated.
 */
public class GamePushApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initBmob(getString(R.string.bmob_app_id));
        // Buffer memory keeps the image pipeline in Java, so images decode on any thread.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    public AppDownloadManager getAppDownloadManager() {
        return AppDownloadManager.getInstance(this);
    }
}
