/*
 * Applies one key-value private setting, read from a MakerPrivateSetting when the request is
 * built, to the current maker while the engine is CONNECTED or PREVIEWING. An unsupported key is
 * logged and the request marked done without any state change.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class SetPrivateSettingRequest extends Request {

    private final MakerPrivateKey key;
    private final Object value;

    SetPrivateSettingRequest(MakerHolder holder, Engine engine, RequestId requestId, MakerPrivateSetting makerPrivateSetting) {
        super(holder, engine, requestId);
        key = makerPrivateSetting.getKey();
        value = makerPrivateSetting.getValue();
    }

    /**
     * Looked up on every execute against the maker the holder has at that moment.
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
        } catch (InvalidOperationException | IllegalStateException e) {
            Log.e("ProfileRequest", "Fail to set private setting request : " + e.getMessage());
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
