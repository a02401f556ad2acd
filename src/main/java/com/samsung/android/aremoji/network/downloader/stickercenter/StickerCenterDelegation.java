/*
 * Forwards sticker install and delete requests to the sticker center app over a bound service.
 * bind() starts an asynchronous connection to an explicit component. The ServiceConnection stores
 * the remote IStickerCenter proxy when it connects and clears it on disconnect, and the three
 * request methods call that proxy. Callers therefore need bind() first, must wait for the
 * connection before making requests, and pair it with unbind() when done. Results come back
 * through the supplied IStickerCenterCallback, not as return values.
 */
package com.samsung.android.aremoji.network.downloader.stickercenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.stickercenter.IStickerCenter;
import com.samsung.android.stickercenter.IStickerCenterCallback;

public class StickerCenterDelegation {
    private final Context context;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the connection
     * callbacks write it on the main thread.
     */
    private IStickerCenter stickerCenter;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("StickerCenterDelegation", "onServiceConnected");
            stickerCenter = IStickerCenter.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("StickerCenterDelegation", "onServiceDisconnected");
            stickerCenter = null;
        }
    };

    public StickerCenterDelegation(Context context) {
        this.context = context;
    }

    public void bind() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Constants.PACKAGE_NAME_STICKER_CENTER,
                Constants.ACTIVITY_CLASS_NAME_STICKER_CENTER));
        // BIND_AUTO_CREATE starts the service if it is not running; the proxy only arrives later
        // in onServiceConnected.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // Must follow a bind() with this same connection; Android throws IllegalArgumentException
        // when unbinding a connection that is not bound.
        context.unbindService(serviceConnection);
    }

    public void installContent(String name,
                               String localPath,
                               String classification,
                               String stickerId,
                               Uri contentUri,
                               IStickerCenterCallback iStickerCenterCallback) {
        Log.v("StickerCenterDelegation", "installContent - cost : " + name
                + ", type : " + localPath
                + ", title : " + classification
                + ", packageName : " + stickerId
                + ", path : " + contentUri);

        // A RemoteException, raised when the remote process dies or the call fails, is only
        // logged, so the callback may never fire and the caller gets no signal.
        try {
            stickerCenter.installContent(name,
                    localPath,
                    classification,
                    stickerId,
                    contentUri,
                    iStickerCenterCallback);
        } catch (RemoteException e) {
            Log.e("StickerCenterDelegation", "installContent - RemoteException", e);
        }

    }

    public void installContentVer2(String name,
                                   String localPath,
                                   String classification,
                                   String stickerId,
                                   String cpName,
                                   Uri contentUri,
                                   IStickerCenterCallback iStickerCenterCallback) {
        Log.v("StickerCenterDelegation", "installContentVer2 - cost : " + name
                + ", type : " + localPath
                + ", title : " + classification
                + ", packageName : " + stickerId
                + ", cpName : " + cpName
                + ", path : " + contentUri);
        try {
            // Same as installContent, with the extra cpName argument passed through.
            stickerCenter.installContentVer2(name,
                    localPath,
                    classification,
                    stickerId,
                    cpName,
                    contentUri,
                    iStickerCenterCallback);
        } catch (RemoteException e) {
            Log.e("StickerCenterDelegation", "installContentVer2 - RemoteException", e);
        }

    }

    public void deleteContent(String classification, String stickerId, IStickerCenterCallback iStickerCenterCallback) {
        Log.v("StickerCenterDelegation", "deleteContent - type : " + classification + ", packageName : " + stickerId);

        try {
            // Removes the item identified by classification and stickerId; failures are handled as
            // in installContent.
            stickerCenter.deleteContent(classification, stickerId, iStickerCenterCallback);
        } catch (RemoteException e) {
            Log.e("StickerCenterDelegation", "deleteContent - RemoteException", e);
        }

    }
}
