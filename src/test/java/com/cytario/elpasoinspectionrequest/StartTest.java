/*
 * Runs the splash screen under Robolectric and checks where it leads. Each test builds
 * ActivitySplash, advances the main looper's clock by three seconds, then reads the intent its
 * shadow recorded as the next started activity. The first test follows that intent into
 * ActivityHome and checks the license and authorization fields and the labels of the two buttons.
 * The second covers a splash rebuilt as on rotation, then a splash left with Back before the delay
 * ends.
 */
package com.cytario.elpasoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHome() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Advancing the main looper's clock by three seconds runs the tasks posted for that span,
        // and the assertions below rely on the splash starting the home screen within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        // Home is built from the captured intent itself, so it starts with whatever the splash put
        // into it.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.editTextLicenseNumber));
        assertNotNull(home.findViewById(R.id.editTextAuthorizationCode));
        assertEquals("Building", ((Button) home.findViewById(R.id.buttonBuilding)).getText().toString());
        assertEquals("Planning", ((Button) home.findViewById(R.id.buttonPlanning)).getText().toString());
    }

    @Test
    public void turnedSplashShowsAndOpensHomeOnceAndBackLeavesForGood() {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        // recreate() tears the activity down and builds a new instance as a configuration change
        // does, so get() below returns the rebuilt splash, not the first one.
        controller.recreate();
        ActivitySplash turned = controller.get();
        assertNotNull(((ViewGroup) turned.findViewById(android.R.id.content)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivityHome.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        // A second poll gives null, so the delay led to a single start of home and not one per
        // instance.
        assertNull(shadowOf(turned).getNextStartedActivity());
        assertTrue(turned.isFinishing());

        controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Here Back is pressed and the activity destroyed before the three seconds pass, so
        // nothing may start once the clock is advanced.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
