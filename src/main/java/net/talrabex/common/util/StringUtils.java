/*
 * Checks for null, or for a string that String.trim() reduces to empty.
 */
package net.talrabex.common.util;

/**
 * 字符串工具.
 */
public class StringUtils {

    /**
     * @return 为null、空串或只含空白字符时返回true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
