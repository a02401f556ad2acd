package co.miveza.mgcsc.apis;

import android.content.Context;

public class MivezaSDKLoader {

    /**
     * Returns the v2 agent when the v2 library reports a version for libFeature.miveza.so,
     * otherwise the default agent.
     */
    public static MivezaMGCInterface LoadMivezaMGC(Context context) {
        int version = getSOVesion();
        if (version == 2) {
            return new co.miveza.mgcsc.v2.apis.MivezaMGC();
        } else {
            return new MivezaMGC();
        }
    }

    public static int getSOVesion() {
        String mgcVersion = co.miveza.mgcsc.v2.apis.MivezaMGC.GetSOVersion("libFeature.miveza.so");
        // A null version is the only case that yields 1.
        if (mgcVersion != null) {
            return 2;
        }
        return 1;
    }
}
