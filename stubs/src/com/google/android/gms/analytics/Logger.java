/*
 * Stand-in for Google Analytics' logger (not served by the registries here).
 */
package com.google.android.gms.analytics;

public final class Logger {

    public void setLogLevel(int level) {
    }
}
