package com.syradex.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the host does; not a test, and left out of the default test run:
 * mvn -B test -Dtest=StartApp. Opens the manifest's launcher activity, goes into the day reader
 * through its button, prints the reader's title button and writes a screenshot of each screen to
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity home = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        screenshot(home, "home");
        home.findViewById(R.id.startreading).performClick();
        Activity reader = start(shadowOf(home).getNextStartedActivity());
        ReaderTest.idleUntil(() -> ((Button) reader.findViewById(R.id.titlebutton)).getText().length() > 0);
        // lets the background renderer draw the visible pages
        ReaderTest.idleUntil(() -> false);
        System.out.println(((Button) reader.findViewById(R.id.titlebutton)).getText());
        screenshot(reader, "reader");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
