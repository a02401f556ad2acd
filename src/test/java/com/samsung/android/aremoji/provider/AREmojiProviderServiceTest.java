/*
 * Tests AREmojiProviderService and LocaleChangeService against StickerCenterProvider and
 * StickerCenterService, which are registered in Robolectric as a separate installed package. Each
 * test fills the sticker-center provider, runs a service with an action intent, then checks the
 * app's provider through the uri and column helpers from AREmojiProviderTest. installStickerCenter
 * is public and static so BackendServiceTest can reuse it. The before and after methods find and
 * then delete the sticker folder tree that installing the my-emoji package creates.
 */
package com.samsung.android.aremoji.provider;

import static com.samsung.android.aremoji.provider.AREmojiProviderTest.MY_EMOJI;
import static com.samsung.android.aremoji.provider.AREmojiProviderTest.column;
import static com.samsung.android.aremoji.provider.AREmojiProviderTest.uri;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.MyEmojiListTest;
import com.samsung.android.stickercenter.StickerCenterProvider;
import com.samsung.android.stickercenter.StickerCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AREmojiProviderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /** The outermost folder the Sticker Center stand-in creates when it installs the my-emoji package. */
    private File stickerFolder = new File(StickerUtil.getStickerRootPath(MY_EMOJI, "TypeD2"));

    @Before
    public void findStickerFolder() {
        // Climbs to the outermost folder not yet present, so removeStickerFolder deletes only what
        // the test created.
        while (!stickerFolder.getParentFile().exists()) {
            stickerFolder = stickerFolder.getParentFile();
        }
    }

    @After
    public void removeStickerFolder() throws IOException {
        MyEmojiListTest.removeFolder(stickerFolder);
    }

    /**
     * Installs the Sticker Center stand-in as the other app: its package, provider and service.
     */
    public static void installStickerCenter(Application app) throws ReflectiveOperationException {
        // FileProvider keeps the roots it read in a process-wide cache; each test has a new data dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Without clearing this cache, FileProvider would keep roots from an earlier test's data
        // directory.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.stickercenter";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        // Registers the package as installed and enabled so package-manager lookups by the app
        // find it.
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(StickerCenterProvider.class, StickerCenterProvider.AUTHORITY);
        ComponentName center = new ComponentName(info.packageName, "com.samsung.android.stickercenter.StickerCenterService");
        // A bind to this component returns the StickerCenterService binder in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(center), center,
                Robolectric.setupService(StickerCenterService.class).onBind(null));
    }

    /**
     * The Sticker Center holds a downloaded my-emoji package with one sticker.
     */
    private void putMyEmojiIntoStickerCenter(String description) {
        // Deletes the package's items first, so a second call replaces the description instead of
        // adding another row.
        resolver.delete(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI, "sticker/TypeD2/" + MY_EMOJI), null, null);
        ContentValues pkg = new ContentValues();
        pkg.put("PKG_NAME", MY_EMOJI);
        pkg.put("CONTENT_NAME", "me");
        pkg.put("CONTENT_DESCRIPTION", description);
        resolver.insert(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI, "sticker/TypeD2"), pkg);
        ContentValues item = new ContentValues();
        item.put("CONTENT_NAME", "me");
        // A one-byte preview is enough for the provider row.
        item.put("PREVIEW_IMAGE", new byte[] {7});
        resolver.insert(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI, "sticker/TypeD2/" + MY_EMOJI), item);
    }

    /**
     * Creates the service, starts it with flags 0 and start id 1, then idles every looper so work
     * on background handlers finishes. The final main-looper idle delivers anything those handlers
     * posted back.
     */
    private void runService(Intent intent) {
        ServiceController<AREmojiProviderService> controller = Robolectric.buildService(AREmojiProviderService.class, intent);
        controller.create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshAndDeleteDownloadedMyEmojiThroughTheService() throws Exception {
        installStickerCenter(app);
        Uri myEmojiUri = uri("path_query_installed_my_emoji");
        // The provider starts with no installed my-emoji rows.
        assertEquals(List.of(), column(resolver.query(myEmojiUri, null, null, null, null), "sticker_name"));

        putMyEmojiIntoStickerCenter("my emoji");

        runService(new Intent(AREmojiProviderService.ACTION_REFRESH_ALL_STICKERS));
        // The refresh copied the sticker center's package and its one sticker into the app's
        // provider.
        assertEquals(List.of("me"), column(resolver.query(myEmojiUri, null, null, null, null), "sticker_name"));
        assertEquals(List.of("my emoji"), column(resolver.query(uri("path_query_installed_sticker_package"),
                null, "package_name=?", new String[] {MY_EMOJI}, null), "main_description"));

        runService(new Intent(AREmojiProviderService.ACTION_DELETE_DOWNLOAD_STICKER)
                .putExtra(AREmojiProviderService.KEY_STICKER_TYPE, "TypeD2")
                .putExtra(AREmojiProviderService.KEY_STICKER_PACKAGE_NAME, MY_EMOJI));
        // the Sticker Center dropped the package and its PROCESS_COMPLETE broadcast removed the rows
        assertEquals(List.of(), column(resolver.query(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI,
                "sticker/TypeD2/*"), null, null, null, null), "PKG_NAME"));
        assertEquals(List.of(), column(resolver.query(myEmojiUri, null, null, null, null), "sticker_name"));
    }

    @Test
    public void localeChangeRewritesDescriptionsFromStickerCenter() throws Exception {
        installStickerCenter(app);
        resolver.query(uri("path_query_databases_info"), null, null, null, null).close();
        putMyEmojiIntoStickerCenter("my emoji");
        runService(new Intent(AREmojiProviderService.ACTION_REFRESH_ALL_STICKERS));
        // the Sticker Center now describes the package in the new language
        putMyEmojiIntoStickerCenter("mein Emoji");

        // The locale broadcast must schedule the job; the test then runs onStartJob directly with
        // null parameters instead of waiting for the scheduler.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(LocaleChangeService.class.getName(),
                scheduler.getPendingJob(3527).getService().getClassName());
        Robolectric.buildService(LocaleChangeService.class).create().get().onStartJob(null);

        // Both the package row and the my-emoji row carry the new description.
        assertEquals(List.of("mein Emoji"), column(resolver.query(uri("path_query_installed_sticker_package"),
                null, "package_name=?", new String[] {MY_EMOJI}, null), "main_description"));
        assertEquals(List.of("mein Emoji"), column(resolver.query(uri("path_query_installed_my_emoji"),
                null, null, null, null), "description"));
    }
}
