/*
 * Sends a device orientation value to the camera maker as the DEVICE_ORIENTATION private setting.
 * This happens only when the current maker lists that key as available and the engine is CONNECTED
 * or PREVIEWING, in any capture state.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class SetOrientationRequest extends Request {

    private MakerPrivateKey key = MakerPrivateKey.DEVICE_ORIENTATION;
    private Object value;

    SetOrientationRequest(MakerHolder makerHolder, InternalEngine engine, RequestId requestId,
            int orientation) {
        super(makerHolder, engine, requestId);
        // The int is boxed and stored as given, with no range check.
        value = orientation;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        try {
            // A maker without the key cancels the request instead of shutting down, so the engine
            // state is left unchanged.
            if (isKeyAvailable(maker)) {
                Log.d("EmojiRequest", "execute key = " + key + " value = " + value);
                maker.setPrivateSetting(key, value);
            } else {
                Log.w("EmojiRequest", key + " is not valid in current maker");
                cancel();
            }
        } catch (InvalidOperationException ioe) {
            Log.e("EmojiRequest", "InvalidOperationException : " + ioe.getMessage());
            // An invalid-operation error is treated as fatal and sets SHUTDOWN as the request
            // state.
            setState(Engine.State.SHUTDOWN);
            cancel();
        }
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return true;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTED || state == Engine.State.PREVIEWING;
    }

    private boolean isKeyAvailable(MakerInterface maker) {
        // Checked against the maker fetched from the holder in this execute call.
        return maker.getAvailableMakerPrivateKeys().contains(key);
    }
}
