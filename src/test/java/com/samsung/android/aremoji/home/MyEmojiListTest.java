/*
 * Robolectric tests of the my-emoji list screen and its link to the home screen. `installMyEmoji`
 * inserts a package row and a sticker row through the content provider, then writes the package's
 * sticker.json, glTF model and avatar preferences to disk. It returns the outermost folder it
 * created, so `removeStickerFiles` can delete everything after each test. The list tests lay out
 * the `RecyclerView` so it binds rows, find a row by package name, and then select and delete a
 * my-emoji. The home test picks a my-emoji through the list's result, waits for its avatar to be
 * drawn, and checks that the profile shortcut forwards the choice.
 */
package com.samsung.android.aremoji.home;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.EmojiCameraTest;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.network.BackendServiceTest;
import com.samsung.android.aremoji.provider.AREmojiProviderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyEmojiListTest {
    /**
     * "first" sorts before "second", so a descending sort on package name lists SECOND first.
     */
    private static final String FIRST = "com.example.avatarsticker.d2.first";
    private static final String SECOND = "com.example.avatarsticker.d2.second";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<File> createdDirs = new ArrayList<>();

    /**
     * Builds a provider URI from a path name that the provider maps to an operation, such as
     * inserting a package row.
     */
    private static Uri uri(String path) {
        return Uri.withAppendedPath(Uri.parse("content://com.samsung.android.aremoji.provider"), path);
    }

    /**
     * A my-emoji as the install manager leaves it: provider rows plus its sticker.json on disk.
     * Returns the outermost folder it created, for the caller to remove.
     */
    public static File installMyEmoji(Context context, String packageName) throws Exception {
        ContentValues pack = new ContentValues();
        pack.put("package_name", packageName);
        pack.put("is_preloaded", "false");
        pack.put("tray_on_resource_id", -1);
        pack.put("tray_off_resource_id", -1);
        pack.put("content_name", packageName);
        pack.put("content_type", "TypeD2");
        pack.put("cp_name", "cp");
        pack.put("main_description", "main");
        pack.put("version", 17); // as the install manager reads it from the sticker.json below
        context.getContentResolver().insert(uri("path_insert_installed_download_sticker_package"), pack);

        ContentValues sticker = new ContentValues();
        sticker.put("package_name", packageName);
        sticker.put("sticker_name", "me");
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG bytes gives the sticker row a real image blob as its
        // thumbnail.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumbnail);
        sticker.put("thumbnail_resource", thumbnail.toByteArray());
        sticker.put("thumbnail_resource_id", -1);
        sticker.put("scene_type", "avatar");
        sticker.put("description", "me");
        sticker.put("sub_order", 1);
        sticker.put("version_name", "1.0");
        context.getContentResolver().insert(uri("path_insert_installed_my_emoji"), sticker);

        File json = new File(StickerUtil.getStickerJsonFilePath(packageName, "TypeD2"));
        // Walks up from the sticker.json folder to the highest folder that does not exist yet. For
        // example, if only `a` exists for `a/b/c/sticker.json`, then `created` is `c`, becomes `b`
        // because `b` is missing, and stops because `a` exists. Deleting `b` then removes
        // everything this call made.
        File created = json.getParentFile();
        while (!created.getParentFile().exists()) {
            created = created.getParentFile();
        }
        // `mkdirs` returns false when the folders already exist, as for the second install, so an
        // existing directory is accepted too.
        assertTrue(json.getParentFile().mkdirs() || json.getParentFile().isDirectory());
        // The smallest sticker.json that carries a component version.
        Files.write(json.toPath(), "{\"componentList\":[{\"version\":\"21017\"}]}".getBytes(StandardCharsets.UTF_8));
        // Its avatar: a model with the skeleton root the renderer poses.
        File model = new File(StickerUtil.getMyEmojiGltfFilePath(packageName));
        assertTrue(model.getParentFile().mkdirs() || model.getParentFile().isDirectory());
        // Two nodes: the scene's root `rig_GRP` has one child, `hips_JNT`, placed 100 units up.
        Files.write(model.toPath(), ("{\"scenes\":[{\"nodes\":[0]}],\"nodes\":[{\"name\":\"rig_GRP\",\"children\":[1]},"
                + "{\"name\":\"hips_JNT\",\"translation\":[0,100,0]}]}").getBytes(StandardCharsets.UTF_8));
        // Written beside the model file, in the same folder.
        Files.write(new File(model.getParentFile(), "avatarPref.json").toPath(),
                "{\"bodyType\":\"male\",\"savedByVersion\":\"500000000\"}".getBytes(StandardCharsets.UTF_8));
        return created;
    }

    @Before
    public void installTwoMyEmojis() throws Exception {
        createdDirs.add(installMyEmoji(context, FIRST));
        createdDirs.add(installMyEmoji(context, SECOND));
    }

    /** Removes a folder a test created (as installMyEmoji returns it), with all in it; null or gone is fine. */
    public static void removeFolder(File folder) throws IOException {
        if (folder != null && folder.exists()) {
            // Reverse order visits children before their parents, so each folder is empty by the
            // time `File.delete` reaches it, since that call does not remove a non-empty folder.
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** Measures and lays out a view 1080 wide and the given height, so a list binds its rows. */
    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    @After
    public void removeStickerFiles() throws Exception {
        for (File dir : createdDirs) {
            removeFolder(dir);
        }
    }

    private static RecyclerView layOut(Activity activity) {
        // Idles first so the list has received its data before it is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.grid_emoji_list_frame).findViewById(R.id.myemoji_item_list);
        // 1800 high is enough here for the title row, both my-emojis and the create row to be
        // bound as children.
        layOut(list, 1800);
        return list;
    }

    private static View itemOf(RecyclerView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The adapter position of the child is used as the index into `MyEmojiContent.ITEMS`.
            // Only rows currently laid out are searched, and an `AssertionError` is thrown if none
            // matches.
            int position = list.getChildAdapterPosition(child);
            if (packageName.equals(com.samsung.android.aremoji.home.myemoji.MyEmojiContent.ITEMS.get(position).getPackageName())) {
                return child;
            }
        }
        throw new AssertionError(packageName + " is not shown");
    }

    @Test
    public void listShowsProviderMyEmojisSelectsAndDeletesOne() {
        // The screen opens with FIRST already selected, so clicking SECOND is a real change.
        Intent intent = new Intent(context, MyEmojiListActivity.class).putExtra("selected_my_emoji", FIRST);
        MyEmojiListActivity activity = Robolectric.buildActivity(MyEmojiListActivity.class, intent).setup().get();
        RecyclerView list = layOut(activity);

        // Title row, the two my-emojis, and the create row.
        assertEquals(4, list.getAdapter().getItemCount());

        // Picking the other my-emoji makes it the screen's result.
        itemOf(list, SECOND).performClick();
        // A pick sets the result right away but does not finish the screen, as the final assertion
        // shows.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SECOND, shadowOf(activity).getResultIntent().getStringExtra("selected_my_emoji"));

        // More > Delete > confirm removes it and asks the provider service to delete its package.
        itemOf(list, SECOND).findViewById(R.id.myemoji_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 2 is the third menu entry, which this screen uses for Delete.
        menu.getListView().performItemClick(null, 2, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AREmojiProviderService.ACTION_DELETE_DOWNLOAD_STICKER, delete.getAction());
        assertEquals(SECOND, delete.getStringExtra(AREmojiProviderService.KEY_STICKER_PACKAGE_NAME));
        // The deleted my-emoji leaves the list at once, so the count drops from 4 to 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeRoutesShortcutsForTheMyEmojiPickedInTheList() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BackendServiceTest.registerBackendService(app);
        ActivityController<HomeMain> controller = Robolectric.buildActivity(HomeMain.class).setup();
        HomeMain home = controller.get();

        // Opening the list from the home's menu sends the home's current my-emoji as the
        // preselected one.
        shadowOf(home).clickMenuItem(R.id.menu_home_my_emoji_list);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MyEmojiListActivity.class.getName(), list.getComponent().getClassName());
        // Package names sort descending, so the first my-emoji listed is SECOND.
        assertEquals(SECOND, list.getStringExtra("selected_my_emoji"));

        // Delivers the list's result as if the user picked FIRST there.
        shadowOf(home).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("selected_my_emoji", FIRST));
        // Pausing and resuming runs `onResume`, which loads the newly selected my-emoji.
        controller.pause().resume();
        // The my-emoji area shows the selected my-emoji's avatar, once the delayed main-thread
        // task that the load in onResume posts has put it in the scene.
        ViewGroup area = home.findViewById(R.id.category_myemoji_content_layout);
        View avatarView = area.getChildAt(0);
        Canvas[] shown = new Canvas[1];
        // Each poll lays the avatar view out as a 1080 square and draws it into a fresh canvas.
        // Polling ends once the draw records a round rect, which marks the avatar as shown.
        EmojiCameraTest.waitFor(() -> {
            avatarView.layout(0, 0, 1080, 1080);
            shown[0] = new Canvas();
            avatarView.draw(shown[0]);
            return shadowOf(shown[0]).getRoundRectPaintHistoryCount() > 0;
        });
        assertEquals(1, shadowOf(shown[0]).getRoundRectPaintHistoryCount());
        // 540, 540 is the centre of the 1080 square, so the drawn shape covers the middle of the
        // view.
        assertTrue(shadowOf(shown[0]).getLastDrawnRoundRect().rect.contains(540, 540));
        home.findViewById(R.id.myprofile_shortcut).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.android.aremoji.home.profile.ProfileActivity", profile.getComponent().getClassName());
        // The profile screen receives the my-emoji picked in the list, not the one first offered.
        assertEquals(FIRST, profile.getStringExtra("selected_my_emoji"));
        // This test builds its own home controller, so it also destroys it here.
        controller.pause().stop().destroy();
    }
}
