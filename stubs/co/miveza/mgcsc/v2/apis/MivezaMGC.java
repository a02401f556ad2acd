// Stand-in for the Miveza composition-guide engine (v2); its native library does not ship, so it
// answers as a device without the library: init fails and no suggestion is made.
package co.miveza.mgcsc.v2.apis;

import android.content.Context;

import co.miveza.mgcsc.apis.MivezaMGCInterface;
import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

public class MivezaMGC implements MivezaMGCInterface {

    /** The version of the named SDK library, or null when the library is not on this device. */
    public static String GetSOVersion(String libraryName) {
        return null;
    }

    @Override
    public boolean init(Context context) {
        return false;
    }

    @Override
    public void checkStableToReset() {
    }

    @Override
    public MovementSuggestion processing(byte[] nv21Data, int width, int height, int rotation, boolean isLandscape,
            ImageParam actionTemplate) {
        return new MovementSuggestion();
    }

    @Override
    public MovementSuggestion processing(byte[] nv21Data, int width, int height, int rotation, int zoom, int shutter,
            boolean isLandscape, ImageParam actionTemplate) {
        return new MovementSuggestion();
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    @Override
    public String sdkVersion() {
        return "unavailable";
    }

    @Override
    public void useGPU(boolean use) {
    }
}
