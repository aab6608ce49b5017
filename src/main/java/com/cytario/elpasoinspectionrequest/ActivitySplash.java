package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * Splash screen shown on launch; after a fixed delay it opens ActivityHome and finishes itself.
 */
public class ActivitySplash extends Activity {
    // Splash screen timer
    private static final int SPLASH_DISPLAY_TIME = 2000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance shows the layout and posts its own hand-off, which onDestroy removes, so a
        // recreated instance (e.g. after rotation) starts ActivityHome once, and leaving with back
        // starts nothing.
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen
             */
            @Override
            public void run() {
                // This method will be executed once the timer is over

                Intent intent = new Intent();
                intent.setClass(ActivitySplash.this, ActivityHome.class);
                startActivity(intent);

                // close this activity
                finish();
                // Called right after finish() so the fade animations replace the default
                // transition.
                overridePendingTransition(R.anim.activityfadein,
                        R.anim.splashfadeout);

            }
        }, SPLASH_DISPLAY_TIME);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
