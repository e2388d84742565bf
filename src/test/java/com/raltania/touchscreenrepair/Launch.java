/*
 * Opens whatever activity the manifest marks as launcher and waits for its app list to get an
 * adapter. It then saves the whole window as a PNG and prints every visible text. Idle.until
 * drives the main looper so the list load can finish before anything is drawn.
 */
package com.raltania.touchscreenrepair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command (-Dtest=Launch). It starts the manifest's launcher
 * activity from its launcher intent, as Android does, with the stand-in server from stubs/
 * running, writes target/first-screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Because the class is resolved from the launch intent instead of being named here, a
        // change of launcher activity is picked up without editing this code.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView apps = (ListView) activity.findViewById(R.id.apps);
        Idle.until(() -> apps.getAdapter() != null);
        View root = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so its size gives the size of the bitmap.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/first-screen.png; texts on the screen:");
        printTexts(root);
    }

    /**
     * Walks the view tree depth first and prints each shown TextView that has text; buttons print
     * too, since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
