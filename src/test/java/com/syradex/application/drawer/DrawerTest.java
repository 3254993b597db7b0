/*
 * Checks the app's way in under Robolectric: the package's launch intent must name drawer, and a
 * click on drawer's start button must start the day reader. Robolectric records the started intent
 * instead of launching it, so the test reads the component off the shadow.
 */
package com.syradex.application.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.syradex.application.R;
import com.syradex.application.mainreading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void launcherLeadsIntoTheDayReader() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(drawer.class.getName(), launch.getComponent().getClassName());

        drawer home = Robolectric.buildActivity(drawer.class, launch).setup().get();
        home.findViewById(R.id.startreading).performClick();
        assertEquals(mainreading.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
