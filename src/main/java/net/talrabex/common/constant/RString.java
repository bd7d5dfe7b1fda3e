/*
 * Chinese prompt strings shown around downloading, choosing an opener, and existing install files.
 */
package net.talrabex.common.constant;

/**
 * 提示文字常量
 */
public class RString {
    public final static String DOWNLOAD_OPEN = "正在为你下载";
    public final static String DOWNLOAD_OPEN_TYPE = "选择打开方式";
    public final static String FILE_EXIST = "安装文件已经存在";
}
