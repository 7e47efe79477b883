/*
 * Throws NullPointerException reporting a missing ad container view.
 */
package com.ralbetec.jalnoren.android.ad.util.exception;

public class ExceptionUtil {

    public static void throwAdContainerViewNull() {
        throw new NullPointerException("adContainerView不能为空");
    }
}
