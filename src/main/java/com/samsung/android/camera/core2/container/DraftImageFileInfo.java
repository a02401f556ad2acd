/*
 * Holder with public final fields for one draft picture: three Uris, plus the paths of a real
 * draft file, a fake draft file and the result file.
 */
package com.samsung.android.camera.core2.container;

import android.net.Uri;

import java.nio.file.Path;

/**
 * What a fake draft image file records about a draft picture that waits for its final image.
 */
public class DraftImageFileInfo {
    public final Uri secMPUri;
    public final Uri core2Uri;
    public final Uri sharedUri;
    public final Path realDraftImageFilePath;
    public final Path fakeDraftImageFilePath;
    public final Path resultImageFilePath;

    /**
     * Assigns each argument to its same-named final field and checks nothing, so null Uris or
     * paths are stored as given.
     */
    public DraftImageFileInfo(Uri secMPUri, Uri core2Uri, Uri sharedUri, Path realDraftImageFilePath,
                              Path fakeDraftImageFilePath, Path resultImageFilePath) {
        this.secMPUri = secMPUri;
        this.core2Uri = core2Uri;
        this.sharedUri = sharedUri;
        this.realDraftImageFilePath = realDraftImageFilePath;
        this.fakeDraftImageFilePath = fakeDraftImageFilePath;
        this.resultImageFilePath = resultImageFilePath;
    }
}
