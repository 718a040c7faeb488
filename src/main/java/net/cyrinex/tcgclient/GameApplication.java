/*
 * Creates the iFlytek speech utility with an app id string when the process starts, then puts the
 * AssetManager in a static field.
 */
package net.cyrinex.tcgclient;

import android.app.Application;
import android.content.res.AssetManager;

import com.iflytek.cloud.SpeechUtility;

public class GameApplication extends Application {

	public static AssetManager _assetinstance;
	
	@Override
	public void onCreate() {
		SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");
		super.onCreate();
		_assetinstance = getAssets();
	}

}
