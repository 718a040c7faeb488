package net.cyrinex.gusdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * One SDK module that GUCommon creates from the settings and keeps in step with the activity.
 */
public interface ApiModuleInterface {
    void initSDK();
    void onCreate(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
