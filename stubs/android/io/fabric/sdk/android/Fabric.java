/*
 * Stand-in for Fabric, the loader of the Crashlytics crash-reporting kit, which no registry here
 * serves. It keeps one instance and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
