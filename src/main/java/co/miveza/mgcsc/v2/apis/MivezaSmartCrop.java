/*
 * Holds an optional engine object of type k that poInit builds from a file path and release tears
 * down. In lite mode poInit returns true without building anything, so getEngine stays null unless
 * an earlier full init set it. Creation and teardown share one static lock across all instances.
 */
package co.miveza.mgcsc.v2.apis;

import android.content.Context;

import co.miveza.mgcsc.v2.a_2;
import co.miveza.mgcsc.v2.b.k;
import co.miveza.mgcsc.v2.b_2;

import java.io.File;

public class MivezaSmartCrop {
    private static final Object lock = new Object();
    private k engine;
    private boolean liteEngine;

    public k getEngine() {
        return this.engine;
    }

    public String modelVersion() {
        return a_2.b();
    }

    boolean poInit(Context context, String path, boolean useLite) {
        b_2.a.b(String.format("init SC Version: %s, DB Version: %s, liteEngine: %b", new Object[]{
                sdkVersion(),
                modelVersion(),
                Boolean.valueOf(useLite)
        }), new Object[0]);
        this.liteEngine = useLite;
        if (useLite) {
            return true;
        }
        synchronized (lock) {
            // A repeated full init keeps the existing engine and still returns true, so only
            // release lets it be rebuilt.
            if (this.engine != null) {
                return true;
            }
            try {
                if (new File(path).exists()) {
                    k created = new k();
                    created.a(context, path);
                    this.engine = created;
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public void release() {
        synchronized (lock) {
            if (this.engine != null) {
                this.engine.a();
                this.engine = null;
            }
        }
    }

    public String sdkVersion() {
        return "2.60";
    }
}
