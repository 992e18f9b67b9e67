/*
 * Null-safe emptiness checks: null and "" count as empty, and a string of spaces does not.
 */
package com.zenvavan.tellstory.utils;

/**
 * 字符串判空（null 也算空）
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
