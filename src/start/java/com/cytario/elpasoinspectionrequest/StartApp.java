/*
 * Runs the app under Robolectric against a freshly seeded agency server. It lets the splash screen
 * pass control to the home screen and prints the home title, the visible texts and hints, and any
 * message dialog.
 */
package com.cytario.elpasoinspectionrequest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import agencyserver.AgencyServer;

/**
 * The start command (see README): brings the agency-server replacement up, launches ActivitySplash
 * under Robolectric as Android would, waits until ActivityHome shows and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Started before any activity, so the app's first requests reach the seeded server.
        AgencyServer.startFresh();
        System.out.println("Agency server replacement listening at " + Constants.URL);
        // setup() runs the create, start and resume steps.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        System.out.println("Splash screen shown");
        // Peek only looks, so the started intent stays queued for the next line.
        AppTestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Taking the splash's intent passes its extras to the home screen built from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        // Waits for loading to finish, so the printout shows loaded content.
        AppTestSupport.awaitNoProgress();

        System.out.println("Home screen: " + home.getActionBar().getTitle());
        print(home.findViewById(android.R.id.content));
        // Null when no message dialog is showing.
        AlertDialog message = AppTestSupport.shownAlert();
        if (message != null) {
            System.out.println("Agency message: " + shadowOf(message).getTitle() + " - " + shadowOf(message).getMessage());
        }
    }

    /**
     * Walks the view tree depth-first and skips hidden views together with their children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a TextView subclass; in the other
        // order, fields would print their text instead of their hint.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
