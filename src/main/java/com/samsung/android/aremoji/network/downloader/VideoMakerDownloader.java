package com.samsung.android.aremoji.network.downloader;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.aremoji.network.downloader.loader.VideoMakerMetaDataLoader;
import com.samsung.android.aremoji.network.downloader.response.ProgressListener;
import com.samsung.android.aremoji.network.downloader.retrofit.RetrofitHelper;
import com.samsung.android.aremoji.network.downloader.service.VideoMakerService;
import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.aremoji.network.downloader.util.Util;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * VideoMakerDownloader is a class responsible for downloading and managing video maker content.
 * It provides methods to download, delete, pause, and stop video downloads.
 * It maintains the state of downloads and sends callbacks on various download events.
 */
public class VideoMakerDownloader extends Downloader {
  /**
   * Every map is keyed by content id; states is the only one that clearDownloadState leaves in
   * place, so the last state stays readable after a download ends.
   */
  private final HashMap<String, DownloadCallback> callbacks = new HashMap<>();
  private final HashMap<String, Integer> positions = new HashMap<>();
  private final HashMap<String, Disposable> disposables = new HashMap<>();
  private final HashMap<String, BackendState> states = new HashMap<>();
  private final HashMap<String, File> thumbnailFiles = new HashMap<>();
  private final HashMap<String, File> contentFiles = new HashMap<>();

  private VideoMakerMetaDataLoader metaDataLoader;
  /**
   * Only linkRetrofitService sets this, so it must be called before startDownload builds the
   * download observables.
   */
  private VideoMakerService videoMakerService;

  /**
   * Constructs a new VideoMakerDownloader instance.
   *
   * @param context the context passed to the base downloader and the metadata loader
   */
  public VideoMakerDownloader(Context context) {
    super(context, BackendType.VIDEO_MAKER);

    createMetaDataLoader();
  }

  private void createMetaDataLoader() {
    metaDataLoader = new VideoMakerMetaDataLoader(context, videoMakerService, metaDataCallbackDelegation);
  }

  /**
   * Resets the metadata for a specific content ID.
   * This method clears paths and reset flags for the specified content.
   *
   * @param contentId the unique identifier of the content to be reset
   */
  private void resetMetaData(String contentId) {
    // Only paths and the two flags are cleared; isPreload and contentVersion keep their values.
    metaDataLoader.getMetaDataByContentId(contentId).thumbnailPath = null;
    metaDataLoader.getMetaDataByContentId(contentId).contentFolderPath = null;
    metaDataLoader.getMetaDataByContentId(contentId).isLatest = false;
    metaDataLoader.getMetaDataByContentId(contentId).isDownloaded = false;
  }

  /**
   * Updates the metadata after a successful download.
   * This method sets paths to the downloaded thumbnail and content folder
   * and updates download-related flags.
   *
   * @param contentId the unique identifier of the downloaded content
   */
  private void updateMetaDataAfterDownload(String contentId) {
    // getFilesDir() and getFileStreamPath("video_maker") name the same directory, so for id "abc"
    // this is <files>/video_maker/abc, the folder that makeDownloadDirectories created.
    String path = this.context.getFilesDir() + "/video_maker/" + contentId;

    // Any exception thrown here is caught in onDownloadCompleted and reported as a failure instead
    // of a completion.
    metaDataLoader.getMetaDataByContentId(contentId).thumbnailPath = Util.searchFiles(path + "/thumbnail").blockingFirst().getPath();
    metaDataLoader.getMetaDataByContentId(contentId).contentFolderPath = path + "/content";
    metaDataLoader.getMetaDataByContentId(contentId).isLatest = true;
    metaDataLoader.getMetaDataByContentId(contentId).isDownloaded = true;
    metaDataLoader.getMetaDataByContentId(contentId).isPreload = false;
    // The installed version becomes the latest advertised one, in step with isLatest being set to
    // true.
    metaDataLoader.getMetaDataByContentId(contentId).contentVersion = metaDataLoader.getMetaDataByContentId(contentId).latestContentVersion;
  }

  /**
   * Deletes the content directory for a specific content ID.
   * This method removes the directory from the file system where the content resides.
   *
   * @param contentId the unique identifier of the content directory to be deleted
   */
  private void deleteContentDirectory(String contentId) {
    String dir = context.getFileStreamPath(Constants.VIDEO_MAKER_FOLDER).getPath() + "/" + contentId;
    Util.deleteDirectory(dir);
  }

