// Stand-in for the Miveza composition-guide engine (v1); its native library does not ship, so it
// answers as a device without the library: init fails and no suggestion is made.
package co.miveza.mgcsc.apis;

import android.content.Context;

import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

public class MivezaMGC implements MivezaMGCInterface {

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
