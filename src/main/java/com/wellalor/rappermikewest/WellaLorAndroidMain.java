/*
 * Runs a hybrid app whose screens are a local HTML page in a WebView, with this activity acting as
 * the native shell around it. Lifecycle events, the back key and menu choices are passed into page
 * functions through javascript: URLs. The page calls back through the JavaScriptInterface object
 * exposed as "Android". Those callbacks set the shared current-page and link flags that
 * onPrepareOptionsMenu reads to build the menu. At startup it fetches an ad zone id over HTTP,
 * falling back to the id cached in default shared preferences, and it may begin push registration.
 * The preference "PREF_REFRESH_CONTENT" links startup, startPushService and stopPushService: "-1"
 * asks for registration and a 24-hour default, "0" asks for unregistration, and other numbers are
 * hours between AlarmService alarms.
 */
package com.wellalor.rappermikewest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class WellaLorAndroidMain extends Activity 
{
	/**
	 * Created only when a usable zone id other than "0" is found; otherwise it stays null, which
	 * onDestroy checks.
	 */
	private AdView adView;
    private WebView mWebView;
	/**
	 * Id of the HTML section now shown, set from the page through setCurrPage; it selects which
	 * menu resource onPrepareOptionsMenu inflates.
	 */
	private String mCurrPage;
	/**
	 * Boxed flags set from the page; they are null until onCreate assigns false, and
	 * onPrepareOptionsMenu unboxes them, so onCreate must run first.
	 */
	private Boolean mHasOwnerPhone, mHasOwnerText, mHasStreamLink, mHasPhotosLink, mHasVideosLink;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
		    
	    	mWebView = (WebView) findViewById(R.id.webView);
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.setWebChromeClient(new WebChromeClient());
	        // Page scripts reach this object as window.Android; its public methods form the whole
	        // native API the page can call.
	        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
			
			// Locks the activity to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    
			mWebView.loadUrl("file:///android_asset/www/index.html");
					
			//Database
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			webSettings.setDatabaseEnabled(true);
			
			webSettings.setDomStorageEnabled(true);
			
			// Set the path
			String databasePath = this.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
			// Web SQL databases are stored in the app's private "database" directory.
			webSettings.setDatabasePath(databasePath); 
			// Replaces the plain WebChromeClient set earlier, so quota requests from page
			// databases are answered here.
			mWebView.setWebChromeClient(new WebChromeClient()
		      {
				@Override
				public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
						long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdate) 
				{
					// Grants a fixed 5 * 1024 * 1024 = 5,242,880 bytes whatever estimatedSize asks
					// for.
					quotaUpdate.updateQuota(5 * 1024 * 1024);
				}			
		      }
	        );
			//End Database 
			
			//Menu
			mCurrPage = "divBlogs";
        	mHasOwnerPhone = false;
        	mHasOwnerText = false;
        	mHasStreamLink = false;
        	mHasPhotosLink = false;
        	mHasVideosLink = false;
	        
			//Ads
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			//Display Ad
	        String sURL = getResources().getString(R.string.url_publisherid);
        	// The ad lookup URL is the publisher-id base from resources with id and username query
        	// parameters appended.
        	sURL += "&id=" + getResources().getString(R.string.userid);
        	sURL += "&username=" + getResources().getString(R.string.username);
        	// Blocking request; sendRequest yields "" on any failure, and a reply of "0" means no
        	// ad should be shown.
        	String sZoneID = sendRequest(this, sURL); //0 don't show ad
			
        	// A reply longer than 20 characters, such as an HTML error page, or an empty reply is
        	// treated as invalid and the last cached id is used instead; with nothing cached the
        	// id stays "" and no ad loads.
        	if (sZoneID.length() > 20 || sZoneID.equals(""))
		    	sZoneID = preferences.getString("AdPublisherID", "");
        	
        	Log.i(getClass().getSimpleName(), "Zone ID: " + sZoneID);
        	
        	// Only a non-empty id other than "0" leads to a banner.
        	if (!sZoneID.equals("0") && !sZoneID.equals("")) {
	        	//AdMob
 	            Log.i(getClass().getSimpleName(), "Load AdView for Publisher ID: ("+ sZoneID + ")");
 	            
 	            // Create the adView
 	            adView = new AdView(this, AdSize.BANNER, sZoneID);
 	            
 	            // Lookup your LinearLayout assuming it’s been given
 	            // the attribute android:id="@+id/admob"
 	            LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
 	            
 	            // Add the adView to it
 	            layout.addView(adView);
 	            
 	            // Initiate a generic request to load it with an ad
 	            AdRequest adRequest = new AdRequest();
 	            adView.loadAd(adRequest);
	        }
	        
	        // Any non-empty id, "0" included, is cached, so a later start with no usable reply
	        // repeats the last decision.
	        if (!sZoneID.equals("")) {
	        	SharedPreferences.Editor edit = preferences.edit();
	            edit.putString("AdPublisherID", sZoneID);
	            edit.commit();
	        }
	        
	        //Push Notifications
			if (preferences.getString("PUSH_REGISTERED", "").equalsIgnoreCase("")
					&& !preferences.getString("PREF_REFRESH_CONTENT", "").equalsIgnoreCase("0")) {
				
				// Runs only when "PUSH_REGISTERED" is empty and the user has not set refresh to
				// "0"; storing "-1" tells startPushService to register and use its 24-hour
				// default.
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("PREF_REFRESH_CONTENT", "-1");
				edit.commit();
				
				//Register with GCM User Rapid Push Notifications
				GCMRegistrar.checkDevice(this);
				// Library checks that the device and manifest support GCM before any registration
				// id is read.
				GCMRegistrar.checkManifest(this);				
				String regid = GCMRegistrar.getRegistrationId(this);
				if (regid.equals("")) {					
					// An empty id means not yet registered; register starts asynchronous
					// registration with the sender id from resources and returns no id itself.
					GCMRegistrar.register(this, getResources().getString(R.string.GCM_SenderID));					
				} else {
					Log.v(getClass().getSimpleName(), "Already registered");
				}
			}
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// Tells the page it has left the foreground.
    	mWebView.loadUrl("javascript:setForegroundGlobal(false);");
    }
    
    @Override
    protected void onResume() 
    {    	
        super.onResume();
        // Runs on first start too, since onResume follows onCreate.
        mWebView.loadUrl("javascript:Device_executeFOREGROUND();");
        
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity does not finish here; the page
        // decides and can call exitApp or requestBackground.
        mWebView.loadUrl("javascript:Device_executeKEYBACK();");
        return;
    }
	
    //Called before the activity is destroyed 
    @Override
	public void onDestroy() 
    {
    	// The page's exit hook is queued before the banner and the activity are torn down.
    	mWebView.loadUrl("javascript:Device_executeEXIT();");

    	// Destroy the AdView.
        if (adView != null) {
            adView.destroy();
          }
    	
		super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {    	
    	MenuInflater inflater = getMenuInflater();
        // Initial menu; onPrepareOptionsMenu rebuilds it each time it opens.
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Clearing first keeps each inflation from adding items on top of the previous page's
    	// menu.
    	menu.clear();
    	
    	MenuInflater inflater = getMenuInflater();
		if (mCurrPage.equals("divBlogs")) {
			inflater.inflate(R.menu.main_menu, menu);
		}
		else if (mCurrPage.equals("divBlogPage")) {
			inflater.inflate(R.menu.blog_menu, menu);
		}
		else if (mCurrPage.equals("divOptionsPage")) {
			inflater.inflate(R.menu.options_menu, menu);
		}
		else if (mCurrPage.equals("divAboutPage")) {
			inflater.inflate(R.menu.about_menu, menu);
		}
		else {
			// Unknown page ids fall back to the main menu.
			inflater.inflate(R.menu.main_menu, menu);
		}
    	
		// Flags only ever make items visible; with a flag false an item keeps the visibility given
		// in the menu resource, and findItem returns null when the current menu lacks that item,
		// which the null checks skip.
		if (mHasOwnerPhone)
		{
			final MenuItem objCall = menu.findItem(R.id.phoneCall);
			if (objCall != null) { 
				objCall.setVisible(true); 
			} 
		}
		if (mHasOwnerText)
		{
			final MenuItem objText = menu.findItem(R.id.phoneText);
			if (objText != null) { 
				objText.setVisible(true); 
			} 			
		}
		if (mHasStreamLink)
		{
			final MenuItem objStream = menu.findItem(R.id.stream);
			if (objStream != null) { 
				objStream.setVisible(true); 
			} 			
		}
		if (mHasPhotosLink)
		{
			final MenuItem objPhotos = menu.findItem(R.id.photos);
			if (objPhotos != null) { 
				objPhotos.setVisible(true); 
			} 			
		}
		if (mHasVideosLink)
		{
			final MenuItem objVideos = menu.findItem(R.id.videos);
			if (objVideos != null) { 
				objVideos.setVisible(true); 
			} 			
		}
		
		return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
        	// Each item runs one page function and returns true to mark the selection handled;
        	// unmatched ids go to the superclass.
        	case R.id.recommend:
        		mWebView.loadUrl("javascript:sendRecommend();");
        		return true;
        	case R.id.photos:
        		mWebView.loadUrl("javascript:launchPhotos();");
        		return true;
        	case R.id.videos:
        		mWebView.loadUrl("javascript:launchVideos();");
        		return true;
        	case R.id.phoneCall:
        		mWebView.loadUrl("javascript:phoneCall();");
        		return true;
        	case R.id.phoneText:
        		mWebView.loadUrl("javascript:phoneText();");
        		return true;        		
        	case R.id.stream:
        		mWebView.loadUrl("javascript:launchListenLive();");
        		return true;
        	case R.id.site:
        		mWebView.loadUrl("javascript:launchSite();");
        		return true;
        	case R.id.upgrade:
        		mWebView.loadUrl("javascript:CheckUpgradeMenu();");
        		return true;
        	case R.id.feedback:
        		mWebView.loadUrl("javascript:sendFeedack();");
        		return true;
        	case R.id.rate:
        		mWebView.loadUrl("javascript:rateThisApp();");
        		return true;
        	case R.id.back:
        		mWebView.loadUrl("javascript:ReturnToMainPage();");
        		return true;
        	case R.id.share:
        		mWebView.loadUrl("javascript:ShareBlog();");
        		return true;
        	case R.id.about:
        		mWebView.loadUrl("javascript:PAGE_AboutPage();");
        		return true;
        	case R.id.options:
        		mWebView.loadUrl("javascript:PAGE_OptionsPage();");
        		return true; 
        	case R.id.refresh:
        		mWebView.loadUrl("javascript:getBlogs();");
        		return true;     
        	case R.id.save:
        		mWebView.loadUrl("javascript:SaveOptions();");
        		return true;        		
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Sends a synchronous GET with header BVAPPNAME set to the username resource and returns the
     * body as text. BasicResponseHandler throws a ClientProtocolException for statuses of 300 and
     * above, so error statuses and I/O failures both leave the result "".
     */
    static String sendRequest(Context context, String sURL)
	{
		Log.i("WellaLorAndroidMain", "Send Request: " + sURL);
		
		String sResponse = "";
		
	    HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(sURL);
        request.addHeader("BVAPPNAME", context.getResources().getString(R.string.username));
        ResponseHandler<String> handler = new BasicResponseHandler();
        try {
        	sResponse = httpClient.execute(request, handler);
        } 
        catch (ClientProtocolException e) {
        	e.printStackTrace();
        } 
        catch (IOException e) {
        	e.printStackTrace();
        }
        // Each call builds its own client, so its connections are released here on both success
        // and failure.
        httpClient.getConnectionManager().shutdown();
        
        Log.i("WellaLorAndroidMain", "Response: " + sResponse);
        
        return sResponse;
	}
	
	//Wrapping Java in JavaScript, used to map Java to JavaScript functions.
    public class JavaScriptInterface 
    {

        /**
         * Context, vibrator and notification manager are looked up once in the constructor and
         * reused by the bridge methods.
         */
        Context mContext;
        Vibrator mVibrator;
        private int versionNumber;
		private String versionName;
		private String deviceID;
        NotificationManager mNotificationManager;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) 
		{
        	mContext = c;
        	mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 
        	
        	// If the package lookup fails, versionNumber stays 0 and versionName stays null, and
        	// the page getters return those.
        	try {
				// getPackageName() from Context or Activity object
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				versionNumber = pInfo.versionCode;
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
        	
        	final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        	// Read once here, so getDeviceID returns this cached value.
        	deviceID = tm.getDeviceId();
        	
        	mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        	
        }
        
        public void setCurrPage(String sPage)
        {
        	// The next menu opening inflates the menu for this page id.
        	mCurrPage = sPage;
        }
        
        public void setHasPhone(String sOwnerPhone)
        {
        	// Any non-empty text turns the call item on and "" turns it off; the same rule holds
        	// for the setters below.
        	mHasOwnerPhone = !sOwnerPhone.equals("");
        }        
        
        public void setHasText(String sOwnerText)
        {
        	mHasOwnerText = !sOwnerText.equals("");
        }        

        public void setHasStreamLink(String sStreamLink)
        {
        	mHasStreamLink = !sStreamLink.equals("");
        }

        public void setHasPhotosLink(String sPhotosLink)
        {
        	mHasPhotosLink = !sPhotosLink.equals("");
        }

        public void setHasVideosLink(String sVideosLink)
        {
        	mHasVideosLink = !sVideosLink.equals("");
        }
        
        public void exitApp()
        {
        	// finish leads to onDestroy, which sends the page's exit hook.
        	finish();
        }
        
        public void requestBackground()
        {
        	// Sends the whole task to the background without finishing, so the page state
        	// survives.
        	moveTaskToBack(true); 
        }
        
        /**
         * The annotation marks Vibrator.hasVibrator as a Honeycomb-level API.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB) public boolean hasVibrator()
        {
        	return mVibrator.hasVibrator();
        }
        
        public void vibrate(long iMilliSec)
        {
        	// Duration is in milliseconds; nothing happens on hardware without a vibrator.
        	if (hasVibrator())
        		mVibrator.vibrate(iMilliSec);
        }
        
        public String getModel()
        {
        	return Build.MODEL;
        }
        
        public String getOS()
        {
        	return Build.VERSION.RELEASE;
        }
        
        public String getCarrier()
        {
        	TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Name of the registered mobile network operator, read fresh on each call.
            return manager.getNetworkOperatorName();
        }
        
		public int getVersionCode() {
			// versionCode from the package info.
			return versionNumber;
		}
		
		public String getVersionName() {
			return versionName;
		}
        
        public String getDeviceID()
        {
        	return deviceID;
        }
        
        //Functions
        public void launchURL(String sURL)
        {
        	//Open the specified address in a browser.
        	if (sURL.startsWith("http://") || sURL.startsWith("https://")) {}
        	else
        		sURL = "http://" + sURL;
        	
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
 		    startActivity(browserIntent);        	
        }

        public void sendEmail(String sTo, String sSubject, String sBody)
        {
        	//Create the intent to open a new email interface
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); // Content Share via email
            // A non-empty recipient goes in as a one-element array; with none, an empty string is
            // stored under EXTRA_EMAIL instead.
            if (!sTo.equals(""))
            {
            	String[] strRecip = {sTo}; // Recipient
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strRecip);
            }
            else {
            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        	}
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sBody);
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822"); // MIME type of the data
            //Note that to ensure that the user always selects the app for sending email, instead of a default app to perform the action, we can use createChooser()
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        
        }
        
        public void sendSMS(String sTo, String sBody)
        {
        	// SENDTO with an sms: URI opens a messaging app with the number and sms_body text
        	// filled in; nothing is sent until the user does so.
        	Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+sTo) );
        	smsIntent.putExtra("sms_body", sBody);
        	startActivity(smsIntent);
        }
        
        public void callPhone(String sNumber)
        {
        	// DIAL only opens the dialer with the number entered; the user must still place the
        	// call.
        	Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+sNumber)); 
        	startActivity(phoneIntent);
        }
        
        /**
         * Shows aArg as a list titled sMsg. Choosing item i runs the page function named by
         * funcCallback with i as a string: with "onPick" and the third item chosen, it runs
         * javascript:onPick('2');. It returns -1 at once, since the dialog does not block.
         */
        public int showAlert(String sMsg, final String[] aArg, int iDefault, boolean bVal, final String funcCallback) 
        {
        	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);            	 
	        alert.setTitle(sMsg);

	        alert.setItems(aArg, new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface dialog, int item) {
    		       // An empty callback name closes the dialog without telling the page.
    		       if (!"".equals(funcCallback))
    		    	   mWebView.loadUrl("javascript:" + funcCallback + "('" + item + "');");
    		       return;
    		    }
    		});
         
	        alert.show();
	                    
    	    return -1;
        }
        
        /**
         * Up to three labels map to buttons: aArg[0] positive reports '0', aArg[1] negative
         * reports '1', aArg[2] neutral reports '2', and further labels are ignored. aArg needs at
         * least one element; the call returns -1 before any button is pressed.
         */
        public int showConfirm(String sMsg, final String[] aArg, int iDefault, boolean bVal, final String funcCallback) 
        {
        	AlertDialog.Builder confirm = new AlertDialog.Builder(mContext);
        	confirm.setMessage(sMsg);
        	confirm.setPositiveButton(aArg[0], new DialogInterface.OnClickListener() {
            	   @Override
            	   public void onClick(DialogInterface dialog, int id) {
            	       	if (!"".equals(funcCallback))
            	       		mWebView.loadUrl("javascript:" + funcCallback + "('0');");
     	       			return;
            	   }
        	});     	 
             
        	if (aArg.length > 1)
        	{
        		confirm.setNegativeButton(aArg[1], new DialogInterface.OnClickListener() {
	            	   @Override
	            	   public void onClick(DialogInterface dialog, int id) {
	            	       	if (!"".equals(funcCallback))
	            	       		mWebView.loadUrl("javascript:" + funcCallback + "('1');");
	     	       			return;
	            	   }
            	}); 
        	}     	 
        	if (aArg.length > 2)
        	{
        		confirm.setNeutralButton(aArg[2], new DialogInterface.OnClickListener() {
	            	   @Override
	            	   public void onClick(DialogInterface dialog, int id) {
	            	       	if (!"".equals(funcCallback))
	            	       		mWebView.loadUrl("javascript:" + funcCallback + "('2');");
	     	       			return;
	            	   }
            	}); 
        	}
            
            confirm.show();
                     
            return -1;
        }
        
        public void notifyUser(int notifyid, boolean bVibrate, boolean bLED,
        		String sTicker, String sTitle, String sText)
        {
        	int icon = R.drawable.ic_launcher;        			// icon from resources
        	CharSequence tickerText = sTicker;  			// ticker-text
        	long when = System.currentTimeMillis();         // notification time

        	// Uses the older Notification constructor and setLatestEventInfo.
        	Notification notification = new Notification(icon, tickerText, when);

        	CharSequence contentTitle = sTitle;  			// message title
        	CharSequence contentText = sText;      			// message text

        	Intent notificationIntent = new Intent(mContext, WellaLorAndroidMain.class);
        	// Request code 0 and flags 0, so every notification opens this activity through one
        	// shared PendingIntent.
        	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        	notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
        	
        	//notification types, can assign both
        	if (bVibrate)
        		notification.defaults |= Notification.DEFAULT_VIBRATE;
        	// Vibration and lights come from system defaults, combined into defaults by bitwise
        	// OR.
        	if (bLED)
        		notification.defaults |= Notification.DEFAULT_LIGHTS;
        	
        	//Cancel on selection
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
        	
        	//fire notification
        	mNotificationManager.notify(notifyid, notification);
        }
        
        /**
         * Removes every notification this app has posted, whatever its id; notifyUser with an
         * existing id replaces that one instead.
         */
        public void clearNotifications()
        {
        	mNotificationManager.cancelAll();
        }
                
        public void showToast(String sMsg)
        {
        	Toast.makeText(mContext, sMsg, Toast.LENGTH_SHORT).show();
        }
        
        public void savePref(String sPref, String sVal)
        {
        	// Uses the same default preferences that onCreate reads, so the page can change values
        	// such as "PREF_REFRESH_CONTENT".
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        	SharedPreferences.Editor edit = preferences.edit();
            edit.putString(sPref, sVal);
            // commit writes synchronously before returning.
            edit.commit();
        }
        
        public String getPref(String sPref, String sDefault)
        {
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        	// Returns sDefault when the key has never been stored.
        	return preferences.getString(sPref, sDefault);
        }
        
        public void startPushService()
        {
		    //start the polling service
    		String sPrefRefresh = getPref("PREF_REFRESH_CONTENT", "24");
    		// With nothing stored the interval defaults to "24" hours.
    		Log.i(getClass().getSimpleName(), "startPushService ("+sPrefRefresh+")");
        	
			// "-1" is written by onCreate on a first run; it is turned into the 24-hour default
			// and registration is started if no id exists.
			if (sPrefRefresh.equalsIgnoreCase("-1"))
			{
				//Default refresh to every 24 hours
				sPrefRefresh = "24";
				
				//Register with GCM User Rapid Push Notifications
				String regid = GCMRegistrar.getRegistrationId(mContext);
				if (regid.equals("")) {
					// Registration is requested through the raw c2dm REGISTER intent addressed to
					// the gsf package, carrying an "app" PendingIntent for this package and the
					// sender id.
					Intent c2dm = new Intent("com.google.android.c2dm.intent.REGISTER");
					c2dm.setPackage("com.google.android.gsf");
					c2dm.putExtra("app", PendingIntent.getActivity(mContext, 0, new Intent(), 0));
					c2dm.putExtra("sender", getResources().getString(R.string.GCM_SenderID));
					startService(c2dm);
				} else {
					Log.v(getClass().getSimpleName(), "Already registered");
				}
			}
        	
    		// The value must be a whole number, or parseLong throws NumberFormatException; "24"
    		// gives 24 * 3,600,000 = 86,400,000 ms.
    		long iUpdateInt = Long.parseLong(sPrefRefresh);
    		iUpdateInt = iUpdateInt * 1000*60*60; //ms * sec * hrs
    		Log.i(getClass().getSimpleName(), "iUpdateInt = "+iUpdateInt);
    		
    		// "0" or a negative value schedules nothing.
    		if (iUpdateInt > 0)
	    	{
	    		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	    		Calendar calendar = Calendar.getInstance();
	    		calendar.setTimeInMillis(System.currentTimeMillis());
	    		// The first alarm fires 5 seconds from now, then repeats every interval; RTC
	    		// alarms do not wake a sleeping device.
	    		calendar.add(Calendar.SECOND, 5);
	    		// getAlarmServiceIntent always returns a matching PendingIntent, so calling this
	    		// again replaces the existing alarm.
	    		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), iUpdateInt, getAlarmServiceIntent(mContext));
	    	} 
        }
        
        public void stopPushService()
        {    		
        	String sPrefRefresh = getPref("PREF_REFRESH_CONTENT", "");
        	// The stored value is read only to decide on unregistering.
        	Log.i(getClass().getSimpleName(), "stopPushService ("+sPrefRefresh+")");
    		
        	AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        	// Cancelling works because getAlarmServiceIntent builds a PendingIntent equal to the
        	// one used in setRepeating.
        	alarmManager.cancel(getAlarmServiceIntent(mContext));
    		mContext.stopService(new Intent(mContext, AlarmService.class));
    		
    		// Unregisters from push only when the user has set refresh to "0"; other values just
    		// stop the alarm and service.
    		if (sPrefRefresh.equalsIgnoreCase("0"))
			{
	        	//Unregister with GCM User Rapid Push Notifications
	        	Intent c2dm = new Intent("com.google.android.c2dm.intent.UNREGISTER");
	        	c2dm.setPackage("com.google.android.gsf");
	        	c2dm.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(), 0));
	        	startService(c2dm);
	        }
        }
        
        private PendingIntent getAlarmServiceIntent(Context context)
        {
            Intent intent = new Intent(context, AlarmService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call refer to the same
            // PendingIntent for AlarmService.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
