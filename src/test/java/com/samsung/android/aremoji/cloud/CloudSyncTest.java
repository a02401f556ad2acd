package com.samsung.android.aremoji.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.room.RoomDatabase;

import com.samsung.android.aremoji.cloud.room.AppDatabase;
import com.samsung.android.aremoji.cloud.room.Avatar;
import com.samsung.android.aremoji.cloud.room.AvatarDao;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.aremoji.cloud.room.TypeFSyncDB;
import com.samsung.android.aremoji.cloud.sync.AvatarCloudSync;
import com.samsung.android.aremoji.cloud.util.PreferenceUtil;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.stickercenter.StickerCenterProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The databases and the preference wrapper are process-wide, and the sticker-center broadcasts
     * of other tests reach the receiver too; each test starts from none.
     */
    @Before
    public void forgetSingletons() throws Exception {
        for (Class<?> holder : new Class<?>[] {AppDatabase.class, TypeFSyncDB.class, PreferenceUtil.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            Object open = instance.get(null);
            if (open instanceof RoomDatabase) {
                ((RoomDatabase) open).close();
            }
            instance.set(null, null);
        }
    }

    private static Avatar avatar(String packageName) {
        return new Avatar("free", "TypeD2", "dressmaker", packageName + " title", packageName, 100L, "1");
    }

    @Test
    public void processCompleteBroadcastRecordsInstalledTypeFPackage() {
        Robolectric.setupContentProvider(StickerCenterProvider.class, StickerCenterProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("PKG_NAME", "com.example.outfit");
        row.put("CONTENT_NAME", "Outfit");
        row.put("CP_NAME", "dressmaker");
        row.put("COST", "free");
        context.getContentResolver().insert(Uri.parse("content://" + StickerCenterProvider.AUTHORITY + "/sticker/TypeF"), row);

        context.sendBroadcast(new Intent("samsung.stickercenter.intent.PROCESS_COMPLETE")
                .putExtra("extra_process_no", 1)
                .putExtra("extra_type", "TypeF")
                .putExtra("extra_package_name", "com.example.outfit"));
        shadowOf(Looper.getMainLooper()).idle();

        TypeF recorded = TypeFSyncDB.getInstance(context).getTypeFDao().getTypeFByPackageName("com.example.outfit");
        assertEquals("Outfit", recorded.getTitle());
        assertEquals("TypeF", recorded.getType());
        assertEquals(1, recorded.getDirty());
        assertEquals(0, recorded.getDeleted());
    }

    @Test
    public void avatarSyncPreparesAndSendsHeadersOfDirtyRows() {
        shadowOf(context).declareActionUnbindable("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        AvatarDao dao = AppDatabase.getInstance(context).avatarDao();
        dao.insert(avatar("pkg.new"));
        dao.insert(avatar("pkg.synced"));
        dao.clearDirty("pkg.synced");
        dao.setDeleted("pkg.synced", 400L);
        dao.insert(avatar("pkg.clean"));
        dao.clearDirty("pkg.clean");
        PreferenceUtil.getInstance(context).setLastSyncTime(50L);

        AvatarCloudSync sync = new AvatarCloudSync();
        Bundle prepared = sync.prepare(context, "1.0");
        assertEquals(50L, prepared.getLong("last_sync_time"));
        assertEquals("1.0", prepared.getString("data_version"));

        List<Header> headers = sync.getHeader(context, new Bundle());
        assertEquals(2, headers.size());
        Header added = headers.get(0);
        assertEquals(Header.makeRecordId("pkg.new"), added.getRecordId());
        assertEquals(String.valueOf(dao.getAvatarByPackageName("pkg.new").getId()), added.getLocalId());
        assertEquals("normal", added.getStatus());
        assertEquals("delete", headers.get(1).getStatus());
        assertEquals(400L, headers.get(1).getTimeStamp());

        Bundle coldStart = new Bundle();
        coldStart.putBoolean("need_cold_start", true);
        assertEquals(3, sync.getHeader(context, coldStart).size());
    }
}
