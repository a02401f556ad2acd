package com.samsung.android.aremoji.network.downloader.delegation;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.data.server.MetaData;

/**
 * The DownloadCallbackDelegation class is responsible for sending
 * callback notifications related to the download process.
 * It provides methods to handle various download events such as
 * completion, progress updates, failure notifications, and state changes.
 */
public class DownloadCallbackDelegation {
  /**
   * Sends a completion callback to the provided DownloadCallback interface.
   * This method is called when the download process has successfully completed,
   * allowing the callback interface to handle the completion event.
   *
   * @param downloadCallback The callback interface to notify of the completion
   * @param data             The metadata associated with the completed download
   */
  public void sendCompleteCallback(DownloadCallback downloadCallback, MetaData data) {
    // A null callback is skipped, and a RemoteException is logged and swallowed, so the
    // downloader's own flow continues either way.
    if (downloadCallback != null) {
      try {
        downloadCallback.onCompleted(data);
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendCompleteCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a failure notification to the provided DownloadCallback interface.
   * This method is called when the download process fails, allowing the callback
   * interface to handle the failure.
   *
   * @param downloadCallback The callback interface to notify of the failure
   * @param position         The position of the download item that failed
   */
  public void sendFailCallback(DownloadCallback downloadCallback, int position) {
    // position is a primitive int, so a caller passing an Integer unboxes it before this method
    // runs.
    if (downloadCallback != null) {
      try {
        downloadCallback.onFailure(position);
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendFailCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a notification to the provided DownloadCallback interface
   * when the download process is paused.
   *
   * @param downloadCallback The callback interface to notify of the pause event
   */
  public void sendPauseCallback(DownloadCallback downloadCallback) {
    // A null callback means the pause is not reported to anyone.
    if (downloadCallback != null) {
      try {
        downloadCallback.onPaused();
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendPauseCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a progress update to the provided DownloadCallback interface.
   * This method notifies the callback with the current progress of the download,
   * including the position, progress percentage, bytes read, and total bytes.
   *
   * @param downloadCallback The callback interface to notify of progress
   * @param position         The position of the item being downloaded
   * @param progress         The current progress percentage
   * @param contentLength    The total number of bytes read
   * @param totalBytes       The total size of the content being downloaded
   */
  public void sendProgressCallback(DownloadCallback downloadCallback,
                                   int position,
                                   int progress,
                                   long contentLength,
                                   long totalBytes) {
    // contentLength receives the bytes read so far and totalBytes the full size, in the same order
    // as onProgress(url, progress, read, max).
    if (downloadCallback != null) {
      try {
        downloadCallback.onProgress(position, progress, contentLength, totalBytes);
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendProgressCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a notification to the provided DownloadCallback interface
   * when the download process has started.
   *
   * @param downloadCallback The callback interface to notify of the start event
   */
  public void sendStartCallback(DownloadCallback downloadCallback) {
    // This is sent before the download observables are subscribed, so onStarted comes before any
    // onProgress call.
    if (downloadCallback != null) {
      try {
        downloadCallback.onStarted();
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendStartCallback : RemoteException = " + e);
      }
    }
  }

  /**
   * Sends a notification to the provided DownloadCallback interface
   * when the download process has stopped.
   *
   * @param downloadCallback The callback interface to notify of the stop event
   */
  public void sendStopCallback(DownloadCallback downloadCallback) {
    // A RemoteException here does not undo the stop; the downloader has already cleared its state.
    if (downloadCallback != null) {
      try {
        downloadCallback.onStopped();
      } catch (RemoteException e) {
        Log.w("DownloadCallbackDelegation", "sendStopCallback : RemoteException = " + e);
      }
    }
  }
}
