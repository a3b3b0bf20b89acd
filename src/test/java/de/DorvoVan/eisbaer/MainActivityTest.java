/*
 * Runs MainActivity under Robolectric and checks what it loads and shows: the home URL built from
 * saved settings, window progress, settings that reload only after an edit and survive a stop,
 * warning dialogs, the how-to and disclaimer pop-ups, and the menu key hiding the tabs. Most tests
 * first write the settings through start() and only then build the activity, because the activity
 * reads them while it is being set up. Tests reach the views through resource ids and the
 * activity's mTabHost and mTabs fields, and they switch tabs by the "home" and "params" tags.
 */
package de.DorvoVan.eisbaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.RealTabHost.class, MainActivityTest.RealTabSpec.class})
public class MainActivityTest 
{
    /** Robolectric's own TabHost shadows keep the tab content out of the window; these give back the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    // Same application context the activity uses, so preferences written here are the ones it
    // reads.
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences()
    {
        return context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE);
    }

    private ActivityController<MainActivity> start(String url, String port, String params)
    {
        // commit() writes synchronously, so the values are in place before the activity below is
        // created.
        preferences().edit().putString("URL", url).putString("Port", port).putString("Params", params).commit();
        // setup() runs the lifecycle through resume, so the returned controller holds a visible,
        // started activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private WebView webView(MainActivity activity)
    {
        return activity.findViewById(R.id.webView1);
    }

    private String alertMessage()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void homeTabLoadsUrlFromSavedSettingsWithJavaScriptAndKeepsLinks()
    {
        WebView webView = webView(start("localhost", "8080", "path").get());
        assertEquals("http://localhost:8080/path", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Returning false means the WebView follows the link itself instead of handing it to
        // another app.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/other"));
    }

    @Test
    public void pageProgressDrivesWindowProgressBar()
    {
        MainActivity activity = start("localhost", "", "").get();
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 50);
        // The window's horizontal progress bar is a framework view, so its id is looked up by name
        // in the android package.
        int barId = Resources.getSystem().getIdentifier("progress_horizontal", "id", "android");
        // Page progress 0 to 100 is expected scaled by 100, so 50 becomes 5000.
        assertEquals(5000, ((ProgressBar) activity.getWindow().getDecorView().findViewById(barId)).getProgress());
    }

    @Test
    public void settingsShowCurrentValuesAndReloadOnlyAfterAnEdit()
    {
        MainActivity activity = start("localhost", "8080", "path").get();
        // Marks the WebView so that any reload on returning to home would replace this URL.
        webView(activity).loadUrl("about:blank");
        activity.mTabHost.setCurrentTabByTag("params");
        EditText url = activity.findViewById(R.id.editURL);
        EditText port = activity.findViewById(R.id.editPort);
        EditText params = activity.findViewById(R.id.editParams);
        assertEquals("localhost", url.getText().toString());
        assertEquals("8080", port.getText().toString());
        assertEquals("path", params.getText().toString());

        activity.mTabHost.setCurrentTabByTag("home");
        // Still about:blank: only looking at the settings must not trigger a reload.
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());

        // A given https:// stays, and an empty port or parameter adds nothing
        activity.mTabHost.setCurrentTabByTag("params");
        url.setText("https://example.org");
        port.setText("");
        params.setText("");
        activity.mTabHost.setCurrentTabByTag("home");
        assertEquals("https://example.org", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void settingsAreSavedOnStopAndReadAtNextStart()
    {
        ActivityController<MainActivity> controller = start("localhost", "8080", "path");
        controller.get().mTabHost.setCurrentTabByTag("params");
        ((EditText) controller.get().findViewById(R.id.editPort)).setText("9090");
        controller.get().mTabHost.setCurrentTabByTag("home");
        // The settings are expected to be saved during pause or stop, not while typing.
        controller.pause().stop();
        assertEquals("9090", preferences().getString("Port", null));

        // No preferences are written here, so the URL can only come from what the first activity
        // saved.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://localhost:9090/path", shadowOf(webView(next)).getLastLoadedUrl());
    }

    @Test
    public void firstRunWithoutUrlAsksForOne()
    {
        // No settings are written first, so the activity starts without a URL.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Please type in an URL under Settings Tab.", alertMessage());
    }

    @Test
    public void noNetworkWarnsAndLoadsNothing()
    {
        // A null active network is how the connectivity check sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start("localhost", "", "").get();
        assertEquals("No internet connection. Try again later.", alertMessage());
        // Nothing was loaded at all, not even the saved URL.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    // Opens the settings tab, clicks the given button, checks that the dialog text equals the raw
    // file, and checks that OK closes it.
    private void assertPopUp(int buttonId, String rawFile) throws Exception
    {
        MainActivity activity = start("localhost", "", "").get();
        activity.mTabHost.setCurrentTabByTag("params");
        activity.findViewById(buttonId).performClick();
        // Lets the queued dialog-fragment transaction run so the dialog exists.
        ShadowLooper.idleMainLooper();
        // The expected text is read from the source tree, so the relative path needs the module
        // directory as the working directory.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw", rawFile)), "UTF-8"), alertMessage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal run before checking that the dialog is gone.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void howToButtonShowsHowToText() throws Exception
    {
        assertPopUp(R.id.buttonHowTo, "howto.txt");
    }

    @Test
    public void disclaimerButtonShowsDisclaimerText() throws Exception
    {
        assertPopUp(R.id.buttonDisclaimer, "disclaimer.txt");
    }

    @Test
    public void eachMenuKeyPressHidesOrShowsTheTabs()
    {
        MainActivity activity = start("localhost", "", "").get();
        // Each call toggles the tab bar: the first hides it, the second shows it again.
        activity.openOptionsMenu();
        assertEquals(View.GONE, activity.mTabs.getVisibility());
        activity.openOptionsMenu();
        assertEquals(View.VISIBLE, activity.mTabs.getVisibility());
    }
}