  /**
   * Deletes the previous data for a specific content ID.
   * This method is called to ensure that stale data does not interfere with new downloads.
   *
   * @param contentId the unique identifier of the content whose previous data is to be deleted
   */
  private void deletePreviousData(String contentId) {
    Log.i("VideoMakerDownloader", "deletePreviousData : " + contentId);

    // Removes the same directory as deleteContentDirectory; it also logs because it runs when an
    // old download is being replaced.
    String dir = context.getFileStreamPath(Constants.VIDEO_MAKER_FOLDER).getPath() + "/" + contentId;
    Util.deleteDirectory(dir);
  }

  /**
   * Subscribes to the download process for a specific content ID.
   * This method initiates the download of the content and handles callbacks for completion and error.
   *
   * @param contentId the unique identifier of the content to be downloaded
   * @param callback  the callback to handle download events
   */
  private void subscribeDownload(String contentId, DownloadCallback callback) {
    // Both the thumbnail and the content observables feed the same handlers, and the returned
    // handle is stored under the id so that pauseDownload and stopDownload can reach it.
    disposables.put(contentId,
        Observable.merge(thumbnailDownloadObservable(contentId), contentDownloadObservable(contentId))
            .subscribe(file -> unzipDownloadedContent(contentId, file),
                e -> handleDownloadError(contentId, callback, e),
                () -> handleDownloadComplete(contentId, callback)));
  }

  /**
   * Returns an observable for downloading the content associated with a specific content ID.
   * This method prepares the request and handles the response to download the file.
   *
   * @param contentId the unique identifier of the content to be downloaded
   * @return an observable emitting the downloaded file
   */
  private Observable<File> contentDownloadObservable(String contentId) {
    // The header map is built from the file chosen by initFilePaths, so that must run before this
    // observable is created.
    return videoMakerService.downloadResponseForContent(
            getHttpHeaderMap(contentFiles.get(contentId)),
            metaDataLoader.getMetaDataByContentId(contentId).contentUrl)
        .subscribeOn(Schedulers.io())
        .map(response -> downloadContentFile(contentId, response))
        .observeOn(Schedulers.io());
  }

  /**
   * Returns an observable for downloading the thumbnail associated with a specific content ID.
   * This method prepares the request and handles the response to download the thumbnail file.
   *
   * @param contentId the unique identifier of the content for which the thumbnail is to be downloaded
   * @return an observable emitting the downloaded thumbnail file
   */
  private Observable<File> thumbnailDownloadObservable(String contentId) {
    // Same as the content request, but it uses the thumbnail file and thumbnailUrl.
    return videoMakerService.downloadResponseForContent(
            getHttpHeaderMap(thumbnailFiles.get(contentId)),
            metaDataLoader.getMetaDataByContentId(contentId).thumbnailUrl)
        .subscribeOn(Schedulers.io())
        .map(response -> downloadThumbnailFile(contentId, response))
        .observeOn(Schedulers.io());
  }

  /**
   * Processes the downloaded content by unzipping it if applicable.
   * This method checks if the downloaded file is a zip file and extracts its contents.
   *
   * @param contentId the unique identifier of the downloaded content
   * @param file      the downloaded file to be processed
   */
  private void unzipDownloadedContent(String contentId, File file) {
    // Only the archive is extracted; the thumbnail png and a null file pass through unchanged.
    if (file != null && file.getPath().contains(Constants.VIDEO_MAKER_CONTENT_ZIP_NAME)) {
      // The target is relative, "video_maker/<id>/content", which matches the contentFolderPath
      // set after a successful download.
      unzip(contentId,
          file,
          "video_maker/" + contentId + "/content");
    }
  }

  /**
   * Updates the download state to IDLE for a specified metadata entry.
   * This method is called after the metadata is loaded and leaves entries
   * that are downloading or unzipping unchanged.
   *
   * @param data the metadata of the video maker content which will be updated to IDLE state
   */
  private void updateIdleState(VideoMakerMetaData data) {
    // An id with no state yet gives null here and is therefore moved to IDLE, which is what later
    // allows startDownload for it.
    BackendState state = states.get(data.contentId);
    if (state != BackendState.DOWNLOADING && state != BackendState.UNZIPPING) {
      changeState(data.contentId, BackendState.IDLE);
    }
  }

