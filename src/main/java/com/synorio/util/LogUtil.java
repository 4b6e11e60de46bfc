/*
 * Builds a log tag by adding a fixed prefix to the class's simple name, so Protocol gives
 * "Androidpn_Protocol".
 */
package com.synorio.util;

public class LogUtil {

    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }

}
