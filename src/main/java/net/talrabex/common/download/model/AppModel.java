/*
 * Holds the name and URL of one app to download. The name becomes the file's base name;
 * AppDownloadManager takes the extension from the URL.
 */
package net.talrabex.common.download.model;

/**
 * 待下载的应用.
 */
public class AppModel {

    /** 应用名, 用作下载文件名 */
    private String appName;
    /** 下载地址 */
    private String downloadUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