  /**
   * Initializes the file paths for content and thumbnail files.
   * If no file is stored yet or the stored file does not exist, a new path is set.
   *
   * @param contentId the unique identifier of the content for which paths are initialized
   */
  private void initFilePaths(String contentId) {
    // An existing file is kept, so a download resumed from PAUSED reuses the same path. Otherwise,
    // for id "abc" the path is <files>/video_maker/abc/content.zip.
    if (contentFiles.get(contentId) == null || !contentFiles.get(contentId).exists()) {
      String path = context.getFileStreamPath("").getAbsolutePath()
          + "/video_maker/" + contentId + "/content.zip";
      contentFiles.put(contentId, new File(path));
    }
    if (thumbnailFiles.get(contentId) == null || !thumbnailFiles.get(contentId).exists()) {
      // For id "abc" this gives <files>/video_maker/abc/thumbnail/abc.png.
      String path = context.getFileStreamPath("").getAbsolutePath()
          + "/video_maker/" + contentId
          + "/thumbnail/" + contentId + ".png";
      thumbnailFiles.put(contentId, new File(path));
    }
  }

  /**
   * Creates necessary directories for downloading video maker content.
   * This method prepares the directory structure for storing downloaded files.
   *
   * @param contentId the unique identifier of the content for which directories are created
   */
  private void makeDownloadDirectories(String contentId) {
    String path = context.getFileStreamPath(Constants.VIDEO_MAKER_FOLDER).getPath();
    // Parent directories are created before their children.
    Util.makeDirectory(path, false);

    String contentPath = path + "/" + contentId;
    Util.makeDirectory(contentPath, false);
    Util.makeDirectory(contentPath + "/thumbnail", true);
  }

  /**
   * Handles the completion of a download for a specific content.
   * Updates the downloader state, updates metadata, saves it to a JSON file,
   * and sends a completion callback indicating success.
   *
   * @param contentId the ID of the content that is completed
   * @param callback  the callback to notify when the download is complete
   */
  private void onDownloadCompleted(String contentId, DownloadCallback callback) {
    Log.i("VideoMakerDownloader", "onDownloadCompleted : " + contentId);

    // The state is set to IDLE first, so it is IDLE whether or not the metadata update below
    // succeeds.
    changeState(contentId, BackendState.IDLE);
    try {
      updateMetaDataAfterDownload(contentId);
    } catch (Exception e) {
      Log.e("VideoMakerDownloader", "Exception while updating downloaded file : " + contentId, e);
      onDownloadFailed(contentId, callback, e);

      return;
    }

    // This is written only after the metadata update succeeded, so the JSON file holds the new
    // paths and flags.
    saveMetaDataToJson(contentId);

    downloadCallbackDelegation.sendCompleteCallback(callback,
        metaDataLoader.getMetaDataByContentId(contentId));

    metaDataLoader.sendMetaDataCallback();
    // The per-id entries are removed only after the callbacks have been sent, because those
    // callbacks are looked up first.
    clearDownloadState(contentId);
  }

  /**
   * Handles the failure of a download attempt for a specific content.
   * Logs the error, updates the downloader state to IDLE,
   * and sends a failure callback with the associated position.
   *
   * @param contentId the ID of the content that failed to download
   * @param callback  the callback to notify about the failure
   * @param e         the throwable exception that caused the failure
   */
  private void onDownloadFailed(String contentId, DownloadCallback callback, Throwable e) {
    Log.e("VideoMakerDownloader", "onDownloadFailed : " + e);

    e.printStackTrace();
    changeState(contentId, BackendState.IDLE);

    // positions must contain the id here; unboxing a missing Integer into the int parameter throws
    // NullPointerException.
    downloadCallbackDelegation.sendFailCallback(callback, positions.get(contentId));
  }

  /**
   * Removes the entries for a specific content ID from all internal maps
   * except the state map.
   *
   * @param contentId the ID of the content to be cleared from the download state
   */
  private void clearDownloadState(String contentId) {
    // states is kept so that getState and the start and stop checks still see IDLE.
    callbacks.remove(contentId);
    positions.remove(contentId);
    disposables.remove(contentId);
    thumbnailFiles.remove(contentId);
    contentFiles.remove(contentId);
  }

  /**
   * Saves the metadata of a downloaded file to a JSON file.
   * If an existing file is found, it is deleted before saving the new data.
   *
   * @param contentId the ID of the content whose metadata is to be saved
   */
  private void saveMetaDataToJson(String contentId) {
    String jsonPath = context.getFilesDir() + "/video_maker/" + contentId + "/object.json";

    File file = new File(jsonPath);
    // delete() returns false when no file exists, so the log appears only if an older file was
    // actually removed.
    if (file.delete()) {
      Log.i("VideoMakerDownloader", "delete old object json file : " + contentId);
    }

    Util.saveToJsonFile(metaDataLoader.getMetaDataByContentId(contentId), jsonPath);
  }

