package com.samsung.android.aremoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.aremoji.network.BackendServiceImpl;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.server.ContentServer;

/**
 * The start command (see README): launches the launcher activity of the manifest, or the activity
 * named by -Dstart.activity (extras from -Dstart.extras=key=value;key=value; -Dstart.grant=true grants
 * the manifest's permissions, as a user who allowed them), follows the activities
 * that a finishing activity starts, lets the main looper settle, prints the texts on screen and
 * writes a PNG of the window to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        serveContent(pkg);
        if (Boolean.getBoolean("start.grant")) {
            // As a user who allowed every permission the manifest asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                    .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? launcherIntent(pkg)
                : new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        // On Android, binding the app's own service creates it; Robolectric needs its binder
        // registered. The backend service is the one in-app service the screens bind.
        bindable(BackendServiceImpl.class);
        Activity activity = launch(intent);
        for (int hops = 0; hops < 5 && activity.isFinishing(); hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
        }
        // The app's own threads (camera, renderer, loaders) post back to the main looper: let them run a while.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /** The first activity of the manifest, in its order, that the launcher lists. */
    private static Intent launcherIntent(String pkg) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> launchers = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            for (ResolveInfo launcher : launchers) {
                if (launcher.activityInfo.name.equals(info.name)) {
                    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClassName(pkg, info.name);
                }
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    /**
     * With -Dstart.content=<folder> (and optionally -Dstart.content.port), the loopback content
     * server serves that folder as the video-maker and character servers.
     */
    private static void serveContent(String pkg) throws Exception {
        String folder = System.getProperty("start.content", "");
        if (folder.isEmpty()) return;
        ContentServer server = new ContentServer(new File(folder), Integer.getInteger("start.content.port", 0));
        server.start();
        System.setProperty("aremoji.content.server", server.getBaseUrl());
        System.out.println("Content server: " + server.getBaseUrl() + " serving " + folder);
    }

    private static void bindable(Class<? extends android.app.Service> cls) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(cls, bind).create().get().onBind(bind));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
