// Stand-in for the Vitamio player library: its native-library check. The stand-in plays through
// Android's own MediaPlayer, so there are no native libraries to unpack.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /**
     * Always true here, whereas the library returns false and opens its own setup screen until it
     * has unpacked its native libraries.
     */
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
