package support.boot;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the app's secondary dex files into its class loader, from Application.attachBaseContext.
 */
public final class ContextInstaller {

    private ContextInstaller() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
