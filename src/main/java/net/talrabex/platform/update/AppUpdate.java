/*
 * Wraps the Bmob update agent. The constructor records the app version, limits updates to Wi-Fi
 * and installs listeners. After that, autoUpdate or forceUpdate starts a check using the same
 * stored context. When tipsUpdate is true, check results are shown to the user as toasts.
 */
package net.talrabex.platform.update;

import android.content.Context;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import net.talrabex.common.util.ToastUtils;

/**
 * Bmob
 * 新版本更新提示
 */
public class AppUpdate {

    /**
     * Kept from the constructor so that later update calls and toasts all use one context.
     */
    private Context mContext = null;

    public AppUpdate(Context context, boolean tipsUpdate) {
        this.mContext = context;
        // 初始化当前应用版本号
        BmobUpdateAgent.initAppVersion(mContext);
        // 是否只在wifi下更新
        BmobUpdateAgent.setUpdateOnlyWifi(true);
        // Without tipsUpdate, no result listener is set here, so check outcomes produce no toast.
        if(tipsUpdate){
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    // Status 0 shows nothing, and codes other than 0 to 4 and -1 also fall through
                    // silently.
                    if(updateStatus == 0) {
                        // 有新版本时不弹出提示
                    }else if (updateStatus == 1) {
                        ToastUtils.show(mContext, "当前已是最新版本");
                    }else if (updateStatus == 2) {
                        ToastUtils.show(mContext, "请检查你AppVersion表的必填项，" +
                                "1、target_size（文件大小）是否填写；2、path或者android_url两者必填其中一项。");
                    }else if (updateStatus == 3) {
                        ToastUtils.show(mContext, "该版本已被忽略更新");
                    }else if (updateStatus == 4) {
                        ToastUtils.show(mContext, "该版本更新出错");
                    }else if (updateStatus == -1) {
                        ToastUtils.show(mContext, "版本更新超时");
                    }
                }
            });
        }
        // 点击各个按钮的回调接口，目前不做处理
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // There is only a default branch, so every button status is ignored.
                switch (status) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 程序自动更新，非手动强制更新
     */
    public void autoUpdate(){
        BmobUpdateAgent.update(mContext);
    }

    /**
     * 程序强制更新
     */
    public void forceUpdate(){
        // Unlike autoUpdate, this calls the agent's forceUpdate with the stored context.
        BmobUpdateAgent.forceUpdate(mContext);
    }
}
