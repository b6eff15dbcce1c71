/*
 * Static checks on strings and lists.
 */
package com.cn.belnotix.baselib.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isNotBlank(String str) {
        return str != null && !"".equals(str.trim());
    }

    /**
     * Null or unparsable input is caught and yields false. For example, "0.5" is true, and "0" and
     * "-3" are false.
     */
    public static boolean isPositiveNumber(String str) {
        boolean result = false;
        try {
            double d = Double.parseDouble(str);
            result = d > 0;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() != 0;
    }

    //验证手机号
    public static boolean isPhoneNumber(String phone) {
        // Matches exactly 11 digits whose first two are 13, 14, 15, 17 or 18, for example
        // 13812345678. A null phone throws from matcher.
        String regex = "^(((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
