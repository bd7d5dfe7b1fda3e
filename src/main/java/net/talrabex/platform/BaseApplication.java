/*
 * At startup, this sets up the Bmob file cache under a custom external directory named "Luna" and
 * passes the application to NetWorkUtil. Bmob itself is not initialized in onCreate; a caller does
 * that through initBmob with its own application ID.
 */
package net.talrabex.platform;

import android.app.Application;
import android.content.Context;

import cn.bmob.v3.Bmob;

import com.bmob.BmobConfiguration;
import com.bmob.BmobPro;

import net.talrabex.common.util.NetWorkUtil;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化文件缓存路径
        initConfig(getApplicationContext());
        NetWorkUtil.setContext(this);
    }

    /**
     * 初始化Bmob文件缓存目录
     */
    public static void initConfig(Context context) {
        // 新建一个BmobConfiguration实例
        BmobConfiguration config = new BmobConfiguration.Builder(context)
        // 设置缓存目录
                .customExternalCacheDir("Luna").build();
        BmobPro.getInstance(context).initConfig(config);
    }

    /*
     * 初始化Bmob: 指定你的Bmob Application ID
     * @param applicationID
     */
    public void initBmob(String applicationID) {
        // Never called from onCreate, so it runs only when a caller invokes it.
        Bmob.initialize(this, applicationID);
    }

}
