/*
 * Connects the native game engine, reached through GL2JNILib, to Android services from a single
 * activity. onCreate hands the engine its asset manager and device facts (system version, tablet
 * size, billing availability), then builds a GL2JNIView sized to the display and feeds it
 * accelerometer readings. The static methods reach the running activity through mSingleton, which
 * onCreate sets, so those that use it must not run before then. Billing, sign-in screens and
 * browser launches are posted with runOnUiThread, and their results return later through the
 * static listeners as further GL2JNILib calls. The lifecycle methods save engine data and free or
 * restore textures and sound, and the static stopped flag links each onStop to the next onResume.
 */
package com.talvirio.rolypolyputt;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.loopj.android.http.RequestParams;
import com.talvirio.rolypolyputt.util.IabHelper;
import com.talvirio.rolypolyputt.util.IabHelper.OnConsumeFinishedListener;
import com.talvirio.rolypolyputt.util.IabHelper.OnIabPurchaseFinishedListener;
import com.talvirio.rolypolyputt.util.IabHelper.QueryInventoryFinishedListener;
import com.talvirio.rolypolyputt.util.IabResult;
import com.talvirio.rolypolyputt.util.Inventory;
import com.talvirio.rolypolyputt.util.Purchase;
import com.talvirio.rolypolyputt.util.SkuDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFilter;

public class GL2JNIActivity extends BaseGameActivity implements OnClickListener, SensorEventListener {
	/**
	 * The running instance, set in onCreate just after super.onCreate. The static methods that
	 * touch the window, billing, games client or storage dereference it, so calling them earlier
	 * throws NullPointerException.
	 */
	private static GL2JNIActivity mSingleton;
	private static AssetManager mgr;
	/**
	 * Null until onCreate finds Play services available, and set back to null in onDestroy; the
	 * listeners and billing entry points check it and do nothing while it is null.
	 */
	private static IabHelper iabHelper = null;
	GL2JNIView mView;
	static String tempURL = null;
	/**
	 * Request code for the image picker, matched in onActivityResult; the purchase flow uses
	 * 10001, so the two results can be told apart.
	 */
	protected static final int REQ_CODE_PICK_IMAGE = 1;
	/**
	 * Product IDs from the latest GetIAPList call, rebuilt on the UI thread and then read by
	 * mQueryInventoryListener to pick which SKU details to report.
	 */
	private static List<String> iapList = new ArrayList<String>();
	/**
	 * Lowercased, semicolon-separated product IDs, kept static because the Runnable posted by
	 * GetIAPList reads them later on the UI thread.
	 */
	static String iapKeys;
	/**
	 * Read by the posted Runnable when it runs, not when PurchaseIAPItem is called, so a second
	 * call before then changes which product is bought.
	 */
	static String purchaseID;
	private Chartboost cb;

