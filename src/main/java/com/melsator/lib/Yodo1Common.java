/*
 * Static bridge between the game's native code (reached through AndroidNativeInterface) and
 * Android plus the bundled monetization, analytics and store libraries. Native code calls these
 * methods and polls state in static fields: Vungle progress in isVungleEnd, offer-wall visibility
 * in isKryptaniumShow, granted rewards in Constants.RewardOnOff. Work that needs the UI thread is
 * not done here; it is posted as numbered empty messages (1 to 7) to OpenGLView.handler. The
 * product catalog in vPurchaseInfo must be filled by loadXMLPrice before the price, currency and
 * restore queries can return real data. The user-data file __u__.dat is mirrored into
 * SharedPreferences so an empty file can be rebuilt from the backup.
 */
package com.melsator.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.fusepowered.fuseapi.FuseAPI;
import com.kontagent.Kontagent;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.redrocketgames.olympus.AndroidApplication;
import com.redrocketgames.olympus.MainGame;
import com.redrocketgames.olympus.OpenGLView;
import com.redrocketgames.olympus.ResourceDownloader;
import com.umeng.analytics.MobclickAgent;
import com.vungle.sdk.VunglePub;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumRewardItem;
import com.welrivel.olympus.omggoogleplay.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static and the constructor stores nothing, so all state lives in the static
 * fields below or in OpenGLView and Constants.
 */
public class Yodo1Common {

	/**
	 * Both start at 0 and are read only by addKryptaniumButton to place the button.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * The MainGame argument is ignored; creating an instance has no effect.
	 */
	public Yodo1Common(MainGame instance) {

	}

	/**
	 * Returns the public cheatEnable flag, which starts false.
	 */
	public static boolean isCheatEnable(){
		return cheatEnable;
	}
		/**
		 * Reads the back-key flag held by OpenGLView; callers pair it with releaseBackKey so one
		 * press is handled once.
		 */
		public static boolean isBackPressed(){
	return OpenGLView.isKeyBackPressed;
	}
		public static void releaseBackKey(){
			OpenGLView.isKeyBackPressed = false;
		}
	
	/**
	 * Maps screen density to the button's edge length in pixels: exactly 160 gives 60, 240 gives
	 * 67, 320 or above gives 100, below 160 gives 40, and any other value between 160 and 320 (for
	 * example 213) falls through to 60.
	 */
	private static int KTButtonWidth()
	{
		int tagW = 40;
		if ( OpenGLView.densityDpi == 160	) tagW = 60;
		else if ( OpenGLView.densityDpi== 240 ) tagW = 67;
		else if ( OpenGLView.densityDpi== 320 ) tagW = 100;
		else if ( OpenGLView.densityDpi< 160 ) tagW = 40;
		else if ( OpenGLView.densityDpi> 320 ) tagW = 100;
else tagW = 60;
		return tagW; 
	}
	
	public static void addKryptaniumButton()
	{
		// The button sits 10 px from the right edge, three quarters of the way down the free
		// height and then raised by one button; for 1280x720 at 320 dpi, w = 100, x = 1280 - 100 -
		// 10 = 1170 and y = (720 - 100) * 3 / 4 - 100 = 365.
		Kryptanium.addKryptaniumButton( new Point( screenWidth - KTButtonWidth() - 10, ( screenHeight - KTButtonWidth() ) * 3 / 4 - KTButtonWidth() ) );
		
		// Clears every reward flag when the button is added, so rewards already polled are not
		// reported again.
		for(int i =0;i<Constants.RewardOnOff.length;i++)
			Constants.RewardOnOff[i] = false;
	}
	
	public static void removeKryptaniumButton()
	{
		Kryptanium.removeKryptaniumButton();
	}
	/**
	 * Registers the listener that keeps isKryptaniumShow in step with the overlay and turns
	 * dispatched rewards into flags; rewards arriving before this call have no listener here to
	 * record them.
	 */
	public static void KryptaniumCallback()
	{
		Kryptanium.setCallback( new Kryptanium.Listener()
		{
			@Override
			public void kryptaniumDidDisappear()
			{
				isKryptaniumShow = false;
			}
			
			@Override
			public void kryptaniumDidAppear()
			{
				isKryptaniumShow = true;
			} 
			@Override
			public void kryptaniumDidDispatchReward( ArrayList<KryptaniumRewardItem> rewards )
			{
				// Each known reward name sets a fixed slot 0 to 18 in Constants.RewardOnOff for
				// native code to poll through getKTReward; several items in one dispatch can set
				// several slots.
				System.out.println("kryptaniumDidDispatchReward========="+rewards.size());
				for(int i=0;i<rewards.size();i++){
					System.out.println("rewards.get("+i+").getName()====="+rewards.get(i).getName());
					System.out.println(i+"====="+rewards.get(i).getValue());
					// rewardName is the static field shared with testDialog, so after the loop it
					// holds the last item's name.
					rewardName = rewards.get(i).getName();
					if(rewardName.equals("omgtd_souls")){
						Constants.RewardOnOff[0] = true;
						// The cast drops any fraction (250.9 becomes 250), and if several soul
						// items arrive in one batch the last one overwrites the stored value.
						KTsoulsValue = (int)rewards.get(i).getValue();
						System.out.println("omgtd_souls==========" +KTsoulsValue+","+hasKTReward);
					}else if(rewardName.equals("souls_urn")){
						Constants.RewardOnOff[1] = true;
					}else if(rewardName.equals("souls_lazboy")){
						Constants.RewardOnOff[2] = true;
					}else if(rewardName.equals("souls_sack")){
						Constants.RewardOnOff[3] = true;
					}else if(rewardName.equals("souls_pile")){
						Constants.RewardOnOff[4] = true;
					}else if(rewardName.equals("souls_bag")){
						Constants.RewardOnOff[5] = true;
					}else if(rewardName.equals("souls_box")){
						Constants.RewardOnOff[6] = true;
					}else if(rewardName.equals("souls_chest")){
						Constants.RewardOnOff[7] = true;
					}else if(rewardName.equals("souls_hill")){
						Constants.RewardOnOff[8] = true;
					}else if(rewardName.equals("power_power")){
						Constants.RewardOnOff[9] = true;
					}else if(rewardName.equals("power_beefcakes")){
						Constants.RewardOnOff[10] = true;
					}else if(rewardName.equals("power_fists")){
						Constants.RewardOnOff[11] = true;
					}else if(rewardName.equals("power_rewinds")){
						Constants.RewardOnOff[12] = true;
					}else if(rewardName.equals("power_super")){
						Constants.RewardOnOff[13] = true;
					}else if(rewardName.equals("hat_just")){
						Constants.RewardOnOff[14] = true;
					}else if(rewardName.equals("lightning")){
						Constants.RewardOnOff[15] = true;
					}else if(rewardName.equals("heroes_clyde")){
						Constants.RewardOnOff[16] = true;
					}else if(rewardName.equals("heroes_talonted")){
						Constants.RewardOnOff[17] = true;
					}else if(rewardName.equals("heroes_nina")){
						Constants.RewardOnOff[18] = true;
					}else{
							// Names without a slot are not flagged; they go straight to native
							// code with their value truncated to int.
							int value = (int)rewards.get(i).getValue();
							AndroidNativeInterface.handleKTRewords(rewardName,value);
					}
					
				}
						}
		
		} );
	}
	
