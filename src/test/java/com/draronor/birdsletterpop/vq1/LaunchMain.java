/*
 * Finds the launcher activity through the package manager and builds it with choreographer frames
 * paused. It then advances the main looper, first for up to 100 rounds until DataModel.homeAdsData
 * is set and then for 40 more. Finally, print walks the decor view tree, skipping hidden views,
 * and the tree is drawn with native graphics into a bitmap at the screen size that @Config sets.
 */
package com.draronor.birdsletterpop.vq1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronor.birdsletterpop.vq1.rest.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (./start.sh): opens the launcher activity as a device would, waits for the server's
 * answer, prints the views on screen and writes a picture of the screen to target/screen.png.
 * Not a test: surefire's name patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LaunchMain {

    @Test
    public void launch() throws Exception {
        ShadowChoreographer.setPaused(true);
        String name = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
        // The class comes from the manifest's launcher entry, and asSubclass fails if it is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Each round is 50 ms of looper time and 50 ms of real time, so the wait for the answer is
        // at most about 5 s and does not fail if no answer arrives.
        for (int i = 0; i < 100 && DataModel.homeAdsData == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Another 2 s of looper time lets the screen finish what the answer started before it is
        // captured.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, which comes from the
        // w411dp-h891dp-xxhdpi qualifiers.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so hidden views and their
        // subtrees are left out.
        if (!view.isShown()) {
            return;
        }
        // Views with an id print its resource entry name after " #", for example " #toolbar".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Each level of depth adds two spaces of indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
