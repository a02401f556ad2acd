/*
 * Applies one maker private setting, a key and value taken from a MakerPrivateSetting at
 * construction, to the holder's maker when the request runs. isStateAllowed accepts only CONNECTED
 * or PREVIEWING, and isCaptureStateAllowed accepts only IDLE or RECORDING. execute first checks
 * that the maker lists the key and then sets it; an unlisted key only cancels, while an
 * InvalidOperationException or IllegalStateException also forces SHUTDOWN.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class SetPrivateSettingRequest extends Request {
    private MakerPrivateKey key;
    private Object value;

    SetPrivateSettingRequest(MakerHolder holder, InternalEngine engine, RequestId id, MakerPrivateSetting setting) {
        super(holder, engine, id);

        // The key and value are copied into fields here, so execute works from these fields and
        // does not keep the setting object.
        key = setting.getKey();
        value = setting.getValue();
    }

    /**
     * Membership test against the keys the current maker reports; a false result makes execute log
     * a warning and cancel without calling setPrivateSetting.
     */
    private boolean isKeyAvailable(MakerInterface maker) {
        return maker.getAvailableMakerPrivateKeys().contains(key);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE || captureState == Engine.CaptureState.RECORDING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTED || state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        try {
            if (isKeyAvailable(maker)) {
                Log.d("EmojiRequest", "execute key = " + key + " value = " + value);
                maker.setPrivateSetting(key, value);
            } else {
                Log.w("EmojiRequest", key + " is not valid in current maker");
                cancel();
            }
        } catch (InvalidOperationException | IllegalStateException e) {
            Log.e("EmojiRequest", "Fail to set private setting request : " + e.getMessage());
            // A failed set is treated as fatal: the state moves to SHUTDOWN before the request is
            // cancelled.
            setState(Engine.State.SHUTDOWN);
            cancel();
        }
    }
}