  /**
   * Changes the state of the downloader for a specific content ID.
   * Updates the internal state map with the new state.
   *
   * @param contentId the ID of the content whose state is to be changed
   * @param state     the new state to set for the content
   */
  @Override
  public synchronized void changeState(String contentId, BackendState state) {
    Log.i("VideoMakerDownloader", "changeState"
        // print state is changed
        + " : State(" + contentId + ") is changed."
        + " (" + states.get(contentId) + " -> " + state + ")");

    // No transition is validated here; callers check the current state themselves.
    states.put(contentId, state);
  }

  /**
   * Deletes the downloaded content for a specific content ID.
   * Checks if the content is downloaded, deletes the associated directory,
   * and resets the metadata.
   *
   * @param contentId the ID of the content to be deleted
   */
  @Override
  public synchronized void deleteDownload(String contentId) {
    if (!metaDataLoader.getMetaDataByContentId(contentId).isDownloaded) {
      Log.w("VideoMakerDownloader", "deleteDownload : Data(" + contentId + ") is not downloaded. Return.");
      return;
    }
    Log.i("VideoMakerDownloader", "deleteDownload : " + contentId);

    // The directory is removed before the metadata is reset, and the state entry is left
    // unchanged.
    deleteContentDirectory(contentId);
    resetMetaData(contentId);
    clearDownloadState(contentId);
  }

  /**
   * Called to indicate progress in downloading a content file.
   * Updates the progress of the downloaded metadata and sends a progress callback
   * with the current download status.
   *
   * @param url      the URL of the file being downloaded
   * @param progress the progress percentage of the download
   * @param read     the number of bytes read so far
   * @param max      the total number of bytes to be read
   */
  @Override
  public synchronized void onProgress(String url, int progress, long read, long max) {
    // Only progress for the content archive is reported; thumbnail progress is ignored.
    if (!url.contains(".zip")) {
      return;
    }
    // find metadata
    VideoMakerMetaData data = metaDataLoader.getMetaDataByContentUrl(url);

    // Progress that arrives after a pause or stop is dropped because the state is no longer
    // DOWNLOADING.
    if (states.get(data.contentId) != BackendState.DOWNLOADING) {
      return;
    }

    Log.i("VideoMakerDownloader", "onProgress(" + data.contentId + ") : "
        + "progress = " + progress
        + ", read = " + read
        + ", total = " + max);

    // update data object
    data.progress = progress;
    // update callback
    downloadCallbackDelegation.sendProgressCallback(callbacks.get(data.contentId),
        positions.get(data.contentId), progress, read, max);
  }

  /**
   * Pauses the downloading process for a specific content ID.
   * Checks if the content is currently downloading, then disposes of any ongoing download tasks,
   * changes the downloader state to PAUSED, and sends a pause callback.
   *
   * @param contentId the ID of the content for which the download is to be paused
   */
  @Override
  public synchronized void pauseDownload(String contentId) {
    if (states.get(contentId) != BackendState.DOWNLOADING) {
      Log.w("VideoMakerDownloader", "pauseDownload : State(" + states.get(contentId) + ") is not downloading. Return.");
      return;
    }
    Log.i("VideoMakerDownloader", "pauseDownload : " + contentId);

    // Callbacks, positions and file entries are kept so that startDownload can resume from PAUSED
    // with the same files.
    disposables.get(contentId).dispose();
    changeState(contentId, BackendState.PAUSED);

    downloadCallbackDelegation.sendPauseCallback(callbacks.get(contentId));
  }

