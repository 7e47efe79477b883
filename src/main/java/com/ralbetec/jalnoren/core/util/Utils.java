/*
 * Offers checkNotNull, which returns its argument or throws NullPointerException carrying the
 * given message.
 */
package com.ralbetec.jalnoren.core.util;

public class Utils {

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
