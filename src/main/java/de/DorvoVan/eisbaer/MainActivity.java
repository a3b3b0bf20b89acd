/*
 * A single activity with two tabs: a WebView tab that loads an address built from a host, a port
 * and a path, and a settings tab with edit fields for those three parts. The values start from
 * SharedPreferences, with resource strings as fallback. They are copied into the fields when the
 * settings tab content is created, read back from the fields when the home tab is selected again,
 * and written to the preferences in onStop. Each page load is gated by isConnected, and showPopUp
 * reports a missing URL or a missing connection.
 */
package de.DorvoVan.eisbaer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity extends FragmentActivity implements OnTabChangeListener 
{
	public static final String PREFERENCES = "EisBaer_Preference";
	
	TabHost mTabHost;
    TabWidget mTabs;
    TextView mTitleView;
    /**
     * The last values applied to the WebView; onTabChanged compares the edit fields against them
     * to decide whether to reload.
     */
    String currentURL = null;
    String currentPort = null;
    String currentParams = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Enable the progress bar in the window
		// Must be requested before setContentView
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activity_main);
		
		// The WebChromeClient set up for the home tab drives this bar.
		this.setProgressBarVisibility(true);
		
		// The resource strings serve only as defaults until onStop has saved values under the
		// same three keys.
		SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        currentURL = settings.getString("URL", getResources().getString(R.string.defaultURL));
        currentPort = settings.getString("Port", getResources().getString(R.string.defaultPort));
        currentParams = settings.getString("Params", getResources().getString(R.string.defaultParams));
        
        // setup TabHost
        mTabHost = findViewById(android.R.id.tabhost);
        mTabs = findViewById(android.R.id.tabs);
		// A TabHost obtained through findViewById must be set up before any tab is added.
		mTabHost.setup();
		// Registered before the tabs exist, so adding the first tab, which selects it, already
		// calls onTabChanged with "home".
		mTabHost.setOnTabChangedListener(this);
		
		// Create tab specification by passing a reference to TabHost
		TabSpec tabSpec = mTabHost.newTabSpec("home")
								  .setIndicator("EisBaer", getResources().getDrawable(R.drawable.house));
        // Each tab gets its own factory, which picks the content by tag, so these tags must match
        // the strings checked in createTabContent.
        tabSpec.setContent(new TabFactory());
        mTabHost.addTab(tabSpec);
        
        // Create another tab specification by passing a reference to TabHost
		tabSpec = mTabHost.newTabSpec("params")
						  .setIndicator("Settings", getResources().getDrawable(R.drawable.gear));
        tabSpec.setContent(new TabFactory());
        mTabHost.addTab(tabSpec);
	}

    /**
     * Builds a tab's view when the TabHost first asks for it; a tag other than "home" or "params"
     * yields null.
     */
    public class TabFactory implements TabContentFactory 
    {

		@Override
		public View createTabContent(String tag) 
		{
			View v = null;
			
			if (tag.equals("params")) 
			{
				v = getLayoutInflater().inflate(R.layout.tab_params, null);
				// The fields are filled once, from the values current at inflation; later typing
				// stays only in the views until the home tab is selected.
				EditText editUrl = v.findViewById(R.id.editURL);
				editUrl.setText(currentURL);
				EditText editPort = v.findViewById(R.id.editPort);
				editPort.setText(currentPort);
				EditText editParams = v.findViewById(R.id.editParams);
				editParams.setText(currentParams);
				
				Button btnHowTo = v.findViewById(R.id.buttonHowTo);
                btnHowTo.setOnClickListener(new OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                    	showPopUp("HowTo");
                    }
                });
				
                Button btnDisclaimer = v.findViewById(R.id.buttonDisclaimer);
                btnDisclaimer.setOnClickListener(new OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                    	showPopUp("Disclaimer");
                    }
                });
			} 
			else if (tag.equals("home")) 
			{
				v = getLayoutInflater().inflate(R.layout.tab_home, null);
				// The root of tab_home must itself be the WebView, or this cast fails;
				// onTabChanged later finds the same view by R.id.webView1.
				WebView myWebView = (WebView) v;
				
				// To stay inside the WebView after clicking link
				myWebView.setWebViewClient(new WebViewClient() 
				{
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) 
				    {
				        // Returning false lets the WebView load the link itself rather than
				        // handing it to another app.
				        return false;
				    }
				});
				
				// For progress bar
				myWebView.setWebChromeClient(new WebChromeClient() 
				{
					@Override
					public void onProgressChanged(WebView view, int progress) 
					{
					   // WebView reports 0 to 100 while the window bar runs 0 to 10000, so 100
					   // becomes 10000, a full bar, which hides it.
					   MainActivity.this.setProgress(progress * 100); //Make the bar disappear after URL is loaded
					}
				});
				
				// Load the URL only if there is an internet connection
				if (isConnected())
				{
					// When no host is set, createURL shows the NoURL popup itself.
					myWebView.loadUrl(createURL());
				}
				else
				{
					showPopUp("NoInternet");
				}
				
				// Overlay the scrollbars at the edge of the view
				myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				
				// Settings of homepage
				WebSettings webSettings = myWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setBuiltInZoomControls(true);
			}
			return v;
		}
    	
    }

	@Override
	public void onTabChanged(String tag) 
	{
		// The settings fields can only be read once more than one tab exists
		if (tag.equals("home") && mTabHost.getTabWidget().getChildCount() > 1) 
		{
			String newURL = ((EditText)findViewById(R.id.editURL)).getText().toString();
			String newPort = ((EditText)findViewById(R.id.editPort)).getText().toString();
			String newParams = ((EditText)findViewById(R.id.editParams)).getText().toString();
			
			// Reload only if at least one of the three values differs; switching back with
			// unchanged values keeps the current page.
			if (!currentURL.equals(newURL) || !currentPort.equals(newPort) || !currentParams.equals(newParams))
			{
					WebView myWebView = findViewById(R.id.webView1);
					currentURL = newURL;
					currentPort = newPort;
					currentParams = newParams;
					if (isConnected())
					{
						myWebView.loadUrl(createURL());
					}
					else
					{
						showPopUp("NoInternet");
					}
			}
		}
	}
    
    private String createURL()
    {
    	String createdURL = "";
    	if (!currentURL.equals("") && !currentURL.equals("http://") && !currentURL.equals("https://"))
    	{
    		// If no http:// or https:// protocol is written, then it assumes http://
    		if (!currentURL.startsWith("http://") && !currentURL.startsWith("https://"))
    		{
    			createdURL = "http://";
    		}
        	createdURL += currentURL;
        	if (!currentPort.equals(""))
        	{
        		createdURL += ":" + currentPort;
        	}
        	if (!currentParams.equals(""))
        	{
        		createdURL += "/" + currentParams;
        	}
    	}
    	else
    	{
    		showPopUp("NoURL");
    	}
    	return createdURL;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Flips the tab strip between visible and gone each time the menu is prepared; INVISIBLE
    	// is left as is. Returning true lets the menu show.
    	if (mTabs.getVisibility() == View.GONE) 
    	{
			mTabs.setVisibility(View.VISIBLE);
        }
		else if (mTabs.getVisibility() == View.VISIBLE) 
		{
			mTabs.setVisibility(View.GONE);
        }
    	
		return true;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Saves the values last applied on a home-tab switch, not any unapplied text still in the
		// settings fields.
		SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("URL", currentURL);
		editor.putString("Port", currentPort);
		editor.putString("Params", currentParams);
		
		// Commit the edits!
		editor.commit();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	}
	
	private boolean isConnected()
	{
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected here.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) 
	    {
	    	return true;
	    }
	    return false;
	}
	
	private void showPopUp(String popUpType)
	{
		// Disclaimer and HowTo go to PopUpDialogFragment; every other type gets a plain
		// AlertDialog, and a type other than NoURL or NoInternet leaves the message null.
		if (!popUpType.equals("Disclaimer") && !popUpType.equals("HowTo"))
		{
			String text = null;
			if (popUpType.equals("NoURL"))
				text = "Please type in an URL under Settings Tab.";
			else if (popUpType.equals("NoInternet"))
				text = "No internet connection. Try again later.";
			
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage(text);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
	        // The popup type reaches the fragment only as its fragment tag.
	        new PopUpDialogFragment().show(getSupportFragmentManager(), popUpType);
		}
	}
}