	/**
	 * Reports title, description and numeric price for each requested product that the store
	 * knows; IDs without details are skipped silently.
	 */
	static QueryInventoryFinishedListener mQueryInventoryListener = new QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d("Activity", "Query inventory finished.");
			// Cleared before any other check, so a new GetIAPList can start even after a failed
			// query.
			gettingIAPList = false;

			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				Log.d("Activity", "Failed to query inventory: " + result);
			} else {
				if (inv != null) {
					Log.d("Activity", "Query inventory was successful.");

					for (int z = 0; z < iapList.size(); z++) {
						Log.d("Activity", "Getting iap " + z);
						String idofiap = iapList.get(z);
						Log.d("Activity", idofiap);

						SkuDetails detail = inv.getSkuDetails(idofiap);
						if (detail != null) {
							String price = detail.getPrice();

							// Only whether this price string holds a dollar sign is passed on,
							// once per product, with no combining across products.
							if (price.contains("$"))
								GL2JNILib.isIAPDollars(true);
							else
								GL2JNILib.isIAPDollars(false);

							// Find the first digit so the currency symbol is skipped
							int index = 0;
							// For "$0.99" the '$' fails to parse, '0' parses at index 1, and the
							// substring "0.99" becomes 0.99f; if no character is a digit, index
							// stays 0.
							for (int i = 0; i < price.length(); i++) {
								try {
									Float.parseFloat(String.valueOf(price.charAt(i)));
									index = i;
									break;
								} catch (Exception e) {
									continue;
								}
							}

							float floatprice = Float.parseFloat(price.substring(index));
							// The title loses its " (Roly Poly Putt)" suffix, so "Extra Balls
							// (Roly Poly Putt)" reaches the engine as "Extra Balls".
							GL2JNILib.UpdateProductInfo(idofiap, detail.getTitle().replace(" (Roly Poly Putt)", ""), detail.getDescription(), floatprice);
						}
					}
				}
			}
		}
	};

	/**
	 * Guards against overlapping inventory queries: GetIAPList sets it and mQueryInventoryListener
	 * clears it when the query returns.
	 */
	static boolean gettingIAPList = false;

	static OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}
	};
	
	/**
	 * On success the engine gets the SKU first, and the purchase is then consumed so that the same
	 * item can be bought again.
	 */
	static OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				Log.d("Activity", "Error purchasing: " +  result);
			} else {
				GL2JNILib.PurchaseItemEvent(info.getSku());
				iabHelper.consumeAsync(info, null);
			}
		}
	};

	/**
	 * Every owned SKU is sent through the same PurchaseItemEvent call as a new purchase, so the
	 * engine handles restored and new items alike; gettingIAPList is left untouched.
	 */
	static QueryInventoryFinishedListener mRestorePurchasesListener = new QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d("Activity", "Query to restore purchases finished.");

			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				Log.d("Activity", "Failed to restore purchases: " + result);
			} else {
				if (inv != null) {
					Log.d("Activity", "Query inventory was successful.");

					List<String> skulist = inv.getAllOwnedSkus();
					for (int i = 0; i < skulist.size(); i++) {
						GL2JNILib.PurchaseItemEvent(skulist.get(i));
					}
				}
			}
		}
	};
    
    /**
     * Static and set in onStop after sound is freed, so onResume restores sound only after a stop,
     * not after a plain pause.
     */
    private static boolean stopped = false;
    private float[] acceleration = new float[3];
    // The accelerometer that onResume listens to again after onPause, null without one
    private Sensor mAccel;
    
    /**
     * Holds the result of the latest IsGooglePlayAvailable call.
     */
    private boolean isGooglePlayAvailable = false;

    /**
     * Checks again on every call; it returns true only for SUCCESS. It is called from onCreate and
     * from each billing and games entry point, so each failing call with one of the three listed
     * codes posts another error dialog.
     */
    private boolean IsGooglePlayAvailable()
    {
    	int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mSingleton);
    	if (check == ConnectionResult.SUCCESS)
    		isGooglePlayAvailable = true;
    	else
    		isGooglePlayAvailable = false;
    	
    	// Error dialog for missing, outdated or disabled Play services, made and shown on the UI
    	// thread, as the engine's calls come from the GL thread
        switch(check) {
        case ConnectionResult.SERVICE_MISSING:
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        case ConnectionResult.SERVICE_DISABLED:
            final int error = check;
            runOnUiThread(new Runnable() {
                public void run()
                {
                    GooglePlayServicesUtil.getErrorDialog(error, GL2JNIActivity.this, 0).show();
                }
            });
            break;
        }
        
        return isGooglePlayAvailable;
    }
    
    // Called when activity is started for the first time
    @Override protected void onCreate(Bundle icicle)
    {
    	Log.d("Activity", "onCreate() start");
    	// The asset manager goes to the engine before super.onCreate and before the view is built.
    	mgr = getAssets();
    	GL2JNILib.SetAssetManager(mgr);
    	Log.d("Activity", "Set asset manager\n");
    	
    	// GetSystemVersion turns "2.3.3" into 2.3, which is below 3.0, so the engine gets true;
    	// "4.0.3" gives 4.0 and false.
    	if(GetSystemVersion() < 3.0f)
    	{
    		GL2JNILib.SetSystemSucks(true);
    	}
    	else
    	{
    		GL2JNILib.SetSystemSucks(false);
    	}
        
        super.onCreate(icicle);
        // Must be set before IsGooglePlayAvailable below, which passes mSingleton to the Play
        // services check.
        mSingleton = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The view is given the display's full pixel width and height.
        mView = new GL2JNIView(getApplication(), metrics.widthPixels, metrics.heightPixels);
        
        setContentView(mView);
        
    	// Register for sensors if we have them
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		// The first accelerometer is kept in mAccel; without one no listener is registered and
		// onSensorChanged never fires.
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
			mAccel = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

			sm.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_GAME);
		}
    	
    	//Chartboost
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID",
			"YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
    	
    	// Billing is set up only with Play services present; otherwise iabHelper stays null and
    	// CanMakePayments is not called here at all.
    	if (IsGooglePlayAvailable()) {
    		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    		iabHelper = new IabHelper(this, base64EncodedPublicKey);
        	// Setup finishes asynchronously, and its outcome reaches the engine only through
        	// CanMakePayments.
        	iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    	        public void onIabSetupFinished(IabResult result) {
    	            if (!result.isSuccess()) {
    	            	Log.d("IAB", "Problem setting up In-app Billing: " + result);
    	            	GL2JNILib.CanMakePayments(false);
    	            	return;
    	            }
    	            GL2JNILib.CanMakePayments(true);
    	        }
    	    });
        }
    	
    	//figure out screen type
	    DisplayMetrics metricsType = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metricsType);

	    // Pixels divided by dpi give inches: 1280 px at 213 dpi is about 6.01 and 800 px about
	    // 3.76, a diagonal of about 7.09, so the device counts as a tablet.
	    float yInches= metricsType.heightPixels/metricsType.ydpi;
	    float xInches= metricsType.widthPixels/metricsType.xdpi;
	    double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
	    
	    if (diagonalInches>=7)
	    	GL2JNILib.SetDeviceTypeToTablet(true);
	    else
	    	GL2JNILib.SetDeviceTypeToTablet(false);
    	
    	Log.d("Activity", "onCreate finish()");
    }
    
    public void onClick(View v) {
    }
    
	public void onSignInSucceeded()
	{
		Log.d("Activity", "onSignInSucceeded()");
		// The signed-in player's ID is passed to the engine on each successful sign-in.
		GL2JNILib.GameCenterSignedIn(mSingleton.getGamesClient().getCurrentPlayerId());
	}
	
	public void onSignInFailed()
	{
		Log.d("Activity", "onSignInFailed()");
	}

	public void onAccuracyChanged(Sensor s, int n) {
	}

	public void onSensorChanged(SensorEvent e) {
		// Raw x, y and z readings go to the view unchanged on every sensor event.
		mView.SetAccelerometer(e.values[0], e.values[1], e.values[2]);
	}
	
	/**
	 * Lists files under the resource directory plus sentPath whose names match the wildcard and
	 * adds each name to the engine's list; a null directory filter means subdirectories are not
	 * searched.
	 */
	public static void GetFiles(String sentPath, String sentWildCard, boolean directories)
	{
		Log.d("Activity", "GetFiles()");

		String finalPath = GetResourcePath() + sentPath;
		
		File myFile = new File(finalPath);
		
		Collection<File> files = FileUtils.listFiles(
		myFile, new WildcardFilter(sentWildCard), null);

		for (File file : files) {
				GL2JNILib.AddFileToList(file.getName(), file.isDirectory());
		}
	}
	
	/**
	 * The soft input mode is changed on the UI thread, since window calls must run there.
	 */
	public static void ShowKeyboard()
	{
		mSingleton.runOnUiThread(new Runnable() {
			public void run()
			{
				mSingleton.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}
	
	public static void HideKeyboard()
	{
		mSingleton.runOnUiThread(new Runnable() {
			public void run()
			{
				mSingleton.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}
	
	public static void LaunchURL(final String URLPath)
	{
	    Log.d("Activity", "LaunchURL(" + URLPath + ")");

	    // The URL is also kept in a static field, but the Runnable opens its own URLPath, so two
	    // quick calls each open their own URL.
	    tempURL = URLPath;
	    mSingleton.runOnUiThread(new Runnable() {
        	public void run()
        	{
	    	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLPath));
                mSingleton.startActivity(browserIntent);
             }
	    });
	}
	
	// Returns the app's external files directory, used for saved data.
	public static String GetStoragePath()
	{
		return mSingleton.getExternalFilesDir(null) + "/";
	}
	
	// Returns the app's external files directory, used for resource files.
	public static String GetResourcePath()
	{
		return mSingleton.getExternalFilesDir(null) + "/";
	}
	
	public static void ResetTimer()
	{
		Log.d("Activity", "ResetTimer()");
		// Resets the view's timer directly, on whatever thread calls this.
		mSingleton.mView.resetTimer();
	}
	
	public static int GetCurrentMonth()
	{
		Log.d("Activity", "GetCurrentMonth()");

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		return(cal.get(Calendar.MONTH)+1); 
	}
	
	public static int GetCurrentDay()
	{
		Log.d("Activity", "GetCurrentDay()");
		
		Calendar cal = Calendar.getInstance();
		return(cal.get(Calendar.DAY_OF_MONTH));
	}
	
	public static int GetCurrentYear()
	{
		Log.d("Activity", "GetCurrentYear()");
		
		Calendar cal = Calendar.getInstance();
		return(cal.get(Calendar.YEAR));
	}
	
	/**
	 * "4.0.3" has a second dot at index 3, so "4.0" is parsed as 4.0f; "2.3" has only one dot and
	 * is parsed whole as 2.3f; "5" has none and gives 5.0f.
	 */
	public static float GetSystemVersion()
	{
		Log.d("Activity", "GetSystemVersion()");

		String release = Build.VERSION.RELEASE;
		float version = 1.0f;

		// Keep only "major.minor" of the release string
		int tempIndex = release.indexOf('.');
		if (tempIndex != -1)
			tempIndex = release.indexOf('.',tempIndex+1);

		if (tempIndex != -1)
			version = Float.parseFloat(release.substring(0, tempIndex));
		else
			version = Float.parseFloat(release);
		
		return version;
	}
	
	public static void GetIAPList(String inParam)
	{
		Log.d("Activity", "GetIAPList()");

		// Returns early while a query is still pending, so overlapping calls are dropped rather
		// than queued.
		if (iabHelper == null || gettingIAPList == true || mSingleton.IsGooglePlayAvailable() == false)
			return;
		
	    // IDs are lowercased here and in PurchaseIAPItem, so the engine may pass them in any case.
	    iapKeys = inParam.toLowerCase(Locale.US);
	    gettingIAPList = true;

	    mSingleton.runOnUiThread(new Runnable() {
        	public void run()
        	{
        		if (iabHelper == null)
        			return;

        		String[] iapIDs;
        		// "coins;balls" becomes two IDs; a string without ';' is kept as a single ID.
        		if(iapKeys.contains(";"))
        		{
        			iapIDs = iapKeys.split(";");
        		}
        		else
        		{
        			iapIDs = new String[1];
        			iapIDs[0] = iapKeys;
        		}
                iapList.clear();
                for (int z = 0; z < iapIDs.length; z++)
                	iapList.add(iapIDs[z]);

                // true asks for SKU details of the listed items, which mQueryInventoryListener
                // reads for titles and prices.
                iabHelper.queryInventoryAsync(true, iapList, mQueryInventoryListener);
        	}
        });
	}
	
	public static void PurchaseIAPItem(String inParam)
	{
		Log.d("Activity", "PurchaseIAPItem()");
		
		if (iabHelper == null || mSingleton.IsGooglePlayAvailable() == false)
			return;

		purchaseID = inParam.toLowerCase(Locale.US);

        mSingleton.runOnUiThread(new Runnable() {
        	public void run()
        	{
                Log.d("Activity", "Request to purchase " + purchaseID);
                
                // Request code 10001 marks the purchase flow; its result comes back through
                // onActivityResult, where iabHelper takes it.
                iabHelper.launchPurchaseFlow(mSingleton, purchaseID, 10001, mPurchaseFinishedListener);
        	}
        });
	}
	
	public static void RestorePurchases()
	{
		Log.d("Activity", "RestorePurchases()");
		
		if (iabHelper == null || mSingleton.IsGooglePlayAvailable() == false)
			return;
		
		mSingleton.runOnUiThread(new Runnable() {
        	public void run()
        	{
                Log.d("Activity", "Requesting to restore purchases...");
                // This query asks for no SKU details; only the owned items are reported back.
                iabHelper.queryInventoryAsync(mRestorePurchasesListener);
        	}
        });
	}
	
	public static void NotifyAchievementProgress(String achievementID, float progress)
	{
		Log.d("Activity", "NotifyAchievementProgress(): " + achievementID + " ; " + progress);
		
		// Does nothing unless Play services are available and the games client is connected.
		if (mSingleton.IsGooglePlayAvailable() == false || mSingleton.getGamesClient().isConnected()==false)
			return;
		
		// Only full completion unlocks; progress below 1.0, such as 0.5, is dropped, as no
		// step-by-step progress is reported.
		if (achievementID!=null && progress>=1.0f)
		{
			mSingleton.getGamesClient().unlockAchievement(achievementID);	
		}
	}
	
	public static void SubmitScoreToLeaderboard(final String leaderboardID, int score)
	{
		Log.d("Activity", "SubmitScoreToLeaderboard(): " + leaderboardID + " ; " + score);
		
		if (mSingleton.IsGooglePlayAvailable() == false || mSingleton.getGamesClient().isConnected()==false)
			return;
		
		if (leaderboardID!=null)
		{
			mSingleton.getGamesClient().submitScore(leaderboardID, score);
		}
	}
	
	public static void ShowAchievements()
	{
		Log.d("Activity", "ShowAchievements()");
		
		if (mSingleton.IsGooglePlayAvailable() == false)
			return;
		
		// When connected it opens the achievements screen; otherwise it starts a sign-in the user
		// asked for.
		if (mSingleton.getGamesClient().isConnected())
			mSingleton.startActivityForResult(mSingleton.getGamesClient().getAchievementsIntent(), 0);
		else if (mSingleton.IsGooglePlayAvailable())
			mSingleton.beginUserInitiatedSignIn();
	}

	public static void ShowLeaderboards()
	{
		Log.d("Activity", "ShowLeaderboards()");
		
		if (mSingleton.IsGooglePlayAvailable() == false)
			return;
		
		if (mSingleton.getGamesClient().isConnected())
			mSingleton.startActivityForResult(mSingleton.getGamesClient().getAllLeaderboardsIntent(), 0);
		else if (mSingleton.IsGooglePlayAvailable())
			mSingleton.beginUserInitiatedSignIn();
	}

	public static void ShowGameCenter()
	{
		Log.d("Activity", "ShowGameCenter()");

		if (mSingleton.IsGooglePlayAvailable() == false)
			return;
		
		if (mSingleton.getGamesClient().isConnected())
			mSingleton.startActivityForResult(mSingleton.getGamesClient().getSettingsIntent(), 0);
		else if (mSingleton.IsGooglePlayAvailable())
			mSingleton.beginUserInitiatedSignIn();
	}
	
	/**
	 * Loads the single player-centred social score, reloading from the server, and reports rank,
	 * score and name only when that entry belongs to the current player.
	 */
	public static void GetOwnScore(String leaderboardID)
	{
		Log.d("Activity", "GetOwnScore: " + leaderboardID);
		
		if (mSingleton.IsGooglePlayAvailable()==false || mSingleton.getGamesClient().isConnected()==false)
		{
			GL2JNILib.SetScoreRetrievalStatus("error");
			return;
		}

		mSingleton.getGamesClient().loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener()
		{
			@Override
			public void onLeaderboardScoresLoaded(int RC, Leaderboard leaderboard, LeaderboardScoreBuffer scoreBuffer)
			{
				if (RC==GamesClient.STATUS_OK)
				{
					if (scoreBuffer.getCount() > 0 && scoreBuffer.get(0).getScoreHolder().getPlayerId().equals(mSingleton.getGamesClient().getCurrentPlayerId()))
					{
						int rank = (int)scoreBuffer.get(0).getRank();
						String score = scoreBuffer.get(0).getDisplayScore();
						String name = scoreBuffer.get(0).getScoreHolderDisplayName();
						
						GL2JNILib.AddGCScore(rank, score, name);
					}
					
					// "finished" is reported even when no entry matched the player, so the engine
					// then has a finished status with no score added.
					GL2JNILib.SetScoreRetrievalStatus("finished");
				}
				else
				{
					GL2JNILib.SetScoreRetrievalStatus("error");
				}
				
				// The buffer is closed after all reads, on success and on error.
				scoreBuffer.close();
			}
		}, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true);
	}
	
	// Reports the all-time top scores from rank startIndex (ranks start at 1) for numberOfRecords
	// entries, friends' only when friendsOnly.
	public static void GetLeaderboardRange(String leaderboardID, final int startIndex, final int numberOfRecords, boolean friendsOnly)
	{
		Log.d("Activity", "GetLeaderboardRange: " + leaderboardID + ";" + startIndex + ";" + numberOfRecords + ";" + friendsOnly);

		if (mSingleton.IsGooglePlayAvailable()==false || mSingleton.getGamesClient().isConnected()==false)
		{
			GL2JNILib.SetScoreRetrievalStatus("error");
			return;
		}

		mSingleton.getGamesClient().loadTopScores(new OnLeaderboardScoresLoadedListener()
		{
			@Override
			public void onLeaderboardScoresLoaded(int RC, Leaderboard leaderboard, LeaderboardScoreBuffer scoreBuffer)
			{
				if (RC==GamesClient.STATUS_OK)
				{
					// With startIndex 3 and numberOfRecords 5 the top 7 are loaded and i runs from
					// 2 to 6, giving ranks 3 to 7; fewer results stop the loop at getCount.
					for (int i = startIndex - 1; i < scoreBuffer.getCount() && i < startIndex - 1 + numberOfRecords; i++)
						GL2JNILib.AddGCScore((int)scoreBuffer.get(i).getRank(), scoreBuffer.get(i).getDisplayScore(), scoreBuffer.get(i).getScoreHolderDisplayName());
					GL2JNILib.SetScoreRetrievalStatus("finished");
				}
				else
				{
					GL2JNILib.SetScoreRetrievalStatus("error");
				}
				scoreBuffer.close();
			}
		}, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, friendsOnly ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC, startIndex - 1 + numberOfRecords, true);
	}
	
	/**
	 * URL-encodes the message as UTF-8 into the text parameter of the tweet intent URL, so "Hi
	 * there" becomes "Hi+there", and opens it through LaunchURL; an encoding failure is ignored.
	 */
	public static void TweetMessage(String message)
	{
		Log.d("Activity", "TweetMessage: " + message);
        
        try
        {
        	String URLtype = "utf-8";
        	String URLKey = "text";
        	String URLPath = "https://twitter.com/intent/tweet";
        	String urlParameters = URLKey + "=" + URLEncoder.encode(message, URLtype);
        	String fullURL = URLPath + "?" + urlParameters;
        	LaunchURL(fullURL);
        }
		catch (Exception e)
		{
			return;
		}
	}

	public static void WebSendRequest(final String sentURL, final String sentRequestType, final int sentCallBackID)
	{
		Log.d("Activity", "WebSendRequest: " + sentURL);

		mSingleton.runOnUiThread(new Runnable() {
        	public void run()
        	{
        		// The callback ID goes to MyHttpClient with an empty RequestParams; the request is
        		// made on the UI thread.
        		MyHttpClient request = new MyHttpClient(sentCallBackID);
        		RequestParams requestParams = new RequestParams();
        		request.sendRequest(sentURL, sentRequestType, requestParams);
        	}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    // The billing helper takes the purchase flow's results.
	    if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, imageReturnedIntent))
	        return;
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    // Only the image-picker result is handled here; other request codes were already passed to
	    // super.
	    switch(requestCode) { 
	    case REQ_CODE_PICK_IMAGE:
	        if(resultCode == RESULT_OK){  
	            Uri selectedImage = imageReturnedIntent.getData();
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};

	            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            // The first row of the query holds the picked image's file path.
	            cursor.moveToFirst();

	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            String filePath = cursor.getString(columnIndex);
	            cursor.close();
	            // A provider without a local file gives no path: the pick is dropped, as a cancelled one
	            if (filePath == null)
	            	break;

	            // PNG and JPEG files are passed on as they are; anything else is re-encoded as PNG
	            int lastIndex = filePath.lastIndexOf(".");
	            boolean copied = false;
	             
	            // Matched without regard to case, so "photo.JPG" gives "jpg" and its raw bytes are
	            // passed on.
	            if(lastIndex != -1) {
	            	String extension = filePath.substring(lastIndex + 1).toLowerCase();
	            	if(extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
	            		copied = true;
	            		byte[] data = null;   
	            		File myFile = new File(filePath);

	            		try {
						    data = FileUtils.readFileToByteArray(myFile);
						} catch (IOException e) {
						    e.printStackTrace();
						}
            			GL2JNILib.PickedImage(data);
            			Log.d("Activity", "onActivityResult: " + filePath);
	            	}
	            }			
	            
	            if ( ! copied ) {
	            	Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
	            	// decodeFile gives null for a file it can't read or decode: that pick is dropped too
	            	if (yourSelectedImage == null)
	            		break;
		            // Put that image into a byte array
		            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		            // PNG is lossless, so the quality value of 100 has no effect; a ".gif" file or
		            // a name without an extension goes through this path.
		            yourSelectedImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		            byte[] data = outStream.toByteArray();
		            GL2JNILib.PickedImage(data);            	
	            	Log.d("Activity", "onActivityResult: " + filePath);
	            }      
	        } 
	    }
	} 

	public static void PickImageFromLibrary() {
		Log.d("Activity", "PickImageFromLibrary");

		mSingleton.runOnUiThread(new Runnable() {
			public void run()
			{
    			// The pick result comes back to onActivityResult under REQ_CODE_PICK_IMAGE.
    			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    			mSingleton.startActivityForResult(i, REQ_CODE_PICK_IMAGE);
			}
		});
	}
	
	public static void ShowModalAd()
	{
		Log.d("Activity", "ShowModalAd()");
		// Shows the "Default" interstitial, which onStart asks Chartboost to cache ahead of time.
		Chartboost.showInterstitial("Default");
	}
	
	public static Context getContext() {
		return mSingleton;
	}
   
	@Override protected void onPause()
    {
		Log.d("Activity", "onPause()");
		// Data is saved before the view and sensors stop, so a process killed while paused keeps
		// the latest state.
		GL2JNILib.SaveData();
        super.onPause();
        mView.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        
        Chartboost.onPause(this);
    }
    
    @Override protected void onResume()
    {
    	Log.d("Activity", "onResume()");

    	// Sound is restored only when onStop freed it, so a pause without a stop leaves sound as
    	// it was.
    	if (stopped)
    	{
    		GL2JNILib.RestoreSound();
    	}
    	stopped = false;
    	
    	super.onResume();
        mView.onResume();
        if (mAccel != null)
        	((SensorManager) getSystemService(SENSOR_SERVICE)).registerListener(this, mAccel, SensorManager.SENSOR_DELAY_GAME);
        
        Chartboost.onResume(this);
    }
    
    @Override protected void onStop()
    {
    	Log.d("Activity", "onStop()");

    	// Saves data, then cuts texture and sound use while the activity is not visible; stopped
    	// records that sound must be restored.
    	GL2JNILib.SaveData();
    	GL2JNILib.ReduceTextureUsage();
    	GL2JNILib.FreeSound();
    	stopped = true;
    	
        super.onStop();
                
        Chartboost.onStop(this);
    }
    
    @Override protected void onDestroy()
    {
    	Log.d("Activity", "onDestroy()");
    	super.onDestroy();
		if (iabHelper != null)
		{
			iabHelper.dispose();
		}
    	// Set to null so the static listeners and entry points, which check for null, skip billing
    	// after the activity is destroyed.
    	iabHelper = null;
		Chartboost.onDestroy(this);
    }

	public void onBackPressed() {
		Log.d("Activity", "onBackPressed()");
		// Saves data and cuts texture use before Chartboost gets the first chance to handle the
		// key; the default back action runs only when Chartboost does not handle it.
		GL2JNILib.SaveData();
		GL2JNILib.ReduceTextureUsage();
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
	
    @Override
	protected void onStart() {
		Log.d("Activity", "onStart()");
		super.onStart();
		Chartboost.onStart(this);
		// Caches the "Default" interstitial each time the activity starts, so ShowModalAd can show
		// it without waiting.
		Chartboost.cacheInterstitial("Default");
	}

}
