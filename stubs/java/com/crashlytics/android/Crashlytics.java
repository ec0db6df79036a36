// Stand-in for the crash-reporting kit: an empty kit object handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