  /**
   * Starts downloading the content associated with a specific content ID.
   * Checks the current state of the downloader, verifies if the content is already downloaded,
   * and initiates the download process. It also updates the download state and
   * prepares necessary directories and file paths.
   *
   * @param contentId the ID of the content to be downloaded
   * @param position  the position index associated with the content
   * @param callback  the callback to handle the download lifecycle events
   */
  @Override
  public synchronized void startDownload(String contentId, int position, DownloadCallback callback) {
    // A null state, meaning metadata has not been loaded for this id, is rejected together with
    // every state other than IDLE or PAUSED.
    if (states.get(contentId) != BackendState.IDLE && states.get(contentId) != BackendState.PAUSED) {
      Log.w("VideoMakerDownloader", "startDownload : State(" + contentId + ") is " + states.get(contentId) + ". Return.");
      return;
    }

    // Only IllegalStateException from the metadata lookups is turned into a failure callback.
    try {
      if (metaDataLoader.getMetaDataByContentId(contentId).isLatest) {
        Log.w("VideoMakerDownloader", "startDownload : Downloaded data(" + contentId + ") is already latest version. Return.");
        return;
      } else if (metaDataLoader.getMetaDataByContentId(contentId).isDownloaded) {
        Log.i("VideoMakerDownloader", "startDownload : Downloaded data(" + contentId + ")  is already downloaded."
            + " Try to update the contents.");
        // The old directory is removed before makeDownloadDirectories recreates it below.
        deletePreviousData(contentId);
      }
    } catch (IllegalStateException e) {
      Log.e("VideoMakerDownloader", "Fail to startDownload : " + contentId, e);
      // the failure callback reads the position from the map
      positions.put(contentId, position);
      onDownloadFailed(contentId, callback, e);
      return;
    }

    Log.i("VideoMakerDownloader", "startDownload : "
        // print content id
        + "contentId: " + contentId
        // print position
        + ", position: " + position);

    // The state, callback and position are stored before subscribing, because onProgress and the
    // completion and failure handlers read them.
    changeState(contentId, BackendState.DOWNLOADING);
    callbacks.put(contentId, callback);
    positions.put(contentId, position);

    // Directories come before file paths, and both come before subscribeDownload, which builds
    // headers from these files.
    makeDownloadDirectories(contentId);
    initFilePaths(contentId);

    downloadCallbackDelegation.sendStartCallback(callback);
    subscribeDownload(contentId, callback);
  }

  /**
   * Stops the downloading process for a specific content ID.
   * Checks if the content is currently downloading, disposes of any ongoing download tasks,
   * deletes the content directory for the ID, changes the downloader state to IDLE,
   * and sends a stop callback.
   *
   * @param contentId the ID of the content to stop downloading
   * @param position  the position index associated with the content
   */
  @Override
  public synchronized void stopDownload(String contentId, int position) {
    if (states.get(contentId) != BackendState.DOWNLOADING) {
      Log.w("VideoMakerDownloader", "stopDownload : State(" + states.get(contentId) + ") is not downloading. Return.");
      return;
    }
    Log.i("VideoMakerDownloader", "stopDownload : "
        // print content id
        + "contentId: " + contentId
        // print position
        + ", position: " + position);

    // Unlike a pause, a stop discards the whole directory together with any partly written files.
    disposables.get(contentId).dispose();
    deleteContentDirectory(contentId);
    changeState(contentId, BackendState.IDLE);

    downloadCallbackDelegation.sendStopCallback(callbacks.get(contentId));
    clearDownloadState(contentId);
  }

  private synchronized void updateAllIdleStates(List<VideoMakerMetaData> datas) {
    // Applies updateIdleState to every loaded entry once loading has finished.
    datas.forEach(this::updateIdleState);
  }

  @Override
  public void loadMetaData(MetaDataCallback callback) {
    // The states become IDLE only when the load completes, so startDownload calls made before that
    // are rejected.
    metaDataLoader.loadMetaData(callback)
        .thenAccept(this::updateAllIdleStates);
  }

  private synchronized void handleDownloadError(String contentId, DownloadCallback callback, Throwable e) {
    onDownloadFailed(contentId, callback, e);
  }

  private synchronized void handleDownloadComplete(String contentId, DownloadCallback callback) {
    onDownloadCompleted(contentId, callback);
  }

  private File downloadContentFile(String contentId, Response response) {
    File file;
    synchronized (this) {
      file = contentFiles.get(contentId);
    }
    return downloadWithResponse(response, file, "Content (" + contentId + ")");
  }

  private File downloadThumbnailFile(String contentId, Response response) {
    File file;
    synchronized (this) {
      file = thumbnailFiles.get(contentId);
    }
    return downloadWithResponse(response, file, "Thumbnail (" + contentId + ")");
  }

  @Override
  public synchronized BackendState getState(String contentId) {
    // Returns null for an id that has never had a state set.
    return states.get(contentId);
  }

  @Override
  public boolean isDownloaded(String contentId) {
    return metaDataLoader.getMetaDataByContentId(contentId).isDownloaded;
  }

  @Override
  public boolean isLatestVersion(String contentId) {
    return metaDataLoader.getMetaDataByContentId(contentId).isLatest;
  }

  @Override
  public void linkRetrofitService(RetrofitHelper retrofitHelper, ProgressListener listener) {
    videoMakerService = retrofitHelper.getVideoMakerService(listener);
  }
}
