package com.samsung.android.aremoji.network.downloader.delegation;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.server.MetaData;

import java.util.List;

/**
 * The MetaDataCallbackDelegation class is responsible for sending
 * callback notifications related to metadata retrieval success or failure.
 * It provides methods to handle success and failure events through the
 * MetaDataCallback interface.
 */
public class MetaDataCallbackDelegation {
  /**
   * Sends a failure notification to the provided MetaDataCallback interface.
   * This method is called when an error occurs while loading metadata,
   * allowing the callback interface to handle the failure scenario.
   *
   * @param metaDataCallback The callback interface to notify of the failure
   */
  public void sendFailCallback(MetaDataCallback metaDataCallback) {
    // A null callback is skipped, and a RemoteException is only logged, so a failed delivery never
    // reaches the metadata loader.
    if (metaDataCallback != null) {
      try {
        metaDataCallback.onFailure();
      } catch (RemoteException e) {
        Log.w("MetaDataCallbackDelegation", "sendFailCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a success notification to the provided MetaDataCallback interface
   * with the retrieved metadata.
   * This method is called when metadata is successfully loaded,
   * allowing the callback interface to process the metadata for further use.
   *
   * @param metaDataCallback The callback interface to notify of the success
   * @param metaDataList     A list of MetaData objects representing the retrieved metadata
   */
  public void sendSuccessCallback(MetaDataCallback metaDataCallback, List<MetaData> metaDataList) {
    // The list is passed on as given; a RemoteException during delivery is logged and not retried.
    if (metaDataCallback != null) {
      try {
        metaDataCallback.onSuccess(metaDataList);
      } catch (RemoteException e) {
        Log.w("MetaDataCallbackDelegation", "sendSuccessCallback : RemoteException = " + e);
      }
    }
  }
}
