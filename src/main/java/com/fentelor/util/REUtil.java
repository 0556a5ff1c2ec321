/*
 * Checks a phone number with a whole-string regular expression; a null argument throws.
 */
package com.fentelor.util;

public class REUtil {

    /**
     * 大陆手机号：1开头，第二位3到9，共11位数字
     */
    public static boolean isMobileNum(String mobile) {
        return mobile.matches("^1[3-9]\\d{9}$");
    }
}
