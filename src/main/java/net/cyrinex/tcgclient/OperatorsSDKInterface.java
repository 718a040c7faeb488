/*
 * Declares hooks that mirror activity lifecycle callbacks, plus an onDestroyBeforeSuper hook, for
 * implementers to supply.
 */
package net.cyrinex.tcgclient;

import android.content.Intent;

public interface OperatorsSDKInterface {

	void onCreate();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onRestart();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onDestroyBeforeSuper();
}
