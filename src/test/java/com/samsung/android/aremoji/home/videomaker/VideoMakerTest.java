package com.samsung.android.aremoji.home.videomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.videomaker.adapter.VideoMakerAssetAdapter;
import com.samsung.android.aremoji.network.BackendServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(folder.getRoot(), 0);
        server.start();
        String base = server.getBaseUrl();
        System.setProperty("aremoji.content.server", base);
        File templates = new File(folder.getRoot(), "v1/templates");
        templates.getParentFile().mkdirs();
        Files.write(templates.toPath(), ("[{\"contentId\":\"vm1\",\"contentVersion\":\"1\",\"title\":\"Dance\","
                + "\"minSupportedControllerVersion\":1,\"thumbnailUrl\":\"" + base + "vm/vm1.png\","
                + "\"contentUrl\":\"" + base + "vm/vm1.zip\",\"types\":[\"dance\"],\"tags\":[\"Dance\"]},"
                + "{\"contentId\":\"vm2\",\"contentVersion\":\"1\",\"title\":\"Party\","
                + "\"minSupportedControllerVersion\":1,\"thumbnailUrl\":\"" + base + "vm/vm2.png\","
                + "\"contentUrl\":\"" + base + "vm/vm2.zip\",\"types\":[\"dance\",\"music\"],\"tags\":[\"Fun\"]}]")
                .getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO);
        SharedPreferencesHelper.savePreferences(app, "pref_network_permission_enabled", true);
        BackendServiceTest.registerBackendService(app);
        // the manager is a process-wide singleton: start from a fresh one, not from the service
        // an earlier test of this process bound before the content server was set
        Field instance = BackendServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BackendServiceManager.getInstance().bind(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BackendServiceManager.getInstance().unbind(app);
        System.clearProperty("aremoji.content.server");
        server.stop();
    }

    @Test
    public void videoMakerOpensListsTheServedTemplatesAndFiltersThemByTag() throws Exception {
        ActivityController<VideoMakerActivity> controller = Robolectric.buildActivity(VideoMakerActivity.class,
                new Intent(app, VideoMakerActivity.class).putExtra("video_maker_default_bg", 0)).setup();
        VideoMakerActivity activity = controller.get();
        // the system reports the default network, which makes the screen load the template list
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        RecyclerView selector = activity.findViewById(R.id.video_maker_asset_selector);
        for (int i = 0; i < 100 && (selector.getAdapter() == null || selector.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        VideoMakerAssetAdapter adapter = (VideoMakerAssetAdapter) selector.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("vm1", adapter.getCurrentList().get(0).getMetaData().contentId);
        assertEquals("vm2", adapter.getCurrentList().get(1).getMetaData().contentId);

        // The tag bar holds "All" and each served tag; choosing one narrows the list to its templates.
        TabLayout tags = activity.findViewById(R.id.video_maker_tag_layout);
        assertEquals(3, tags.getTabCount());
        tags.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals("vm2", adapter.getCurrentList().get(0).getMetaData().contentId);
        controller.pause().stop().destroy();
    }
}