	/**
	 * Linear search of Constants.ktKey that returns the first matching index, or -1 when nothing
	 * matches.
	 */
	public static int getKeyId( String keyStr )
	{
		int result = -1;
		
		for ( int i = 0 ; i < Constants.ktKey.length ; i ++ )
		{
			if ( Constants.ktKey[i].equals( keyStr ) )
			{
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Indexes the array directly, so keyid must be in range; a -1 from getKeyId has to be screened
	 * out by the caller.
	 */
	public static void setKTReward( int keyid, boolean isKTReward )
	{
		Constants.RewardOnOff[keyid] = isKTReward;
	}
	
	public static boolean getKTReward( int keyid )
	{
		return Constants.RewardOnOff[keyid];
	}
	
	public static int getKTSoulsValue()
	{
		return KTsoulsValue;
	}
	
	/**
	 * Forwards to Kryptanium.update(); how often it runs is up to the caller.
	 */
	public static void KryptaniumUpdate()
	{
		Kryptanium.update();
	}
	
	public static boolean IsKryptaniumShow()
	{
		return isKryptaniumShow;
	}
	
	/**
	 * Set by the appear and disappear callbacks and by the yes button of testDialog; read through
	 * IsKryptaniumShow.
	 */
	static boolean isKryptaniumShow = false;
	
	/**
	 * Vungle state polled through getIsVungleEnd: 0 after VunglePlay resets it, 1 once the ad
	 * starts, 2 when it ends, 3 when no video was available.
	 */
	public static int isVungleEnd = 0;
	/**
	 * Returned by getIsCharboostClose; nothing in this class writes it.
	 */
	public static boolean isCharboostClose = false;
	/**
	 * Loaded from the save file by readData and returned by getCharboostShow.
	 */
	private static boolean showCB = false;
	/**
	 * When true, cbShowInterstitial posts nothing; persisted as the second boolean by saveData.
	 */
	public static boolean googleAd = false;
	public static boolean gamePause = false;
	/**
	 * Set to true by loginGoogleServices before it posts the login message.
	 */
	public static boolean loginAchievement = false;
	

	/**
	 * Private app file holding two booleans in the order saveData writes them.
	 */
	private static final String savename = "omg.txt";
	/**
	 * Key of the backup string inside the preferences file named by RMS_TYPE.
	 */
	private static final String RMS_NAME = "RMS_OMG_NAME";
	private static final String RMS_TYPE = "RMS_OMG_TYPE";

	public static boolean hasKTReward = false;
	public static int  KTsoulsValue = 0;
	public static boolean cheatEnable = false;
	
	/**
	 * Returned by getTextFieldText; keeps this default until another class assigns it.
	 */
	public static String weeklyEditText = "noname";
	
	/**
	 * Single generator shared by every getRandom call.
	 */
	static Random rnd = new Random();
	
	public static void showNativeXAD()
	{
		// getRandom(0,100) yields 0 to 99, so 50 of the 100 values pick the NativeX ad and the
		// other 50 the TrialPay ad.
		if(getRandom(0,100) >= 50)
			OpenGLView.instance.showNativeXAD();
	else
		OpenGLView.instance.showTrialPayAD();
	}

	public static void showLevelCompletedAD()
	{
		MonetizationManager.showAd(OpenGLView.instance, NativeXAdPlacement.Level_Completed);
	}
	public static void showLevelFailedAD()
	{
		MonetizationManager.showAd(OpenGLView.instance, NativeXAdPlacement.Level_Failed);
	}

	/**
	 * Remote-config key built from the app version with dots turned into underscores, so version
	 * 1.2.3 looks up kontagent_purchase_1_2_3.
	 */
	public static boolean isKontagentPurchaseOpen() {
		String key = "kontagent_purchase_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("isKontagentPurchaseOpen", "key="+key+" value="+value);
		// The literal is compared first, so a null value gives false rather than an exception.
		return "on".equals(value);
	}

	/**
	 * Returns 1 only when the parameter is exactly "on", otherwise 0; the umeng lookups below
	 * follow the same key pattern.
	 */
	public static int umengCharboost() {
		String key = "charboost_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengCharboost", "key="+key+" value="+value);
		return value.equals("on") ? 1 : 0;
	}
	/**
	 * An empty value means 0; any other text is parsed as an integer, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static int umengCharboostTime() {
		String key = "FullScreenAdinterval_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengCharboostTime", "key="+key+" value="+value);
		return value.equals("") ? 0 : Integer.valueOf(value);
	}
	public static int umengCharboostGMG() {
		String key = "charboost_gmg_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengCharboostGMG", "key="+key+" value="+value);
		return value.equals("on") ? 1 : 0;
	}
	public static int umengVungle() {
		String key = "vungle_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengVungle", "key="+key+" value="+value);
		return value.equals("on") ? 1 : 0;
	}
	public static int umengVungleSoul() {
		String key = "vungleSoul_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengVungleSoul", "key="+key+" value="+value);
		return value.equals("") ? 0 : Integer.valueOf(value);
	}
	public static int umengEvaluate() {
		String key = "evaluate_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengEvaluate", "key="+key+" value="+value);
		return value.equals("on") ? 1 : 0;
	}
	public static int umengKT() {
		String key = "KT_other_" + getVersionName().replace('.', '_');
		String value = MobclickAgent.getConfigParams(MainGame.instance, key);
		Log.i("umengKT", "key="+key+" value="+value);
		return value.equals("on") ? 1 : 0;
	}
	
	
	/**
	 * Shared between the reward callback and testDialog; each overwrites it.
	 */
	static String rewardName = "";
	
	
	/**
	 * Runs a yes/no dialog on a fresh thread that prepares its own Looper, since a dialog needs a
	 * message queue on the thread that creates it. Each yes applies the reward named by
	 * Constants.RewardName[Constants.testIndex] through nativeRestorePurchase and moves testIndex
	 * on.
	 */
	public static void testDialog()
	{
	// Looper.loop() at the end blocks this thread until the dismiss listener quits the looper.
	new Thread(new Runnable() {
	public void run() {
	System.out.println("rewardName===="+rewardName);
	Looper.prepare();
		 AlertDialog.Builder builder = new AlertDialog.Builder(OpenGLView.instance);
		 builder.setMessage(R.string.sure_to_exit)
		        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
						 isKryptaniumShow = true;
						 // The index is read before it is advanced, so the first yes uses the
						 // value testIndex had when pressed.
						 rewardName = Constants.RewardName[Constants.testIndex];
						 System.out.println("rewardName===="+rewardName+","+Constants.testIndex);
						 if(rewardName.equals("souls_urn")){
							 System.out.println("111111111111111===");
							 AndroidNativeInterface.nativeRestorePurchase(4,100000); //Urn souls
							 System.out.println("111111111111111===1");
						 }else if(rewardName.equals("souls_lazboy")){
							AndroidNativeInterface.nativeRestorePurchase(8000,100000);
						 }else if(rewardName.equals("souls_sack")){
							 AndroidNativeInterface.nativeRestorePurchase(3,100000);
						 }else if(rewardName.equals("souls_pile")){
							 AndroidNativeInterface.nativeRestorePurchase(1,100000);
						 }else if(rewardName.equals("souls_bag")){
							 AndroidNativeInterface.nativeRestorePurchase(2,100000);
						 }else if(rewardName.equals("souls_box")){
							 AndroidNativeInterface.nativeRestorePurchase(5,100000);
						 }else if(rewardName.equals("souls_chest")){
							 AndroidNativeInterface.nativeRestorePurchase(6,100000);
						 }else if(rewardName.equals("souls_hill")){
							 AndroidNativeInterface.nativeRestorePurchase(7,100000);
						 }else if(rewardName.equals("power_power")){
							 AndroidNativeInterface.nativeRestorePurchase(6000,100000);
						 }else if(rewardName.equals("power_beefcakes")){
							 AndroidNativeInterface.nativeRestorePurchase(6001,100000);
						 }else if(rewardName.equals("power_fists")){
							 AndroidNativeInterface.nativeRestorePurchase(6002,100000);
						 }else if(rewardName.equals("power_rewinds")){
							 AndroidNativeInterface.nativeRestorePurchase(6003,100000);
						 }else if(rewardName.equals("power_super")){
							 AndroidNativeInterface.nativeRestorePurchase(6004,100000);
						 }else if(rewardName.equals("hat_just")){
						AndroidNativeInterface.nativeRestorePurchase(3000,100000);
						 }else if(rewardName.equals("lightning")){
							 AndroidNativeInterface.nativeRestorePurchase(9000,100000);
						 }else if(rewardName.equals("heroes_clyde")){
							 AndroidNativeInterface.nativeRestorePurchase(200,100000);
						 }else if(rewardName.equals("heroes_talonted")){
							 AndroidNativeInterface.nativeRestorePurchase(201,100000);
						 }else if(rewardName.equals("heroes_nina")){
							 AndroidNativeInterface.nativeRestorePurchase(202,100000);
						 }
						 
						 Constants.testIndex++;
						 // Wraps the index so it cycles; with 19 names, 18 becomes 19 and is reset
						 // to 0.
						 if ( Constants.testIndex == Constants.RewardName.length )
						 {
							 Constants.testIndex = 0;
						 }
					}
		        })
		        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        })
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
		        	
				});
		        
		        AlertDialog alert = builder.create();
		        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            public void onDismiss(DialogInterface dialog) {
		                // Quitting lets Looper.loop() return so the thread ends; without it the
		                // thread would stay blocked after the dialog closes.
		                Looper.myLooper().quit();
		            }
		        });
		        alert.show();
	Looper.loop();
	}
	}).start();
	}

	/**
	 * Resets isVungleEnd to 0 first, so a poll right after the call never sees the previous ad's
	 * result.
	 */
	public static void VunglePlay()
	{
		Log.i("tag","VunglePlay");
		isVungleEnd = 0;
		System.out.println("============VunglePlay()_0");
		if(VunglePub.isVideoAvailable() == true)
        {
			// play a video ad to the user   
			System.out.println("============VunglePlay()");
        	VunglePub.displayAdvert();
			// The listener is attached after displayAdvert is called and replaces any earlier one.
			VunglePub.setEventListener(new VunglePub.EventListener() {

				@Override
				public void onVungleAdStart() {
					System.out.println("Vungle==========onVungleAdStart");
					isVungleEnd = 1;
				}

				@Override
				public void onVungleAdEnd() {
					System.out.println("Vungle==========onVungleAdEnd");
					isVungleEnd = 2;
					// The state is set to 2 before native code is notified, so a poll made during
					// the callback already sees the end.
					AndroidNativeInterface.nativeVungleCallback();
				}

				@Override
				public void onVungleView(double watchedSeconds, double totalAdSeconds) {
					// this callback tells you how much time the user spent watching the ad

					double percentWatched = watchedSeconds / totalAdSeconds;

					if (percentWatched >= 0.8) {
						Log.i("tag", "completed view");
					}
				}

			});
        }
        else
        {
        	// No video: native code is told at once with state 3, and message 1 goes to the UI
        	// handler.
        	isVungleEnd = 3;
        	System.out.println("Vungle==========no show");
        	AndroidNativeInterface.nativeVungleCallback();
        	OpenGLView.handler.sendEmptyMessage(1);
        }
	}

	
	public static int getIsVungleEnd()
	{
		return isVungleEnd;
	}
	
	/**
	 * Only posts message 2; the handler shows the interstitial on its own thread, and nothing is
	 * posted while googleAd is true.
	 */
	public static void cbShowInterstitial()
	{
		System.out.println("cbShowInterstitial===="+OpenGLView.cb+","+googleAd);
		if(!googleAd)
			OpenGLView.handler.sendEmptyMessage(2);
	}
	
	/**
	 * Posts message 3 with no condition.
	 */
	public static void cbShowMoreApps()
	{
		System.out.println("cbShowMoreApps===="+OpenGLView.cb);
		OpenGLView.handler.sendEmptyMessage(3);
	}

	public static boolean getIsCharboostClose()
	{
		return isCharboostClose;
	}
	
	/**
	 * Does nothing while OpenGLView.googleplayClick is set; otherwise posts message 4 when Google
	 * Play billing is supported and message 5 when it is not.
	 */
	public static void googlePayment()
	{
		System.out.println("googlePayment===="+AndroidNativeInterface.nativeIpid()+","+AndroidNativeInterface.nativeUiCallbackUI()+","+OpenGLView.googleplayClick);
		if(!OpenGLView.googleplayClick)
		{
			
			System.out.println("googlePayment===111=");
			if(OpenGLView.supportGoogleplay)
			{
				OpenGLView.handler.sendEmptyMessage(4);
			}
			else
			{
				OpenGLView.handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Checks ownership only when supportGoogleplay is false and an inventory is loaded; in every
	 * other case it posts message 4 and returns false.
	 */
	public static boolean googleHasPurchase(int pid)
	{
		boolean temp = false;
		if ( !OpenGLView.supportGoogleplay && OpenGLView.inpay.getInventory() != null )
		{
			temp = isRestorePurchase(pid);
		}
		else
		{
			OpenGLView.handler.sendEmptyMessage(4);
		}
		
		return temp;
	}
	
	/**
	 * Returns true only for a product listed in vPurchaseInfo, marked restorable and present in
	 * the inventory by name; unknown pids give false. The caller must have checked that the
	 * inventory is not null.
	 */
	public static boolean isRestorePurchase(int pid)
	{
		 Product p = getProduct(pid);
		 if(p != null){
			 if(p.pRestore){
				 return OpenGLView.inpay.getInventory().hasPurchase(p.pName);
			 }
		 }
		 return false;
	}
	
	/**
	 * Checks five fixed products in the loaded inventory and reports each one owned to native code
	 * with its own fixed pair of codes; the checks are independent, so several can fire in one
	 * call. Nothing happens while the inventory is null.
	 */
	public static void ReStorePurchase()
	{
		if ( OpenGLView.inpay.getInventory() != null )
		{
			System.out.println("RestorePurchase========"+OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.INT_LAZBOY]));
				if ( OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.INT_LAZBOY] ) )
				{
					System.out.println("1======="+Constants.googlePaymentNameStrings[Constants.INT_LAZBOY]);
					AndroidNativeInterface.nativeRestorePurchase(8000,26767); // Lazboy
				}
				if ( OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.INT_NICEHAT] ) )
				{
					System.out.println("4======="+Constants.googlePaymentNameStrings[Constants.INT_NICEHAT]);
					AndroidNativeInterface.nativeRestorePurchase(3000,28297); // Nicehat
				}
				
				if ( OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.HEROES_CLYDE] ) )
				{
					System.out.println("4======="+Constants.googlePaymentNameStrings[Constants.HEROES_CLYDE]);
					AndroidNativeInterface.nativeRestorePurchase(200,27376); // Clyde
				}
				if ( OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.HEROES_TALONTED] ) )
				{
					System.out.println("4======="+Constants.googlePaymentNameStrings[Constants.HEROES_TALONTED]);
					AndroidNativeInterface.nativeRestorePurchase(201,28888); // Talented
				}
				if ( OpenGLView.inpay.getInventory().hasPurchase( Constants.googlePaymentNameStrings[Constants.HEROES_NINA] ) )
				{
					System.out.println("4======="+Constants.googlePaymentNameStrings[Constants.HEROES_NINA]);
					AndroidNativeInterface.nativeRestorePurchase(202,28888); // Nina
				}
		}
	}
	
	public static void loginGoogleServices()
	{
		System.out.println("2=======loginGoogleServices===");
		// Set before posting so the handler already sees the flag when it processes message 6.
		loginAchievement = true;
		OpenGLView.handler.sendEmptyMessage(6);
	}
	
	public static void GoogleCenter()
	{
		System.out.println("3=======GoogleCenter===");
		// Posts message 7; the handler opens the games screen on its own thread.
		OpenGLView.handler.sendEmptyMessage(7);
	}
	
	public static boolean IsConnectGoogleCenter()
	{
		return OpenGLView.instance.getIsConnectGoogleCenter();
	}

	public static int getPaymentResult()
	{
		return OpenGLView.inpay.getPaymentResult();
	}

	/**
	 * Seconds since the epoch as int; 1,234,567,890 ms becomes 1,234,567 s. The int cast keeps
	 * only the low 32 bits, so a count above Integer.MAX_VALUE would turn negative.
	 */
	public static int getCurrentTime()
	{
		Date curDate = new Date(System.currentTimeMillis());
		return (int) (curDate.getTime() / 1000L);
	}
	
	public static boolean getCharboostShow()
	{
		return showCB;
	}
	
	public static boolean getGamePause()
	{
		return gamePause;
	}

	public static boolean IsGoogleConnect()
	{
		return OpenGLView.instance.GamesClientConnecte();
	}

	/**
	 * Maps game achievement ids to string resources and unlocks the matching one; the match is
	 * exact, so any other id, such as achievement_00003, is ignored. The connection state is only
	 * logged, not checked.
	 */
	public static void googleCenter(String achievmentname)
	{
		System.out.println("achievmentname===="+achievmentname+","+OpenGLView.instance.GamesClientConnecte());
		if(achievmentname.equals("achievement_00001"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_godlike));
		else if(achievmentname.equals("achievement_00002"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_defender_of_olympus));
		else if(achievmentname.equals("achievement_00004"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_mastery));
		else if(achievmentname.equals("achievement_00005"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_heros_journey));
		else if(achievmentname.equals("achievement_00006"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_underworld_defender));
		else if(achievmentname.equals("achievement_00007"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_defender_of_oceanus));
		else if(achievmentname.equals("achievement_00008"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_sacrifice));
		else if(achievmentname.equals("achievement_000010"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_bloodlust));
		else if(achievmentname.equals("achievement_00009"))
			OpenGLView.instance.getGamesClientConnected().unlockAchievement(OpenGLView.instance.getString(R.string.achievement_soul_collector));	
	}

	/**
	 * Writes the argument and then the current googleAd value; readData must read them back in the
	 * same order. MODE_PRIVATE replaces the whole file each time.
	 */
	public static void  saveData(boolean charboostShow)
	{
		System.out.println("saveData()==========="+charboostShow);
		FileOutputStream outputStream;
        try {
        	outputStream = OpenGLView.instance.openFileOutput( savename, Context.MODE_PRIVATE );
        	DataOutputStream dos = new DataOutputStream( outputStream );
        	/* Write data to internal storage   */
        	dos.writeBoolean(charboostShow);
        	dos.writeBoolean(googleAd);
        	dos.close();
        	outputStream.close();
     	} catch (FileNotFoundException e)
        {
     		e.printStackTrace();
     	} catch (IOException e) {
     		e.printStackTrace();
     	}
	}
	
	/**
	 * On first run the file is missing, the FileNotFoundException is caught and showCB and
	 * googleAd keep their false defaults. A file shorter than two bytes throws EOFException after
	 * the first field may already be set.
	 */
	public static void readData()
	{
		 FileInputStream inputStream;
	        try {
	        	inputStream = OpenGLView.instance.openFileInput( savename );
	        	final DataInputStream dis = new DataInputStream( inputStream );
	        	showCB = dis.readBoolean();
	        	googleAd = dis.readBoolean();
	        	System.out.println("readData()==========="+showCB+","+googleAd);
	        	dis.close();
	        	inputStream.close();	
	     	} catch (FileNotFoundException e)
	        {
	     		e.printStackTrace();
	     	} catch (IOException e) {
	     		e.printStackTrace();
	     	}
	}
	
	public static void openUrl() {
		  // Opens the store listing for the game's package through the market scheme;
		  // startActivity throws ActivityNotFoundException if no app handles it.
		  Uri uri = Uri.parse("market://details?id=com.welrivel.olympus.omggoogleplay");
			  Intent it = new Intent(Intent.ACTION_VIEW, uri);
			  OpenGLView.instance.startActivity(it);
	}

	public static String getAndroidID()
	{
		// Reads the Settings.Secure ANDROID_ID value through the view's content resolver.
		return Settings.Secure.getString(OpenGLView.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceID()
	{
		// Uses the application context rather than the view, so it works without
		// OpenGLView.instance.
		TelephonyManager tm = (TelephonyManager) AndroidApplication.GetContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static void sendEmail(){
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body is one line
		// with model, Android release and app version.
		Intent data=new Intent(Intent.ACTION_SENDTO);  
		data.setData(Uri.parse("mailto:support@support.example"));  
		String title = "OMG: TD! Android support";
		data.putExtra(Intent.EXTRA_SUBJECT, title);  
		// The content employed to collect infomation
		String content = "";
		String device = android.os.Build.MODEL;            	
		String androidVersion = android.os.Build.VERSION.RELEASE;
		String versionName = getVersionName();
		content += "Device Name:"+device;
		content += ",Android SDK:"+ androidVersion;
		content += ",Version Name:"+versionName + "\n";
		data.putExtra(Intent.EXTRA_TEXT, content);
		OpenGLView.instance.startActivity(data);
	}
	// The function to send bug report emails
	public static void sendBugReport(){
		// Same mail as sendEmail, plus the encoded user data from native code on its own line
		// after a note asking the user not to edit it.
		Intent data=new Intent(Intent.ACTION_SENDTO);  
		data.setData(Uri.parse("mailto:support@support.example"));  
		String title = "OMG: TD! Android support";
		data.putExtra(Intent.EXTRA_SUBJECT, title);  
		// The content employed to collect infomation
		String content = "";
		String device = android.os.Build.MODEL;            	
		String androidVersion = android.os.Build.VERSION.RELEASE;
		String versionName = getVersionName();
		content += "Device Name:"+device;
		content += ",Android SDK:"+ androidVersion;
		content += ",Version Name:"+versionName + "\n";
		content += "We need the following data to troubleshoot the issue, please do not modify\n";
		content += AndroidNativeInterface.getEncodeUserdata() + "\n";
		data.putExtra(Intent.EXTRA_TEXT, content);
		OpenGLView.instance.startActivity(data);
	}

	/**
	 * Returns "" when the package lookup fails, so every remote-config key above would end in a
	 * bare underscore, such as charboost_.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo pi=AndroidApplication.GetContext().getPackageManager().getPackageInfo(AndroidApplication.GetContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static byte[] getVersion4Byte(){
		// getBytes with no argument uses the platform default charset.
		return getVersionName().getBytes();
	}

	/**
	 * Builds a query-string fragment that starts with "&" and carries telephony and Build fields.
	 * Each read sits in its own try, so one failure leaves that field "" and the rest still run.
	 * Width, height, smscenter, company, ua and homepageid are never filled and go out empty. The
	 * one-argument URLEncoder.encode uses the platform default encoding.
	 */
	@SuppressWarnings("deprecation")
	public static String getParaStr(Context instance) {
		String homepageid = "";
		String result="";
        TelephonyManager tm = (TelephonyManager) instance
                .getSystemService(Context.TELEPHONY_SERVICE);
        String v_comp = "", v_imei = "", v_iccid = "", v_imsi= "", v_phone= "";
        try {
	        // A null result is not caught here: v_comp + "" later turns it into the text "null",
	        // which is what gets encoded.
	        v_comp = tm.getSimOperatorName();
        } catch (Exception e) {
        }
        try {
	        v_imei =  tm.getDeviceId();
        } catch (Exception e) {
        }
        try {
	        v_iccid =  tm.getSimSerialNumber();
        } catch (Exception e) {
        }
        
        try {
	        v_imsi =  tm.getSubscriberId();
        } catch (Exception e) {
        }
        
        try {
	        v_phone =  tm.getLine1Number();
        } catch (Exception e) {
        }       	
            
        String v_width= "";
        String v_height= "";
        String v_smscenter= "";
        String v_ua= "";
        String v_company = "";
        String v_device = "";
        String v_BOARD  = "";
        String v_BRAND  = "";
        String v_CPU_ABI  = "";
        String v_DEVICE2  = "";
        try {
	       v_device =  Build.MODEL +"";
        } catch (Exception e) {
        }
        try {
	        v_BOARD  = Build.BOARD +"";
        } catch (Exception e) {
        }
        try {
	        v_BRAND  = Build.BRAND +"";
        } catch (Exception e) {
        }
        try {
	        v_CPU_ABI  = Build.CPU_ABI +"";
        } catch (Exception e) {
        }
        try {
	        v_DEVICE2  = Build.DEVICE +"";
        } catch (Exception e) {
        }
        
        String v_DISPLAY = "";
        String v_FINGERPRINT  = "";
        String v_HOST  = "";
        String v_ID  = "";
        String v_MANUFACTURER  = "";
        try {
	        v_DISPLAY  = Build.DISPLAY +"";
        } catch (Exception e) {
        }
        try {
	        v_FINGERPRINT  = Build.FINGERPRINT +"";
        } catch (Exception e) {
        }
        try {
	        v_HOST  = Build.HOST +"";
        } catch (Exception e) {
        }
        try {
	        v_ID  = Build.ID +"";
        } catch (Exception e) {
        }
        try {
	        v_MANUFACTURER  = Build.MANUFACTURER +"";
        } catch (Exception e) {
        }
        
        

        String v_PRODUCT = "";
        String v_TAGS  = "";
        String v_TYPE  = "";
        String v_USER  = "";
        String v_VERSION_CODES_BASE  = "";
        try {
	        v_PRODUCT  = Build.PRODUCT +"";
        } catch (Exception e) {
        }
        try {
	        v_TAGS  = Build.TAGS + "";
        } catch (Exception e) {
        }
        try {
	        v_TYPE  = Build.TYPE +"";
        } catch (Exception e) {
        }
        try {
	        v_USER  = Build.USER +"";
        } catch (Exception e) {
        }	        
        try {
	        // VERSION_CODES.BASE is the API level constant of the first release, so this field is
	        // the same on every device.
	        v_VERSION_CODES_BASE = "" +  android.os.Build.VERSION_CODES.BASE;
        } catch (Exception e) {
        }
        
        String v_SDK = "";
        String v_VERSION_RELEASE  = "";
        try {
	        // VERSION.SDK is the API level as a string, the older form of SDK_INT.
	        v_SDK  = android.os.Build.VERSION.SDK +"";
        } catch (Exception e) {
        }
        try {
	        v_VERSION_RELEASE  = android.os.Build.VERSION.RELEASE +"";
        } catch (Exception e) {
        }
        
		// Every key is prefixed with "&", so the caller appends the result directly after its own
		// parameters.
		result += "&homepageid=" + homepageid;
        result += "&comp=" + URLEncoder.encode(v_comp + "");
        result += "&imei=" + URLEncoder.encode(v_imei + "");
        result += "&iccid=" + URLEncoder.encode(v_iccid + "");
        result += "&imsi="  + URLEncoder.encode(v_imsi + "") ;
        result += "&phone=" + URLEncoder.encode(v_phone + "");
        result += "&width=" + v_width;
		result += "&height=" + v_height;
		result += "&smscenter=" + URLEncoder.encode(v_smscenter + "");
		result += "&company=" + v_company;
		result += "&device=" + URLEncoder.encode(v_device);
		result += "&BOARD=" + URLEncoder.encode(v_BOARD);
		result += "&BRAND=" + URLEncoder.encode(v_BRAND);
		result += "&CPU_ABI=" + URLEncoder.encode(v_CPU_ABI);
		result += "&DEVICE2=" + URLEncoder.encode(v_DEVICE2);
		result += "&DISPLAY=" + URLEncoder.encode(v_DISPLAY);
		result += "&FINGERPRINT=" + URLEncoder.encode(v_FINGERPRINT);
		result += "&HOST=" + URLEncoder.encode(v_HOST);
		result += "&ID=" + URLEncoder.encode(v_ID);
		result += "&MANUFACTURER=" + URLEncoder.encode(v_MANUFACTURER);
		result += "&PRODUCT=" + URLEncoder.encode(v_PRODUCT);
		result += "&TAGS=" + URLEncoder.encode(v_TAGS);
		result += "&TYPE=" + URLEncoder.encode(v_TYPE);
		result += "&USER=" + URLEncoder.encode(v_USER);
		result += "&VERSION_CODES_BASE=" + URLEncoder.encode(v_VERSION_CODES_BASE);
		result += "&SDK=" + URLEncoder.encode(v_SDK);
		result += "&VERSION_RELEASE=" + URLEncoder.encode(v_VERSION_RELEASE);
		result += "&ua=" + URLEncoder.encode(v_ua);
		return result;
	}
	
	/**
	 * Holds the v parameter of the most recent SendKontagentEvent call.
	 */
	public static String currentPrice = "";
	
	public static void SendKontagentEvent( final String kEventName, final String kParam_st1, final String kParam_st2, final String kParam_st3, final String kParam_l, final String kParam_v)
	{
		// Event parameters keyed by their fixed names for the Kontagent custom event.
		final Map<String,String> params = new HashMap<String,String>();
		System.out.println("1111111111111=============SendKontagentEvent===="+kEventName+","+kParam_st1+","+kParam_st2+","+kParam_st3+","+kParam_l+","+kParam_v);
		params.put("st1", kParam_st1);
		params.put("st2", kParam_st2);
		params.put("st3", kParam_st3);
		params.put("l", kParam_l);
		params.put("v", kParam_v);
		currentPrice = kParam_v;


		// The FuseAPI map is inverted (value to name) and leaves out st3. Equal values collapse:
		// if st1 and l are both "5", the later put leaves one entry "5" mapped to "l".
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(kParam_st1, "st1");
		map.put(kParam_st2, "st2");
		map.put(kParam_l, "l");
		map.put(kParam_v, "v");


		// Sent on a background thread so the network calls stay off the caller's thread; any
		// exception is swallowed.
		new Thread(new Runnable() {
		public void run() {
			try{
				// Events whose st1 is "Purchases" skip the Kontagent custom event but still go to
				// FuseAPI.
				if(!"Purchases".equals(kParam_st1)){
					Kontagent.customEvent(kEventName, params);
				}

				FuseAPI.registerEvent(kEventName, map);
			}catch (Exception e) {
			}

		}
		}).start();


	}
	
	public static void SendKontagentRevenueEvent(int iMoneySpent)
	{
		
		System.out.println("222222222222=============SendKontagentEvent===="+iMoneySpent);
		// Reports the amount with no extra parameters.
		Kontagent.revenueTracking(iMoneySpent, null);
	}
	
	public static void exitGame(){
		OpenGLView.instance.exitGame();
	}
	
	public static boolean isFullResource()
	{
		// Only status 2 from checkDownloadResource counts as fully downloaded.
		return ResourceDownloader.checkDownloadResource() == 2;
	}
	
	public static void startDownloadFullResource()
	{
		OpenGLView.instance.startDownloadFullRecource();
	}
	public static void showWeeklyEditBox()
	{
		OpenGLView.instance.openWeeklyEdit();
	}
	
	public static String getTextFieldText()
	{
		Log.e("Yodo1Common", "getTextFieldText="+weeklyEditText);
		return weeklyEditText;
	}
	
	/**
	 * Copies __u__.dat into preferences only when it exists and is non-empty, so an empty file
	 * never replaces a good backup.
	 */
	public static void bakUserData()
	{
		String absUserDataPath = AndroidApplication.GetContext().getFilesDir().getAbsolutePath();
		String srcFileName = absUserDataPath + "//__u__.dat";
		File file = new File(srcFileName);
		if(file.exists() && file.length() > 0){
			saveToSharedPreferences();
		}                    
	}
	/**
	 * An existing empty user file is rebuilt from the backup; a non-empty file is left alone. With
	 * the file absent, bakUserData finds nothing to copy and returns without writing.
	 */
	public static void checkAndRestoreUserData()
	{
		// test the file exists and size is zero
		String absUserDataPath = AndroidApplication.GetContext().getFilesDir().getAbsolutePath();
		String srcFileName = absUserDataPath + "//__u__.dat";
		File srcFile = new File(srcFileName);   
		System.out.println("userdata checkAndRestoreUserData");
		if(srcFile.exists()){
			// test the file size 
			System.out.println("userdata checkAndRestoreUserData srcFile.length()" + srcFile.length());
			if(srcFile.length() == 0){
				System.out.println("userdata start restore");
				// find the backup of user data
				restoreFromSharedPreferences();     
				System.out.println("userdata end restore");
				System.out.println("userdata success restore");
			}
		}else{
			System.out.println("userdata checkAndRestoreUserData file is not exists,bak");
			bakUserData(); // initial backup
		}
	}
	
	/**
	 * Decodes the stored string as ISO-8859-1, which maps each char 0 to 255 back to one byte, so
	 * the bytes written by saveToSharedPreferences come back unchanged. An empty or missing backup
	 * leaves the file untouched.
	 */
	private static void restoreFromSharedPreferences()
	{
		SharedPreferences backupPrefs;
		String backupString = "";
		backupPrefs = AndroidApplication.GetContext().getSharedPreferences(RMS_TYPE, Context.MODE_PRIVATE);
		backupString = backupPrefs.getString(RMS_NAME, "");	
		// here indicate there is backup
		System.out.println("userdata SharedPreferences get " + backupString.length());
		if(backupString.length() > 0){
			ByteArrayInputStream inBuff = null;
			BufferedOutputStream outBuff = null;
			try{
				inBuff = new ByteArrayInputStream(backupString.getBytes("ISO-8859-1"));
				int bufferSize = 1024*5;
				byte[] b = new byte[bufferSize];
				String absUserDataPath = AndroidApplication.GetContext().getFilesDir().getAbsolutePath();
				String userDataFileName = absUserDataPath + "//__u__.dat";
				File file = new File(userDataFileName);
				// The old file is deleted before the new stream opens, so the restored content
				// replaces it instead of being added to it.
				if(file.exists()){
					file.delete();
				}
				outBuff = new BufferedOutputStream(new FileOutputStream(userDataFileName));
				int len;
				// Copies in 5 KB chunks; 12,000 bytes take 5120, 5120 and 1760, and read returns
				// -1 at the end, which stops the loop.
				while ((len = inBuff.read(b)) > 0) {
					outBuff.write(b, 0, len);
				}
				outBuff.flush();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(inBuff != null)
						inBuff.close();
					if(outBuff != null)
						outBuff.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads the whole user file into memory and stores it as one string; ISO-8859-1 turns every
	 * byte into one char, so binary content survives. commit() writes synchronously before
	 * returning.
	 */
	private static void saveToSharedPreferences()
	{
		SharedPreferences backupPrefs;
		String absUserDataPath = AndroidApplication.GetContext().getFilesDir().getAbsolutePath();
		String userDataFileName = absUserDataPath + "//__u__.dat";

		BufferedInputStream inBuff = null;
		ByteArrayOutputStream output = null;
		try{
			inBuff = new BufferedInputStream(new FileInputStream(new File(userDataFileName)));		 
			output = new ByteArrayOutputStream();  
			int bufferSize = 1024*5;
			byte[] b = new byte[bufferSize];
			int len;  
			while ((len = inBuff.read(b)) != -1){
				output.write(b, 0, len);  
			}
			output.flush();
			String value = new String(output.toByteArray(), "ISO-8859-1");
			backupPrefs = AndroidApplication.GetContext().getSharedPreferences(RMS_TYPE, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = backupPrefs.edit();
			edit.putString(RMS_NAME, value);
			edit.commit(); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(inBuff != null)
					inBuff.close();
				if(output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Given to every product loaded from XML and returned when a product is not found.
	 */
	static String defaultCurrency = "USD";
	/**
	 * Returns "--" until loadXMLPrice has filled the catalog or when the pid is unknown.
	 */
	public static String getPrice(int p_id) {
		Product p = getProduct(p_id);
		String price = "--";
		if(p != null){
			System.err.println("getPrice="+p.pPrice);
			price = p.pPrice;
		}
		return price;
	}
	public static String getCurrencyCode(int p_id) {
		Product p = getProduct(p_id);
		String currency = defaultCurrency;
		if(p != null){
			System.err.println("getCurrencyCode="+p.pCurrency);
			currency = p.pCurrency;
		}else{
			System.err.println("getCurrencyCode="+defaultCurrency);
			currency = defaultCurrency;
		}
		return currency;
	}
	/**
	 * Filled once by loadXMLPrice; Vector synchronizes each single call, but not the loops that
	 * walk it.
	 */
	public static Vector<Product> vPurchaseInfo = new Vector<Product>();
	/**
	 * Linear scan that returns the first product with this pid, so a duplicate pid later in the
	 * list is never reached.
	 */
	public static Product getProduct(int pid){
		Product product = null;
		for(int i=0; i<vPurchaseInfo.size(); i++){
			product = vPurchaseInfo.elementAt(i);
			if(pid == product.pId){
				return product;
			}
		}
		return null;
	}
	/**
	 * Compares with pname.equals, so pname must not be null.
	 */
	public static Product getProductByName(String pname){
		Product product = null;
		for(int i=0; i<vPurchaseInfo.size(); i++){
			product = vPurchaseInfo.elementAt(i);
			if(pname.equals(product.pName)){
				return product;
			}
		}
		return null;
	}
	public static String getProductName(int pid){
		Product p = getProduct(pid);
		// Returns null for an unknown pid rather than an empty name.
		return p != null ? p.pName : null;
	}
	public static void printPurchase(){
		System.err.println("printPurchase");
		for(Product p : vPurchaseInfo){
			System.err.println(p);
		}
	}
	static String timeServerUrl = "http://time.server.example/timestamp.php";
	
	public static void loadXMLPrice(){
		// Runs only while the catalog is empty, so repeated calls never add the same products
		// twice.
		if(vPurchaseInfo.size() <= 0){
		    XmlPullParser xmlPullParser = Xml.newPullParser();        
		    vPurchaseInfo.removeAllElements();
			try { 
				// The asset name is spelled "pruchase.xml", and the file in assets must use that
				// exact name.
				InputStream in = OpenGLView.instance.getAssets().open("pruchase.xml");
	            xmlPullParser.setInput(in, "utf-8"); 
	            int eventType = xmlPullParser.getEventType();
	            // These locals are not reset between features, so a feature without an attribute
	            // takes the previous feature's value.
	            String pid = "", pName = "", defaultPrice= "", restore= "";
	            Product product = null;
	            while(eventType != XmlPullParser.END_DOCUMENT) {
	            	switch(eventType) { 
	        			case XmlPullParser.START_DOCUMENT:                   
	        				break;
	        			case XmlPullParser.START_TAG: 
	        				// Attribute values are collected on the start tag, and the product is
	        				// built only on the matching end tag.
	        				if(xmlPullParser.getName().equals("feature")) { 
	        					int count = xmlPullParser.getAttributeCount();
	        					for(int i=0; i<count; i++){
	        						String attrName = xmlPullParser.getAttributeName(i);
	        						if(attrName.equals("pid")){
	        							pid = xmlPullParser.getAttributeValue(i);
	        						}else if(attrName.equals("pname")){
	        							pName = xmlPullParser.getAttributeValue(i);
	        						}else if(attrName.equals("defaultPrice")){
	        							defaultPrice = xmlPullParser.getAttributeValue(i);
	        						}else if(attrName.equals("restore")){
	        							restore = xmlPullParser.getAttributeValue(i);
	        						}	        						
	        					}
	                        } 
	                        break;
	        			case XmlPullParser.END_TAG: 
	        				if(xmlPullParser.getName().equals("feature")) {
	        					product = new Product();
	        					// An empty or non-numeric pid throws NumberFormatException, which
	        					// ends parsing; products added before it stay in the list.
	        					product.pId = Integer.parseInt(pid);
	        					product.pName = pName;
	        					product.pPrice = defaultPrice;
	        					product.pCurrency = defaultCurrency;
	        					// Restorable only when the attribute is exactly "true"; any other
	        					// text or a missing attribute gives false.
	        					product.pRestore = "true".equals(restore) ? true : false;
	        					vPurchaseInfo.add(product);	        					
	                        }
	        				break;
	            	}
	            	eventType = xmlPullParser.next(); 
	            } 
	            in.close();
	        } catch (Exception e) 
	        { 
	            e.printStackTrace(); 
	        }	
			System.err.println(vPurchaseInfo);
		}
	}
	/**
	 * Returns a value from min to max - 1; getRandom(0,100) gives 0 to 99. max must be greater
	 * than min, since max == min divides by zero.
	 */
	public static int getRandom(int min, int max) {	
		int r  = Math.abs(rnd.nextInt());		
		return r % (max - min) + min;
	}	
	/**
	 * Fetches the time endpoint on a background thread with a 10 second read timeout and passes
	 * the first line of the response as text to native code. Any failure is swallowed, and native
	 * code then gets no callback.
	 */
	public static void getServerTime() {
		new Thread(new Runnable() {
			public void run() {
				try{
					URL url = new URL(timeServerUrl);
					HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
					httpCon.setReadTimeout(10*1000);
					DataInputStream dis=new DataInputStream(httpCon.getInputStream());	
					String time = dis.readLine();
					dis.close();
					httpCon.disconnect();
					System.err.println("getServerTime="+time);
					AndroidNativeInterface.onGetTimeSeccess(time);
				}catch (Exception e) {
				}
			}
		}).start();
	}
}
