package de.DorvoVan.eisbaer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * Splashscreen which is shown shortly at start of the app
 * before the main activity is opened.
 * 
 */
public class SplashScreenActivity extends FragmentActivity 
{
    private Handler splashHandler;

    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        doInit(); 
    }

    @Override
    protected void onDestroy()
    {
        // Leaving during the delay (e.g. with back) must not open the main activity afterwards.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Load the new activity and stop this one.
     */
    protected void startNextActivity()
    {
        // Finishing here keeps the splash screen out of the back stack, so pressing back in
        // MainActivity does not return to it.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    protected void doInit()
    {
        // Open the main activity after a short delay
        splashHandler = new Handler();
        // The delay is 2000 milliseconds, posted on the main thread's looper.
        splashHandler.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
                startNextActivity();
            }
        }, 2000);
    }
}
