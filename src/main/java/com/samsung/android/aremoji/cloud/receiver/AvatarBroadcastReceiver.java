/*
 * Handles sticker-content install, uninstall and update broadcasts, routing each one by its
 * "extra_type" string. A "TypeD2" event is passed to AvatarInstallManager along with the package
 * name. A "TypeF" event is recorded in the TypeF sync database and then followed by a sync
 * request: install inserts a new row, uninstall marks the row deleted, and update marks it dirty.
 * TypeFCloudSync.DOWN_SYNC_PACKAGES is a static set shared with the sync code; an event for a
 * package in it is consumed by removing the name, and nothing is written.
 */
package com.samsung.android.aremoji.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.samsung.android.aremoji.cloud.provider.AvatarInstallManager;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.aremoji.cloud.room.TypeFDao;
import com.samsung.android.aremoji.cloud.room.TypeFSyncDB;
import com.samsung.android.aremoji.cloud.sync.TypeFCloudSync;
import com.samsung.android.aremoji.cloud.typef.Logger;
import com.samsung.android.aremoji.cloud.typef.stickercenter.StickerCenter;
import com.samsung.android.aremoji.cloud.typef.stickercenter.StickerCenterDBItem;
import com.samsung.android.aremoji.cloud.util.SyncTrigger;
import com.samsung.android.stickercenter.IStickerCenterCallback;

import java.util.Set;

public class AvatarBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AvatarBroadcastReceiver";

    private static final String TYPE_D2 = "TypeD2";
    private static final String TYPE_F = "TypeF";

    /**
     * Builds a new TypeF row from the sticker center's dress-maker asset for the package, stamped
     * with the event time, with deleted 0 and dirty 1. It is only called inside onReceive's try
     * block, so any exception raised here is caught and logged there.
     */
    private TypeF createTypeF(Context context, String packageName, long timestamp) {
        StickerCenter stickerCenter = new StickerCenter(context, false);
        StickerCenterDBItem dressMakerAsset = stickerCenter.getDressMakerAsset(packageName);

        TypeF typeF = new TypeF(
                dressMakerAsset.getPackageName(),
                dressMakerAsset.getTitle(),
                dressMakerAsset.getType(),
                dressMakerAsset.getCost(),
                dressMakerAsset.getCpName(),
                timestamp,
                0,
                1
        );
        return typeF;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null) {
            Log.w(TAG, "action is null. Return");
            return;
        }

        // The event code defaults to -1 when the extra is absent; the other extras are null when
        // absent.
        int event = intent.getIntExtra("extra_process_no", -1);
        String type = intent.getStringExtra("extra_type");
        String packageName = intent.getStringExtra("extra_package_name");
        String versionCode = intent.getStringExtra("extra_version_code");
        String versionName = intent.getStringExtra("extra_version_name");

        Log.d(TAG, "onReceive - event : " + event + ", type : " + type + ", packageName : " + packageName + ", versionCode : " + versionCode + ", versionName : " + versionName);

        // Comparing from the constant side tolerates a null type. A missing or unknown type
        // matches neither branch, and the broadcast is then ignored.
        if(TYPE_D2.equals(type)) {

            switch (event){

                case IStickerCenterCallback.CONTENT_INSTALL:
                    AvatarInstallManager.handleInstalled(context, packageName);
                    break;

                case IStickerCenterCallback.CONTENT_UNINSTALL:
                    AvatarInstallManager.handleUninstalled(context, packageName);
                    break;

                case IStickerCenterCallback.CONTENT_UPDATE:
                    AvatarInstallManager.handleUpdated(context, packageName);
                    break;
            }

        } else if(TYPE_F.equals(type)) {

            // This is a reference to the shared set, not a copy, so the remove below changes the
            // set the sync code sees.
            Set<String> packages = TypeFCloudSync.DOWN_SYNC_PACKAGES;
            Logger.D(TAG, "down sync packages - " + packages.toString());

            // One timestamp is taken per event, so the row written and the deleted or dirty mark
            // both carry the time the broadcast was handled.
            long timestamp = System.currentTimeMillis();

            if(packages.contains(packageName)) { //true when down-sync
                Logger.D(TAG, "Is down-sync package");
                // Removing the name lets each entry suppress exactly one event; a second event for
                // the same package is processed normally.
                packages.remove(packageName);
                return;
            }

            // Database work is wrapped so the receiver never throws. A missing resource is logged
            // at debug level and any other failure at error level, and in both cases no sync is
            // triggered.
            try {
                TypeFDao typeFDao = TypeFSyncDB.getInstance(context).getTypeFDao();

                switch (event) {
                    case IStickerCenterCallback.CONTENT_INSTALL:
                        TypeF typeF = createTypeF(context, packageName, timestamp);
                        typeFDao.insert(typeF);

                        SyncTrigger.sync(context);
                        Logger.D(TAG, packageName + " is installed and inserted into sync db");
                        break;

                    case IStickerCenterCallback.CONTENT_UNINSTALL:
                        // Uninstall and update only act on packages that already have a row; an
                        // unknown package is skipped without a sync.
                        if(hasTypeF(typeFDao, packageName)) {
                            typeFDao.setDeleted(packageName, timestamp);

                            SyncTrigger.sync(context);
                            Logger.D(TAG, packageName + " is uninstalled and set deleted to sync db");
                        }
                        break;

                    case IStickerCenterCallback.CONTENT_UPDATE:
                        if(hasTypeF(typeFDao, packageName)) {
                            typeFDao.setDirty(packageName, timestamp);

                            SyncTrigger.sync(context);
                            Logger.D(TAG, packageName + " is updated and set dirty to sync db");
                        }
                        break;
                }
            } catch (Resources.NotFoundException e) {
                Logger.D(TAG, e.getLocalizedMessage());
            } catch (Exception e) {
                Logger.E(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Reports true when a row for the package name exists.
     */
    private boolean hasTypeF(TypeFDao typeFDao, String packageName) {
        boolean result = false;

        if(typeFDao.getTypeFByPackageName(packageName) != null) {
            result = true;
        }

        return result;
    }
}
