/*
 * Launches whichever activity the manifest names as launcher and lets it load. It then prints each
 * visible non-empty text on screen, marking checkable views on or off, and draws the window into a
 * PNG file. Native graphics mode and the fixed phone-sized xhdpi qualifiers make the image real
 * pixels of a 360 by 640 dp screen.
 */
package com.brivario.bbmanga;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the launcher activity of the manifest, run under Robolectric against
 * the stand-in server; prints what the screen shows and draws it to target/app-start.png. Its name
 * keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The class comes from the package manager rather than being named here, so the test
        // follows whatever activity the manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        View screen = activity.getWindow().getDecorView();
        // A fresh layout followed by settling gives the views their final sizes before printing
        // and drawing; a zero-sized window would make createBitmap throw.
        screen.requestLayout();
        settle();

        System.out.println("== " + launcher.getComponent().getShortClassName() + " shows:");
        print(screen, "  ");

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen drawn to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A hidden view, or one with no area on screen, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " [on]" : " [off]") : "";
            // Line breaks become " | " so that each text stays on a single output line.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | ") + state);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so the output is a flat list in child order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
