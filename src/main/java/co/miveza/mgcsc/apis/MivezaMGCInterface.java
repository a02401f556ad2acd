package co.miveza.mgcsc.apis;

import android.content.Context;

import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

/**
 * Main APIs of the `Miveza Movement Guide`
 */
public interface MivezaMGCInterface {

    /**
     * Initialize detection agent
     *
     * @param context The application context
     */
    boolean init(Context context);

    void checkStableToReset();

    /**
     * Overload of processing without the zoom and shutter arguments; the other inputs match the
     * fully documented form below.
     */
    MovementSuggestion processing(byte[] nv21Data, int width, int height, int rotation, boolean isLandscape, ImageParam actionTemplate);

    /**
     * Process nv21 image data
     *
     * @param nv21Data           The image data
     * @param width              The image width
     * @param height             The image height
     * @param rotation           Image rotation
     * @param zoom               Zoom level
     * @param shutter            Shutter flag
     * @param isLandscape        Landscape orientation or not
     * @param actionTemplate    Image action template
     */
    MovementSuggestion processing(byte[] nv21Data, int width, int height, int rotation, int zoom, int shutter, boolean isLandscape, ImageParam actionTemplate);

    /**
     * Release SDK resources
     *
     */
    void release();

    /**
     * Reset SDK resources
     *
     */
    void reset();

    /**
     * Check SDK version
     */
    String sdkVersion();

    /**
     * Enable or disable GPU processing
     */
    void useGPU(boolean use);
}
