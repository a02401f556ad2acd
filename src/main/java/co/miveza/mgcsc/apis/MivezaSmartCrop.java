/*
 * Holds one crop handle per instance, built from a library file path and dropped on release. A
 * single static lock guards both steps, so creation and release never overlap, even across
 * instances.
 */
package co.miveza.mgcsc.apis;

import android.content.Context;

import co.miveza.mgcsc.v2.b.k;

import java.io.File;

public class MivezaSmartCrop {
    private static final Object LOCK = new Object();

    private k sdk;

    public k getSdk() {
        return sdk;
    }

    /**
     * Returns true at once when a handle exists. Returns false when the path names no file or
     * setup throws, leaving sdk null so a later call can retry.
     */
    boolean poInit(Context context, String su) {
        synchronized (LOCK) {
            if (sdk != null) {
                return true;
            }

            try {
                File soFile = new File(su);
                if (!soFile.exists()) {
                    return false;
                }

                k created = new k();
                created.a(context, su);
                // Assigned only after setup finishes without throwing, so a failed setup never
                // leaves a half-made handle reachable.
                sdk = created;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public void release() {
        synchronized (LOCK) {
            if (sdk != null) {
                sdk.a();
                sdk = null;
            }
        }
    }
}
