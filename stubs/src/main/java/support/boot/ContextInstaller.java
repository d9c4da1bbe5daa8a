// Stands in for the MultiDex installer the app bundled under the package support.boot (no registry
// serves it there): install hands on to AndroidX MultiDex, which loads the app's secondary dex
// files into its class loader, from Application.attachBaseContext.
package support.boot;

import android.content.Context;

import androidx.multidex.MultiDex;

public final class ContextInstaller {

    private ContextInstaller() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
