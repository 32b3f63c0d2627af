/*
 * Tests whether a whole message matches a regex compiled on each call; a null or empty pattern
 * matches anything.
 */
package com.fentenix.openid.channel.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则匹配工具类
 */
public class PatternMatcher {

    public static boolean matches(String pattern, String msg) {
        if (TextUtils.isEmpty(pattern))
            return true;
        return Pattern.compile(pattern).matcher(msg).matches();
    }
}
