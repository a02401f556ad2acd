/*
 * Wraps the sticker center content provider and AREmojiPackFunctions for TypeF packages whose
 * CP_NAME is "dressmaker". It queries installed items, reads their timestamps from the overlay
 * directory, and packages, installs or uninstalls them through packFunctions. refreshAll matches
 * the installed items against the TypeF DAO, inserting new ones and marking changed ones dirty.
 * The constructor binds the service connection only when asked, and cleanUp unbinds it. Install
 * and uninstall return futures that FutureInstallCallback completes.
 */
package com.samsung.android.aremoji.cloud.typef.stickercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.aremojipack.AREmojiPackFunctions;
import com.samsung.android.aremoji.cloud.provider.AvatarFileProvider;
import com.samsung.android.aremoji.cloud.provider.FutureInstallCallback;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.aremoji.cloud.room.TypeFDao;
import com.samsung.android.aremoji.cloud.room.TypeFSyncDB;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompletedUtil;
import com.samsung.android.aremoji.cloud.typef.Logger;
import com.samsung.android.compat.SemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class StickerCenter {

    public static final Integer RESULT_OK = 0;

    private final Context context;
    private final AREmojiPackFunctions packFunctions;

    /**
     * Same overlay root that SyncCompletedUtil uses: "/data/overlays/sticker/".
     */
    private static final String overlayStickerDir = File.separator + "data"
            + File.separator + "overlays" + File.separator + "sticker" + File.separator;

    /**
     * Subdirectory of each package where the gltf files are looked up: "/assets/1/".
     */
    private static final String defaultAssetDir = File.separator + "assets" + File.separator + "1"+ File.separator;

    /**
     * Built once when the class loads; for user 0 it is "/data/overlays/sticker/0/TypeF/".
     * SyncCompletedUtil reads sync_completed files under this path too.
     */
    public static final String PATH_STICKER_TYPE_F = overlayStickerDir
            + SemCompat.semGetMyUserId() + File.separator + "TypeF" + File.separator;

    /**
     * The column order matches the StickerCenterDBItem constructor, so CONTENT_NAME fills the
     * item's title.
     */
    private static final String[] queryColumns = {"PKG_NAME", "TYPE", "COST", "CONTENT_NAME", "CP_NAME"};
    /**
     * Selection argument for the "CP_NAME=?" query in getInstalledDressMakerTypeF.
     */
    private static final String[] cpNameFilter = new String[]{"dressmaker"};

    /**
     * The connection callbacks only log. An instance built with bind true should get cleanUp once
     * it is no longer needed.
     */
    public StickerCenter(Context context, boolean bind) {
        this.context = context;
        packFunctions = new AREmojiPackFunctions();
        if(bind) {
            packFunctions.bindSCConnection(context, new AREmojiPackFunctions.IBindConnectionResult() {
                @Override
                public void onConnected() {
                    Logger.I("StickerCenter_TypeF_Util","StickerCenter service is connected");

                }

                @Override
                public void onDisconnected() {
                    Logger.I("StickerCenter_TypeF_Util","StickerCenter service is disconnected");
                }
            });
        }
    }

    // Read time stamp from installed Type F sync_completed, else from the last modified gltf file
    private static long readTimestamp(StickerCenter stickerCenter, String packageName){
        try {
            // A missing or unparsable sync_completed file surfaces as FileNotFoundException. A
            // null timeStamp fails on unboxing. Both cases are caught below.
            return SyncCompletedUtil.readSyncCompletedFromStickerCenterF(packageName).timeStamp;
        } catch (Exception e) {
            // Falls back to the gltf file's modification time, which is 0 when no such file
            // exists.
            return stickerCenter.getLastModifiedTimestamp(packageName);
        }
    }

    public static void refreshAll(Context context){
        // Loads every stored row into a map keyed by package name; when two rows share a package,
        // the merge function keeps the first.
        TypeFDao dao = TypeFSyncDB.getInstance(context).getTypeFDao();
        StickerCenter stickerCenter = new StickerCenter(context,false);
        Map<String,TypeF> typeF = dao.getAll()
                .stream()
                .collect(Collectors.toMap(TypeF::getPackageName, (t)->t
                        ,(t,s)->t));

        // A failed provider query yields an empty list, so the loop does nothing. Stored rows
        // whose package is no longer installed are not touched here.
        for(StickerCenterDBItem item : stickerCenter.getInstalledDressMakerTypeF()){
            if(!typeF.containsKey(item.getPackageName())){
                // Not in db.
                long timestamp = readTimestamp(stickerCenter, item.getPackageName());

                TypeF newTypeF = new TypeF(
                        item.getPackageName(),
                        item.getTitle(),
                        item.getType(),
                        item.getCost(),
                        item.getCpName(),
                        timestamp,
                        0,
                        1);
                dao.insert(newTypeF);

            }else{
                // in Db check timestamp to mark dirty.
                TypeF toUpdate = typeF.get(item.getPackageName());
                // Only a read timestamp strictly later than the stored one marks the row dirty:
                // stored 1000 and read 2000 calls setDirty(pkg, 2000). Equal, earlier or 0 leaves
                // the row unchanged.
                final Date currentTimestamp = new Date(toUpdate.getTimestamp());
                final Date newTimestamp =
                        new Date(readTimestamp(stickerCenter, item.getPackageName()));

                // Not deleted.
                dao.clearDeletedFlag(toUpdate.getPackageName());

                if(newTimestamp.after(currentTimestamp)){
                    dao.setDirty(toUpdate.getPackageName(), newTimestamp.getTime());
                }
            }
        }

        stickerCenter.cleanUp();
    }


    @SuppressLint("Range")
    public StickerCenterDBItem getDressMakerAsset(String characterPackageName){

        // Asks for one package, with the CP_NAME filter written into the selection; only the first
        // matching row is used.
        try (Cursor cursor = context.getContentResolver().query(
            Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeF/*"),
            queryColumns,
            "PKG_NAME=? AND CP_NAME='dressmaker'",
            new String[]{characterPackageName},
            null)) {
            // A null or empty cursor throws NotFoundException. It is a RuntimeException, so the
            // catch below rethrows it as a plain RuntimeException naming the package.
            if (cursor == null || cursor.getCount() == 0) {
                throw new Resources.NotFoundException("Can not find DressMaker asset : " +
                        characterPackageName);
            }

            cursor.moveToNext();

            return new StickerCenterDBItem(
                    cursor.getString(cursor.getColumnIndex("PKG_NAME")),
                    cursor.getString(cursor.getColumnIndex("TYPE")),
                    cursor.getString(cursor.getColumnIndex("COST")),
                    cursor.getString(cursor.getColumnIndex("CONTENT_NAME")),
                    cursor.getString(cursor.getColumnIndex("CP_NAME")));
        }catch (RuntimeException e){
            Log.w("StickerCenter_TypeF_Util","loading character is cancelled : " + e.toString());
            throw new RuntimeException("loading character ("+
                    characterPackageName + ") is cancelled  : " + e.toString());
        }
    }

    @SuppressLint("Range")
    public List<StickerCenterDBItem> getInstalledDressMakerTypeF(){
        List<StickerCenterDBItem> dressMakerItems = new ArrayList<>();

        // Any failure is only logged: the items read before the failure are returned, or an empty
        // list.
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeF/*"),
                queryColumns,
                "CP_NAME=?",
                cpNameFilter,
                null)) {
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    dressMakerItems.add(new StickerCenterDBItem(cursor.getString(cursor.getColumnIndex("PKG_NAME")),
                            cursor.getString(cursor.getColumnIndex("TYPE")),
                            cursor.getString(cursor.getColumnIndex("COST")),
                            cursor.getString(cursor.getColumnIndex("CONTENT_NAME")),
                            cursor.getString(cursor.getColumnIndex("CP_NAME"))));
                }
            }
        }catch (Exception e){
            Logger.E("StickerCenter_TypeF_Util", e.getLocalizedMessage());
        }
        return dressMakerItems;
    }

    /**
     * For "com.x" and user 0, this looks in "/data/overlays/sticker/0/TypeF/com.x/assets/1/". It
     * returns the modification time of the first gltf file in the listing, not the newest;
     * File.listFiles gives no order. A missing directory or no gltf file gives 0.
     */
    public long getLastModifiedTimestamp(String characterPackageName) {
        String targetDirPath = buildTypeFPath(characterPackageName);

        File targetGltfFile = new File(targetDirPath);

        if(!targetGltfFile.exists() || !targetGltfFile.isDirectory()) return 0L;

        return Arrays.stream(targetGltfFile.listFiles())
                .filter(StickerCenter::isGltfFile)
                .map(StickerCenter::lastModifiedOf)
                .findFirst()
                .orElse(0L);
    }


    /**
     * Removes any old output before packaging. If that delete fails, it is only logged. The
     * returned File is not checked for existence.
     */
    public File getTypeFPackagingApk(String characterPackageName, String outFilePath) {

        File outFile = new File(outFilePath);
        if(outFile.exists()){
            if(!outFile.delete()){
                Log.e("StickerCenter_TypeF_Util", "failed to delete the out file!");
            }
        }

        packFunctions.packageStickerSyncTypeF(context,
                characterPackageName, Uri.fromFile(outFile));
        return new File(outFilePath);
    }

    /**
     * The apk is handed over as a content Uri from AvatarFileProvider. The future completes when
     * FutureInstallCallback receives the install result.
     */
    public CompletableFuture<Integer> installTypeFApk(TypeF typeF, File apkFile){
        final CompletableFuture<Integer> completableFuture = new CompletableFuture<>();
        packFunctions.installStickerPackage(AREmojiPackFunctions.InstallType.TYPE_F,
                typeF.getPackageName(),
                typeF.getTitle(),
                typeF.getCpName(),
                AvatarFileProvider.getFileProviderUri(context, apkFile),
                new FutureInstallCallback(completableFuture));
        return completableFuture;
    }


    public CompletableFuture<Integer> uninstallTypeFApk(String packageName){
        final CompletableFuture<Integer> completableFuture = new CompletableFuture<>();
        packFunctions.deleteContent(AREmojiPackFunctions.InstallType.TYPE_F,
                packageName,
                new FutureInstallCallback(completableFuture));
        return completableFuture;
    }


    private String buildTypeFPath(String characterPackageName){
        return PATH_STICKER_TYPE_F + characterPackageName + defaultAssetDir;
    }
    /**
     * Matches names ending in "gltf" after lowercasing, so "Model.GLTF" matches too.
     */
    private static boolean isGltfFile(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith("gltf");
    }

    private static Long lastModifiedOf(File file) {
        return file.lastModified();
    }

    /**
     * Unbind the StickerCenter service connection<br/>
     * Call this function when you don't need StickerCenter utility<br/>
     */
    public void cleanUp(){
        packFunctions.unbindSCConnection(context);
    }

}
