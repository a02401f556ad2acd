/*
 * Sends the device orientation to the maker as a private setting, only while the engine is
 * CONNECTED or PREVIEWING. The int is boxed into the stored value at construction; execute checks
 * that the maker lists the key, and an unsupported key or a rejected call ends in markDone, with
 * SHUTDOWN recorded when the maker throws.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class SetOrientationRequest extends Request {

    private final MakerPrivateKey key = MakerPrivateKey.DEVICE_ORIENTATION;
    private final Object value;

    SetOrientationRequest(MakerHolder holder, Engine engine, RequestId requestId, int value) {
        super(holder, engine, requestId);
        this.value = value;
    }

    /**
     * Queries the maker's key list on every run, so it follows whichever maker the holder has at
     * that time.
     */
    private boolean isSupported(MakerInterface maker) {
        return maker.getAvailableMakerPrivateKeys().contains(key);
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();

        try {
            if (isSupported(maker)) {
                Log.d("ProfileRequest", "execute key = " + key + " value = " + value);
                maker.setPrivateSetting(key, value);
            } else {
                Log.w("ProfileRequest", key + " is not valid in current maker");
                markDone();
            }
        } catch (InvalidOperationException e) {
            Log.e("ProfileRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            markDone();
        }
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return (state == Engine.State.CONNECTED
                || state == Engine.State.PREVIEWING);
    }
}
