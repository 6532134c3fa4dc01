// Stand-in for LitePal's org.litepal.LitePal (the LitePal ORM is not served by a registry):
// only initialize(Context), which hands the application context to the stand-in ORM.
package org.litepal;

import android.content.Context;

import org.litepal.tablemanager.Connector;

public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        Connector.reset();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return context;
    }
}
