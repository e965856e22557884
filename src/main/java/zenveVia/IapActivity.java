/*
 * Runs an in-app purchase: on creation it registers itself and the shared InApp instance with
 * IapManager, copies the chosen item index and user id from the launching intent, builds an order
 * key and marks a purchase as reserved. Pause, resume and activity results are passed on to InApp
 * only once IapManager reports it is initialized. Every key press is consumed.
 */
package zenveVia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.daldavel.module.inapp.InApp;

public class IapActivity extends Activity {
	private static final String TAG = "IapActivity";
	Context context;
	private CoronaActivity fParentActivity;
	/**
	 * Static, and reassigned in each onCreate() from IapManager.getInApp(this).
	 */
	private static InApp inApp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "@@@ onCreate");		
		super.onCreate(savedInstanceState);
		fParentActivity = CoronaEnvironment.getCoronaActivity();
		
		// Fails before any IapManager state is touched when no Corona activity is available.
		if (fParentActivity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}
		
		context = this.getApplicationContext();
		inApp = IapManager.getInApp(this);
		
		IapManager.setActivity(this);
		
		Intent paramIntent = getIntent();
		
		// getExtras() must be non-null; a missing key reads as 0, which selects the first product.
		int selectedRubyIndex = paramIntent.getExtras().getInt("selectedRubyIndex");
		Log.v(TAG, "########### paramIntent selectedRubyIndex:" + selectedRubyIndex);
		IapManager.selectedRubyIndex = selectedRubyIndex;
		
		IapManager.myKakaoUserID  = paramIntent.getExtras().getString("myKakaoUserID");
		Log.v(TAG, "########### myKakaoUserID: " + IapManager.myKakaoUserID);
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String UDID = telephonyManager.getDeviceId();
		
		Log.v(TAG, "###### UDID: " + UDID);
		
		// The order key is the device id, then the current time in milliseconds, then an id chosen
		// by market: market 3 uses TSTORE_AID and every other market uses APP_ID.
		if(LuaLoader.MARKET == 3) {
			IapManager.orderKey = UDID + System.currentTimeMillis() + LuaLoader.TSTORE_AID;
			Log.v(TAG, "###### orderKey: " + IapManager.orderKey);
		}
		else {
			IapManager.orderKey = UDID + System.currentTimeMillis() + LuaLoader.APP_ID;
			Log.v(TAG, "###### orderKey: " + IapManager.orderKey);
		}
		// Both branches set reservedToBuy the same way; the market only decides which product
		// array is logged.
		if(LuaLoader.MARKET == 3) {
			Log.v(TAG, "########### selectedPid: " + IapManager.pidsTstore[selectedRubyIndex]);
			IapManager.reservedToBuy = true;
		}
		else {
			Log.v(TAG, "########### selectedPid: " + IapManager.pids[IapManager.selectedRubyIndex]);
			IapManager.reservedToBuy = true;
		}
	}
	
	@Override
	protected void onPause() {
		Log.v(TAG, "@@@ onPause");
		super.onPause();
		
		// Events that come before IapManager is initialized are not passed to InApp.
		if(IapManager.isInitialized) {
			Log.v(TAG, "@@@ inApp.onActivityPaused()");
			inApp.onActivityPaused();
		}
	}	
	
	@Override
	protected void onResume() {
		Log.v(TAG, "@@@ onResume");		
		super.onResume();
		
		if(IapManager.isInitialized) {
			Log.v(TAG, "@@@ inApp.onActivityResumed()");
			inApp.onActivityResumed();		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "##### onActivityResult");
		Log.i(TAG,"  --> requestCode:" + requestCode + ", resultCode:" + resultCode);
		if(IapManager.isInitialized) {
			inApp.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.i(TAG, "Back button pressed");
        }
		// Returning true for every key consumes Back and all other keys, so none reach the default
		// handling that would close the activity.
		return true;
	}
}
