/*
 * Robolectric tests of the home screen, reached the way the launcher reaches it:
 * `ShortcutActivity` starts `HomeMain`, and the recorded intent is used to build the home. The
 * tests check the card lists and the what's-new pager, and that cards, the banner and shortcuts
 * start the expected screens. A backend service is registered before each test, and the home
 * controller is kept so `closeHome` can destroy it, which unbinds the backend. `clickFirstCard`
 * lays a list out first, because a `RecyclerView` has no children to click until it has been
 * measured and laid out.
 */
package com.samsung.android.aremoji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.SuggestionActivity;
import com.samsung.android.aremoji.network.BackendServiceTest;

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

@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    @Before
    public void registerBackendService() {
        BackendServiceTest.registerBackendService(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by `startHomeFromLauncher`; it stays null in a test that never reaches the home, which
     * is why `closeHome` checks it.
     */
    private ActivityController<HomeMain> homeController;

    /** Closing the home unbinds the backend, so later tests bind it afresh. */
    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
    }

    /** Starts the launcher entry and follows it to the home screen, as Android does. */
    private HomeMain startHomeFromLauncher() {
        // `setup` runs create, start and resume, during which the launcher starts the home and
        // finishes itself.
        ShortcutActivity launcher = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeMain.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The home is built from the launcher's own intent, so it sees the same extras it would
        // get on a device.
        homeController = Robolectric.buildActivity(HomeMain.class, next).setup();
        // Runs work the home posted to the main thread while starting, such as filling its lists.
        ShadowLooper.idleMainLooper();
        return homeController.get();
    }

    private static void clickFirstCard(RecyclerView list) {
        // The width is exactly 1080 and the height at most 2000, so the list sizes itself to its
        // rows and binds at least the first one; without this `getChildAt(0)` is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.getChildAt(0).performClick();
    }

    @Test
    public void launcherOpensHomeWithCardRows() {
        HomeMain home = startHomeFromLauncher();

        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.home_contents_container));
        RecyclerView danceCards = home.findViewById(R.id.recyclerview_category_dance_card);
        assertEquals(HomeContent.DANCE_CARDS_ITEMS.size(), danceCards.getAdapter().getItemCount());
        RecyclerView suggestions = home.findViewById(R.id.recyclerview_category_emoji_suggestion_list);
        assertEquals(HomeContent.EMOJI_SUGGESTION_ITEMS.size(), suggestions.getAdapter().getItemCount());
        ViewPager whatsNew = home.findViewById(R.id.viewpager_whats_new);
        // The pager is expected to start at the item count times 1000; for example, with 3 items
        // the current item is 3000.
        assertEquals(HomeContent.WHATS_NEW_ITEMS.size() * 1000, whatsNew.getCurrentItem());
    }

    @Test
    public void cardAndAppShortcutOpenTheirScreens() {
        HomeMain home = startHomeFromLauncher();

        // A suggestion card opens the suggestion screen with that card's file name.
        RecyclerView suggestions = home.findViewById(R.id.recyclerview_category_emoji_suggestion_list);
        clickFirstCard(suggestions);
        Intent suggestion = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.android.aremoji.camera.SuggestionActivity", suggestion.getComponent().getClassName());
        assertEquals(HomeContent.EMOJI_SUGGESTION_ITEMS.get(0).getContentExtra(),
                suggestion.getStringExtra("selected_suggestion_file"));
        // It opens with only that card's suggestion.
        SuggestionActivity suggestionScreen = Robolectric.buildActivity(SuggestionActivity.class, suggestion).setup().get();
        RecyclerView navigator = suggestionScreen.findViewById(R.id.suggestion_navigator);
        assertEquals(1, navigator.getAdapter().getItemCount());

        // The what's-new banner opens the tutorial its card names.
        ViewPager whatsNew = home.findViewById(R.id.viewpager_whats_new);
        whatsNew.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        whatsNew.layout(0, 0, 1080, 600);
        // Every page view the pager laid out is clicked, since which child holds the current page
        // is not fixed.
        for (int i = 0; i < whatsNew.getChildCount(); i++) {
            whatsNew.getChildAt(i).performClick();
        }
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.android.aremoji.home.StudioTutorialActivity", tutorial.getComponent().getClassName());
        assertNotNull(tutorial.getStringExtra("tutorial_contents"));

        // The camera app shortcut opens the emoji camera.
        View cameraShortcut = home.findViewById(R.id.camera_shortcut);
        // The camera shortcut is either a visible view of its own or, when that view is hidden,
        // the first card of the app-shortcut list.
        if (cameraShortcut.getVisibility() == View.VISIBLE && cameraShortcut.isShown()) {
            cameraShortcut.performClick();
        } else {
            RecyclerView shortcuts = home.findViewById(R.id.recyclerview_category_app_shortcut);
            clickFirstCard(shortcuts);
        }
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.android.aremoji.camera.Camera", camera.getComponent().getClassName());
    }

    @Test
    public void withoutMyEmojiProfileShortcutOffersCreatingOne() {
        HomeMain home = startHomeFromLauncher();

        home.findViewById(R.id.myprofile_shortcut).performClick();
        // Without a my-emoji, the profile shortcut starts nothing and shows a dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling run before the started activity is read.
        ShadowLooper.idleMainLooper();

        Intent suggestion = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.android.aremoji.camera.SuggestionActivity", suggestion.getComponent().getClassName());
    }
}
