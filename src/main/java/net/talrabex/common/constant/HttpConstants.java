/*
 * Lowercase HTTP cache header names: cache-control and expires.
 */
package net.talrabex.common.constant;

public class HttpConstants {
	/**
     * HTTP header缓存处理
     */
    public static final String CACHE_CONTROL = "cache-control";
    public static final String EXPIRES = "expires";
    
}
