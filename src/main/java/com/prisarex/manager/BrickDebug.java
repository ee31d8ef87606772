/*
 * Debug switch read by AppCaller; isDebug unconditionally returns true.
 */
package com.prisarex.manager;

public class BrickDebug {

    public static boolean isDebug() {
        return true;
    }
}
