/*
 * Hosts the native game engine on Android. It loads the native libraries, checks storage and
 * phone-state permissions one at a time, and only then shows the layout that holds the game view.
 * Lifecycle events go to an optional operator SDK and, for most of them, to GUCommon. The one
 * running instance is kept in the static mainActivity, which the static entry points use to reach
 * the UI thread for text input popups, speech recognition, movie playback and toasts. Results go
 * back to the script side as Lua strings queued on the GL thread through
 * GameView.QueueOpenGLThread and GameLib.callScript. Other helpers read device, network, CPU and
 * memory facts and return them as strings.
 */
package net.cyrinex.tcgclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.JsonParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import net.cyrinex.gusdk.CallbackInterface;
import net.cyrinex.gusdk.GUCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class TcgMainActivity extends Activity{
    private static final String LOG_TAG = "MXMTCG";
    /**
     * Codes picked by GetNetWorkType and then mapped to the strings it returns; no other method
     * here reads them.
     */
    public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;

	
	/**
	 * The game view found in main_layout once every permission is granted. It is null before that
	 * and after onDestroy, so each use checks it first.
	 */
	GameView mView;
	
    /**
     * Queue that startHttpGet adds download tasks to.
     */
    private Downloader downloader = new Downloader();
    
    public static MediaPlayer mp = null;
    
    /**
     * Text that CallInput preloads into the popup editor.
     */
    static String game_string;
    static TextView _label;
   
    static EditText _text_input;
    static Button _button_input;
    static PopupWindow _popupWindow;
    static VideoView videoView;
    static Dialog dialog;
    /**
     * Set by onPause only when a movie was actually playing, so that onResume seeks back to
     * moviePos and restarts it. A movie paused through PauseMovie leaves this false and stays
     * paused.
     */
    Boolean moviePaused;
    int moviePos;
    /**
     * File name of the last movie PlayMovie found as a raw resource; onMovieClick passes it to the
     * script.
     */
    static String curMovie;
    
    /**
     * Native hook, called once from onCreate after mainActivity is set.
     */
    public native void regEnv();
    
	private static String mEngineType = "cloud";
	public static TcgMainActivity mainActivity = null;
	
	public static SpeechRecognizer speechRecognizer = null;
	
	/**
	 * Recognized text built up across partial results. StartSpeech and CancelSpeech reset it to ""
	 * so that each session starts empty.
	 */
	public String text;
    // Forwards speech recognition events to the game view
    
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		
		@Override
		public void onBeginOfSpeech() {
			if (TcgMainActivity.mainActivity.mView != null)
			TcgMainActivity.mainActivity.mView.onSpeechBegin();
		}
		
		@Override
		public void onEndOfSpeech() {
			if (TcgMainActivity.mainActivity.mView != null)
			TcgMainActivity.mainActivity.mView.onSpeechEnd();
		}
		
		@Override
		public void onError(SpeechError error) {
		
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
		
		@Override
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			// Each result holds only the newest piece of text, parsed out of the SDK's JSON.
			String text = JsonParser.parseIatResult(recognizerResult.getResultString());
			
			// Appending keeps the whole utterance. Pieces "ab" then "cd" give the view "ab" and
			// then "abcd", with isLast true only on the final call.
			TcgMainActivity.mainActivity.text += text;
			if (TcgMainActivity.mainActivity.mView != null)
			TcgMainActivity.mainActivity.mView.onSpeechResult(TcgMainActivity.mainActivity.text, isLast);	
		}
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if (TcgMainActivity.mainActivity.mView != null)
			TcgMainActivity.mainActivity.mView.onSpeechVolumeChanged(volume);
		}
	};
	/**
	 * Reports a failed recognizer setup: any nonzero code shows a short toast with that code.
	 */
	static InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				Toast.makeText(
						mainActivity,
						"监听器初始化错误，错误代码=" + code,
						Toast.LENGTH_SHORT).show();			
			}
		}		
	};

    /**
     * Dialog-style listener that builds up text exactly as mRecognizerListener.onResult does.
     * Errors are shown as a toast with the SDK's description.
     */
    static RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {
            String text = results.getResultString();
            text = JsonParser.parseIatResult(text);
            mainActivity.text += text;
            if (TcgMainActivity.mainActivity.mView != null)
        	TcgMainActivity.mainActivity.mView.onSpeechResult(TcgMainActivity.mainActivity.text, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            Toast.makeText(mainActivity, error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }

    };
	
    static{
    	// The static block runs once when the class loads, before onCreate, so the native methods
    	// such as regEnv are bound before their first use.
    	System.loadLibrary("fmodL");
        System.loadLibrary("TcgClient");
        
        // Class.forName loads and initializes the named class when it is bundled. If it is absent,
        // operatorSDK stays null unless something calls initOperatorSDK, and every lifecycle hook
        // below skips it.
        try {
            // Loads the operator SDK manager if it is bundled with the game
            Class.forName("net.cyrinex.tcgclient.OperatorsSDKManager");
        } catch (ClassNotFoundException e) {
            Log.i(LOG_TAG, "Can\'t find any operators\' SDK");
        }
        
    }
    
    /**
     * Optional receiver of lifecycle events; every use checks it for null.
     */
    private static OperatorsSDKInterface operatorSDK;
    
    public static void initOperatorSDK(OperatorsSDKInterface sdk)
    {
    	operatorSDK = sdk;
    }
    
    /**
     * Turns jsonInfo into a JSONObject and calls GUCommon's method of that name. jsonInfo must be
     * non-null. An empty string passes null, and malformed JSON prints a stack trace and also
     * passes null. The next two methods parse the same way.
     */
    public static void anyVoidMethod(String methodName, String jsonInfo)
    { 
		JSONObject jsonObj = null;
    	
		if (jsonInfo.equals("")) {
			jsonObj = null;
		}
		else{
			try {
				jsonObj = new JSONObject(jsonInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	GUCommon.callAnyVoidMethod(methodName, jsonObj);
    }
    
    /**
     * Returns whatever GUCommon.callBoolMethodUntilTrue reports for the named method.
     */
    public static boolean boolMethodUntilTrue(String methodName, String jsonInfo)
    {
    	JSONObject jsonObj = null;
    	
		if (jsonInfo.equals("")) {
			jsonObj = null;
		}
		else{
			try {
				jsonObj = new JSONObject(jsonInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    	return GUCommon.callBoolMethodUntilTrue(methodName, jsonObj);
    }
    
    public static void allVoidMethod(String methodName, String jsonInfo)
    {
		JSONObject jsonObj = null;
    	
		if (jsonInfo.equals("")) {
			jsonObj = null;
		}
		else{
			try {
				jsonObj = new JSONObject(jsonInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	GUCommon.callAllVoidMethod(methodName, jsonObj);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A second instance closes at once and leaves mainActivity to the running game.
    	if (mainActivity != null)
    	{ 
    		finish();
    		// super.onCreate must run even on this early exit, or the framework rejects the
    		// activity for not calling through to super.
    		super.onCreate(savedInstanceState);
    		return;
    	}
        super.onCreate(savedInstanceState);
       
	    // Creates the client folder on external storage. StartSpeech and UploadWavFile later work
	    // in its Cache subfolder.
	    File clientdir = new File( GetSDCardPath().concat("/tcgclient") );
	    
	    if(!clientdir.exists())  
	    { 
	    	clientdir.mkdirs();  
	    } 
        // mainActivity must be set before regEnv and checkPermissions, because the permission walk
        // and its callbacks reach the activity through this static.
        mainActivity = this;
        mainActivity.regEnv();
        // Sets the content view at once when both permissions are already granted; otherwise the
        // layout waits for onRequestPermissionsResult.
        mainActivity.checkPermissions();
        
        if (operatorSDK != null)
        {
            operatorSDK.onCreate();
        }
        
        moviePaused = false;
        
    	// 创建语音识别对象
    	speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
		
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
        
        // Each GUCommon callback is forwarded to the script side. The quitConfirmed callback also
        // finishes the activity, and it is still forwarded.
        GUCommon.init(this,new CallbackInterface(){
            @Override
            public void onCallback(JSONObject callbackInfo) {   
                try {
                    String funcName = callbackInfo.getString("funcName");
                    if (funcName.equals("quitConfirmed")){
                        mainActivity.finish();        
                    }
                } catch (JSONException e) {
                    Log.i(LOG_TAG, "JSONException" + ": " + e.toString());
                }
                // Makes the JSON fit inside a single-quoted Lua literal. JSON's escaped slashes
                // are undone first, then backslashes are doubled, then quotes are escaped, so the
                // backslashes added for quotes are not doubled again. {"a":"x'y"} becomes
                // {\"a\":\"x\'y\"}.
                String callbackstr = callbackInfo.toString().replace("\\/", "/").replace("\\", "\\\\").replace("'", "\\'").replace("\"","\\\"");
                Log.i(LOG_TAG, "gusdk onCallback" + ": " + callbackstr);
                callLua(String.format("ui_login.oncallback( '%s' )", callbackstr));
            }  
        });
        // Called only after GUCommon.init has installed the callback above.
        GUCommon.onCreate(savedInstanceState);
    }
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (operatorSDK != null)
        operatorSDK.onNewIntent(intent);
        GUCommon.onNewIntent(intent);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (operatorSDK != null)
        {
            operatorSDK.onStart();
        }
    }
    
    protected void onRestart(){
        super.onRestart();
        if (operatorSDK != null)
        {
            operatorSDK.onRestart();
        }
        GUCommon.onRestart();
    }
    
    @Override
    protected void onDestroy() {
        // A duplicate instance finished in onCreate is not the running game, so only super runs
        // and the shared state is left alone.
        if (mainActivity != this) {
            super.onDestroy();
            return;
        }
        
        if (operatorSDK != null)
        {
            // The operator SDK gets one hook before super.onDestroy and one after it.
            operatorSDK.onDestroyBeforeSuper();
        }
        super.onDestroy();
        if (operatorSDK != null)
        {
            operatorSDK.onDestroy();
        }
        // mView is cleared before the view is destroyed, so code that checks mView for null stops
        // using it first.
        GameView v = mView;
        mView = null;
        if (v != null)
        v.onDestroy();
    	GUCommon.onDestroy();
    	
        // Ends the process, so statics such as mainActivity start fresh on the next launch.
        // Otherwise the next onCreate would find this destroyed instance and finish at once.
        System.exit(0);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        if (operatorSDK != null)
        {
            operatorSDK.onStop();
        }
        GUCommon.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The position is saved only for a movie that is playing now.
        if (videoView != null)
        {
        	if (videoView.isPlaying()) {
        		moviePos = videoView.getCurrentPosition();
            	videoView.pause();
            	moviePaused = true;
        	}
        }
        if (operatorSDK != null)
        {
            operatorSDK.onPause();
        }
        
        if (mView != null) {
            // Hidden while paused; onWindowFocusChanged makes it visible again when focus returns.
            mView.setVisibility(View.GONE);
        }
        GameLib.pause();
        GUCommon.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
        // Resume the paused movie.
        if (videoView != null)
        {
        	if (moviePaused) {
            	videoView.seekTo(moviePos);
        		videoView.start();
        		moviePaused = false;
        	}
        }

        if (operatorSDK != null)
        {
            operatorSDK.onResume();
        }
        
        GameLib.resume();
        // Puts the immersive system UI flags back, since leaving and returning can show the bars
        // again.
        SwitchToFullScreen();
        GUCommon.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    
    	if (operatorSDK != null)
        {
            operatorSDK.onActivityResult(requestCode, resultCode, data);
        }
        
        GUCommon.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (mView != null)
        {
            if (hasFocus == true)
            {
                // Only a view hidden by onPause is shown again, and only when the window gains
                // focus.
                if (mView.getVisibility() == View.GONE)
                {
                	mView.setVisibility(View.VISIBLE);
                }
            }
                
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // When GUCommon's quitConfirm call returns true, nothing more happens here. On false, a
        // local confirm dialog asks before finishing.
        if (GUCommon.callBoolMethodUntilTrue("quitConfirm", null) == false)
        {
            new AlertDialog.Builder(this).setTitle("确认退出吗？ ")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    mainActivity.finish();       
                }
            })
            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                	// Declining or cancelling the dialog puts the full-screen flags back.
                	SwitchToFullScreen();
                    return;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	SwitchToFullScreen();
                    return;
                }
            }).show();
        } 
    }
    
    /**
     * Needs mainActivity to be set. The flags are applied only on API 16 (JELLY_BEAN) and above;
     * older versions get no change.
     */
    public static void SwitchToFullScreen() {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Safe to call from any thread, because the work is posted to the UI thread. Any popup already
     * open is dismissed and replaced, so at most one exists at a time.
     */
    public static void CallInput(final String txt) {
    	game_string = txt;
    	mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (_popupWindow != null) {
    				_popupWindow.dismiss();
    				_popupWindow = null;
    			}
			    LayoutInflater inflater = (LayoutInflater) mainActivity.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			    View popupView = inflater.inflate(R.layout.input_panel, null);
			    
			    
			    _popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			    // Anchored to the decor view, 10 px in from the top-left corner, at full width.
			    _popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 10,10);
			    
			    _button_input = popupView.findViewById(R.id.bt_confirm_input);
			   
			    
			    _button_input.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismissing runs HideKeyboard once, through the dismiss listener below.
						_popupWindow.dismiss();
					}
				});
			    
			    // INPUT_METHOD_NEEDED together with setFocusable(true) lets the soft keyboard open
			    // and type into the popup's EditText.
			    _popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				// Every way of closing the popup goes through HideKeyboard, which sends the text
				// to the game.
				_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						mainActivity.HideKeyboard();						
					}
				});
				_popupWindow.setTouchable(true);
				_popupWindow.setFocusable(true);
				_popupWindow.getContentView().requestFocus();
				_popupWindow.update();
			    
			    _text_input = popupView.findViewById(R.id.txt_input);
			    _text_input.setText(game_string);
			    _text_input.setFocusableInTouchMode(true);
			    _text_input.setFocusable(true);
			    _text_input.requestFocus();
			    
			    // After a 500 ms delay on a Timer thread, this calls showSoftInput repeatedly
			    // until one call reports that the keyboard is shown.
			    TimerTask task = new TimerTask(){
			        public void run(){
			        	InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			        	while (true) {
				            // true显示， false隐藏：
			        		if (imm.showSoftInput(_text_input,0) == true)
			        			break;
			        		if (imm.showSoftInput(_text_input,0) == true)
			        			break;
			        	}
			         }
			    };
			    Timer timer = new Timer();
			    timer.schedule(task, 500);
    		}
    	});
	}


	/**
	 * Runs from the popup's dismiss listener on the UI thread.
	 */
	public void HideKeyboard()
	{
		_popupWindow.dismiss();
    	// The text is read here on the UI thread and handed to GameLib.onTextProc on the GL thread
    	// through queueEvent. With no game view, the text is dropped.
    	String ctrlText = _text_input.getText().toString();
        
        if (mainActivity.mView != null)
        mView.queueEvent(new Runnable() {
            public void run() {
                GameLib.onTextProc( ctrlText );
            }
        });
          
        // new Handler() binds to this thread's looper, so the flags are reapplied on the UI thread
        // 800 ms later, after the keyboard has gone.
        new Handler().postDelayed(new Runnable(){    
        public void run() {    
        	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
        	mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }    
        }, 800);
	}
	
	public static void ApplyInput(){
	}
    
    public void startHttpGet(String url, String filepath, Object cbData){
        downloader.addNewTask( url, filepath, cbData );
    }
    
    public static AssetManager GetAssetManager() 
    {
    	// Returns the asset manager held by GameApplication.
    	return GameApplication._assetinstance;
    }
    
	public static String GetSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static void StartSpeech()
	{
		// The recognizer saves its audio as msc.wav in this folder, so the folder must exist
		// before listening starts; UploadWavFile moves the file from there.
		File cachedir = new File( GetSDCardPath().concat("/tcgclient/Cache") );
	    
	    if(!cachedir.exists())  
	    { 
	    	cachedir.mkdirs();  
	    } 
	    // Reset on the calling thread, before listening is posted, so that the first result
	    // appends to an empty string.
	    mainActivity.text = "";
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
        		// Parameters are set on every start, before startListening: Mandarin Chinese, with
        		// the recorded audio saved as WAV.
        		speechRecognizer.setParameter("language", "zh_cn");
        		speechRecognizer.setParameter("accent", "mandarin");
        		speechRecognizer.setParameter("audio_format", "wav");
        		speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/tcgclient/Cache/msc.wav");
        		
        		speechRecognizer.startListening(mainActivity.mRecognizerListener);
			}
        });
		
	}
	
	public static void StopSpeech()
	{
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				speechRecognizer.stopListening();
			}
		});
	}

	public static void CancelSpeech()
	{
		// Unlike StopSpeech, this also drops the text gathered so far.
		mainActivity.text = "";
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				speechRecognizer.cancel();
			}
		});
	}
	
	/**
	 * Sends one file as a hand-built multipart/form-data POST, blocking the caller until the reply
	 * is read. For upload name "a.wav" the body is "--TCGMXM", a Content-Disposition line with
	 * field ufile and filename "a.wav", a Content-Type line, a blank line, the raw bytes, a CRLF,
	 * and "--TCGMXM--", each line ending in CRLF.
	 */
	public static void  UploadFile(String _filepath, String _url, String _str, String _mimeType, String _uploadName) { 
        String end = "\r\n" ;
        String twoHyphens = "--" ;
        String boundary = "TCGMXM" ;
        try 
        { 
            URL url =new URL(_url); 
            HttpURLConnection con=(HttpURLConnection)url.openConnection();
            con.setDoInput(true); 
            con.setDoOutput(true); 
            con.setUseCaches(false); 
            con.setRequestMethod("POST"); 
            con.setRequestProperty("Connection", "Keep-Alive"); 
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary); 
            DataOutputStream ds = 
                new DataOutputStream(con.getOutputStream()); 
            ds.writeBytes(twoHyphens + boundary + end);
 
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"ufile\";filename=\""+_uploadName +"\"" + end); 
            ds.writeBytes("Content-Type: " + _mimeType + end);
 
            ds.writeBytes(end); 
 
            FileInputStream fStream = new FileInputStream(_filepath); 
 
            int bufferSize = 1024 ; 
 
            byte[] buffer = new byte[bufferSize]; 
 
            int length = -1 ; 
 
            // The file is copied in 1024-byte chunks; only the bytes read are written, so the last
            // short chunk is not padded.
            while((length = fStream.read(buffer)) != -1) 
            { 
                ds.write(buffer, 0, length); 
            } 
 
            ds.writeBytes(end); 
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end); 
 
            fStream.close(); 
            ds.flush(); 
 
            // getInputStream sends the request and waits for the reply. HttpURLConnection throws
            // for error statuses, so those end in the catch block with only a log line.
            InputStream is = con.getInputStream(); 
 
            int ch; 
            StringBuffer b =new StringBuffer(); 
            // The reply body is read to the end, but its content is not used.
            while((ch = is.read()) != -1) 
            { 
                b.append(( char )ch); 
            } 
 
            Log.v(LOG_TAG, "upload succeed!");
 
            ds.close();
            is.close();
            con.disconnect();

            // Only after a successful upload, util.UploadFile gets the upload name, URL and the
            // caller's _str, on the GL thread.
            GameView.QueueOpenGLThread(new Runnable() {
            	public void run(){
            		String script = String.format("util.UploadFile( \"%s\",\"%s\",\"%s\" )", _uploadName,_url,_str);
                	GameLib.callScript(script);
            	}
            });
        } catch (Exception e) 
        { 
            Log.v(LOG_TAG, "upload failed!");
        } 
    }

	/**
	 * Runs on a new thread so that the blocking upload stays off the caller's thread. msc.wav is
	 * moved into Cache/talk under the given name first, so the next recording does not overwrite
	 * the file being sent.
	 */
	public static void UploadWavFile(String _filename, String _url, String _str){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				String localpath = GetSDCardPath().concat("/tcgclient/Cache/msc.wav");
				String localnewpath = GetSDCardPath().concat("/tcgclient/Cache/talk/");
				localnewpath += _filename;
				
				File oldfile = new File(localpath);
	    		File newfile = new File(localnewpath);
	    		newfile.getParentFile().mkdirs();

				oldfile.renameTo(newfile);
				
				UploadFile(localnewpath, _url, _str, "audio/x-wav", _filename);
			}
		});		
		thread.start();
	}
	
	/**
	 * Posts to the UI thread. The dialog and video view are built once and reused until completion
	 * or EndMovie sets them back to null.
	 */
	public static void PlayMovie(final String _filepath, final int _loop) {
		mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() { 
    			Context context = mainActivity.getApplicationContext();
    			if (dialog == null) {
    				dialog = new Dialog(mainActivity){
			    			@Override
			    			public boolean onTouchEvent( MotionEvent event ) {
			    				boolean handled = false;
			    				switch(event.getActionMasked()) { 
				    				case MotionEvent.ACTION_UP:
				    				case MotionEvent.ACTION_POINTER_UP:
			    						onMovieClick();
				    					handled = true;
				    					break;
			    				} 
				    			return handled;
			    			}
		    		};
		    		
		    		
		    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

		    		    @Override
		    		    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		    		        // Consuming the back key stops it from closing the movie dialog.
		    		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		    		            return true; //if you not consume,back button will be working
		    		        }

		    		        return false;
		    		    }
		    		});
		    		
		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialog.setContentView(R.layout.video_layout);
		    		videoView = dialog.findViewById(R.id.videoView);
    			}
    			
    	        // Drops the last four characters, taken as the extension, to find a raw resource:
    	        // "intro.mp4" gives "intro". The name must be at least four characters long. An id
    	        // of 0 means no such resource, and then nothing is played or shown.
    	        String idName = _filepath.substring(0, _filepath.length() - 4);
    	        String packageName = mainActivity.getPackageName();
    	        int movieId = mainActivity.getResources().getIdentifier(idName, "raw", packageName);
    	        if (movieId != 0)
    	        {
	    			curMovie = _filepath;
	    			Uri uri = Uri.parse("android.resource://" + packageName + "/" + movieId);
	    				if (videoView != null) {
			    		videoView.setVideoURI(uri);
		
				        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				        { 
				          @Override
				          public void onPrepared(MediaPlayer mediaPlayer)
				          { 
				        	  Log.d("test", "prepared");
				        	  // Looping can only be set once the MediaPlayer exists, which is in
				        	  // onPrepared; any nonzero _loop loops. A looping player does not
				        	  // report completion.
				        	  mediaPlayer.setLooping(_loop != 0); 
				          } 
				        });
				    			
				        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				        { 
				          @Override
				          public void onCompletion(MediaPlayer mediaPlayer)
				          { 
				        	  Log.d("test", "completed " + _filepath);

				        	  // After the view is hidden, the script is told on the GL thread, and
				        	  // the dialog and view are cleared so the next PlayMovie builds fresh
				        	  // ones.
				        	  videoView.setVisibility(View.GONE);
				        	  GameView.QueueOpenGLThread(new Runnable() {
				        		 public void run(){
				        		 String script = String.format("ui_login.on_movie_complete( \"%s\" )", _filepath);
				        		 GameLib.callScript(script);
				        		 dialog.dismiss();

				        		 dialog = null;
				        		 videoView = null;
				        		 }
				        	  });
				          } 
				        });
	    			}
 
                    			
	    			dialog.show();
	            		
	    			// The dialog is shown first, then its window is given zero padding and sized
	    			// to the full display from getSize.
	    			Window win = dialog.getWindow();
	            		
	    			win.getDecorView().setPadding(0, 0, 0, 0);
	            		
	    			WindowManager windowManager  =  mainActivity.getWindowManager(); 
	    			Display display = windowManager.getDefaultDisplay(); 
	    			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    			//这是新的API，在level13后才可以用
	    			Point size = new Point();
	    			display.getSize(size);
	            		
	    			lp.width = size.x;
	    			lp.height= size.y;
	            		
	    			dialog.getWindow().setAttributes(lp);
	            		
	    			videoView.start();
	    			// Puts the video surface above its window so nothing in the dialog covers the
	    			// movie.
	    			videoView.setZOrderOnTop(true);
    			}
    		}
    	});
  
	}
	
	public static void PauseMovie()
	{
		// Pauses without setting moviePaused, so onResume will not restart it; ResumeMovie does.
		if (videoView != null)
		{
        	if (videoView.isPlaying()) {
        		videoView.pause();
        	}
		}
	}
	
	public static void EndMovie()
	{
		if (videoView != null)
		{
        	// Only a movie that is playing is stopped and torn down; a paused one keeps its dialog
        	// and view.
        	if (videoView.isPlaying()) {
				videoView.stopPlayback();
				dialog.dismiss();
				videoView = null;
				dialog = null;
        	}
		}
	}
	
	public static void ResumeMovie()
	{
		if (videoView != null)
		{
        	if (!videoView.isPlaying()) {
        		videoView.start();
        	}
		}
	}
	
	/**
	 * Returns false when no movie view exists.
	 */
	public static Boolean isMoviePlaying() {
		if (videoView != null)
		{
			return videoView.isPlaying();
		}
		
		return false;
	}
	
	public static void onMovieClick() {
        GameView.QueueOpenGLThread(new Runnable() {
       		public void run(){
        		String script = String.format("ui_login.on_movie_click( \"%s\" )", curMovie);
        		GameLib.callScript(script);
        		}
        });

	}
	
	
	 /**
	  * Does nothing until isPermissionsAllowed is true. It then sets the layout, finds the game
	  * view and asks for immersive full screen.
	  */
	 protected void checkContentView(int layoutID) {
	        if (isPermissionsAllowed) { 
	            Log.d(LOG_TAG, "All Permissions needed are allowed");
	            setContentView(layoutID);
	      
	            mView = findViewById(R.id.gameView);
	            
	            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
	            mView.setSystemUiVisibility(uiOptions);
	        }
	    }


	    /**
	     * Posts a long toast on the UI thread, so it can be called from any thread.
	     */
	    public void showToastTips(final String msg) {
	        mainActivity.runOnUiThread(new Runnable() {

	            @Override
	            public void run() {
	                Toast.makeText(mainActivity,msg,Toast.LENGTH_LONG).show();
	            }
	        });
	    }
    
	    /**
	     * Opens the URL with an ACTION_VIEW intent. If no app handles it, startActivity throws
	     * ActivityNotFoundException, which is not caught here.
	     */
	    public static void openURL(String url) {
	    	Intent intent = new Intent(); 
	    	intent.setAction("android.intent.action.VIEW"); 
	    	Uri content_url = Uri.parse(url); 
	    	intent.setData(content_url); 
	    	mainActivity.startActivity(intent);
	    }
	    
	    /**
	     * Runs the Lua code on the GL thread through GameView.QueueOpenGLThread, as every script
	     * call in this class does.
	     */
	    public void callLua(final String luaCode)
	    {
	        GameView.QueueOpenGLThread(new Runnable() {
	            public void run(){
	            GameLib.callScript(luaCode);
	            }
	        });
	    }
	    
   
	    protected void setPermissionsAllowed(boolean permiAllowed) {
	        isPermissionsAllowed = permiAllowed;
	    }


	    /**
	     * Index into permissionArray of the permission being checked. It is bumped only on a
	     * grant, so it stays equal to the pending request code.
	     */
	    static  int permissionCount = 0;
	    static boolean isPermissionsAllowed = false;
	    /**
	     * Order is the walk order, and each index doubles as the request code: storage is 0 and
	     * phone state is 1.
	     */
	    final String[] permissionArray = new String[] {
	            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
	    };



	    /**
	     * Starts the walk from index 0. Returns true only when every permission was already
	     * granted during this call, as traced in checkPermission.
	     */
	    public boolean checkPermissions() {
	        permissionCount = 0;
	        return permissionCount < permissionArray.length ?checkPermission(permissionArray[permissionCount],permissionCount) : false;

	    }

	    /**
	     * Checks one permission at a time. If it is granted, this recurses into the next one, and
	     * after the last it switches to the game layout. A denied permission is requested with its
	     * index in permissionArray as the request code and this returns false; the walk goes on in
	     * onRequestPermissionsResult.
	     */
	    public boolean checkPermission(final String permission ,final int request){
	        boolean isChkOver = false;

	        // Each request shows a long toast with the permission-request text before it is made.
	        if (ContextCompat.checkSelfPermission(mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
	            showToastTips(getResources().getString(R.string.request_permission));
	            if(ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,permission)){
	                ActivityCompat.requestPermissions(this, new String[]{permission}, request);
	            }else{
	                ActivityCompat.requestPermissions(this, new String[]{permission}, request);
	            }
	        } else {
	            // Trace with both granted: the count goes 0, 1, 2, then onAllPermissionsAllowed
	            // runs and true returns up the recursion. If storage is denied, request 0 is made
	            // and false returns with the count still at 0.
	            permissionCount++;
	            if (permissionCount < permissionArray.length) {
	                isChkOver = checkPermission(permissionArray[permissionCount],permissionCount);
	            } else {
	                onAllPermissionsAllowed();
	                isChkOver = true;
	            }
	        }

	        return  isChkOver;
	    }

	    /**
	     * The answer to checkPermission's request: the walk goes on from that permission when it
	     * is allowed.
	     */
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        // An empty grantResults array counts as a refusal.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            // requestCode is always an index into permissionArray, because checkPermission
	            // uses the index as the code. The re-check now sees the grant and moves on to the
	            // next permission.
	            checkPermission(permissionArray[requestCode], requestCode);
	        } else {
	            onPermissionRefused();
	        }
	    }

	    public void onAllPermissionsAllowed(){
	        // The flag must be set first, because checkContentView does nothing while it is false.
	        setPermissionsAllowed(true);
	        checkContentView(R.layout.main_layout);
	    }

	     /**
	      * The game cannot go on without the permissions: both OK and cancelling the dialog finish
	      * the activity and kill the process.
	      */
	     public void onPermissionRefused(){
	        mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {

	                Resources res = getResources();

	                new AlertDialog.Builder(mainActivity)
	                        .setTitle(res.getString(R.string.request_permission))
	                        .setIcon(android.R.drawable.ic_dialog_info)
	                        .setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int i) {
	                                finish();
	                                android.os.Process.killProcess(android.os.Process.myPid());
	                            }
	                        })
	                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                            public void onCancel(DialogInterface dialog) {
	                                finish();
	                                android.os.Process.killProcess(android.os.Process.myPid());
	                            }
	                        }).show();
	            }

	        });


	    }
	    
	    public static String GetGameVersion()
		{   
	    	// Same as getVersionName: the package's versionName, or "" when the package is not
	    	// found.
	    	return getVersionName();
		}
	    
	    public static String GetOSVersion()
		{
			return "Android " + android.os.Build.VERSION.RELEASE; 
		}
	    
	    public static String GetDeviceModel()
		{
			return android.os.Build.MODEL;
		}
	    
	    /**
	     * Reads the SIM's subscriber ID, which needs the phone-state permission asked for at
	     * start. A matching prefix returns a fixed label; a null ID or any other prefix returns
	     * "0".
	     */
	    public static String GetTeleManager()
		{
			TelephonyManager telManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telManager.getSubscriberId();  
			if (imsi != null) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					return "中国移动";
				} else if (imsi.startsWith("46001")) {
					return "中国联通";
				} else if (imsi.startsWith("46003")) {
					return "中国电信";
				}
			}
			return "0";
		}
	    
	    /**
	     * Sorts the current cellular network type into fast or slow; unknown and unlisted types
	     * count as slow.
	     */
	    private static boolean IsFastMobileNetwork() {
	    	TelephonyManager telephonyManager = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    	switch (telephonyManager.getNetworkType()) {
	    	case TelephonyManager.NETWORK_TYPE_1xRTT:
	    	return false; // ~ 50-100 kbps
	    	case TelephonyManager.NETWORK_TYPE_CDMA:
	    	return false; // ~ 14-64 kbps
	    	case TelephonyManager.NETWORK_TYPE_EDGE:
	    	return false; // ~ 50-100 kbps
	    	case TelephonyManager.NETWORK_TYPE_EVDO_0:
	    	return true; // ~ 400-1000 kbps
	    	case TelephonyManager.NETWORK_TYPE_EVDO_A:
	    	return true; // ~ 600-1400 kbps
	    	case TelephonyManager.NETWORK_TYPE_GPRS:
	    	return false; // ~ 100 kbps
	    	case TelephonyManager.NETWORK_TYPE_HSDPA:
	    	return true; // ~ 2-14 Mbps
	    	case TelephonyManager.NETWORK_TYPE_HSPA:
	    	return true; // ~ 700-1700 kbps
	    	case TelephonyManager.NETWORK_TYPE_HSUPA:
	    	return true; // ~ 1-23 Mbps
	    	case TelephonyManager.NETWORK_TYPE_UMTS:
	    	return true; // ~ 400-7000 kbps
	    	case TelephonyManager.NETWORK_TYPE_EHRPD:
	    	return true; // ~ 1-2 Mbps
	    	case TelephonyManager.NETWORK_TYPE_EVDO_B:
	    	return true; // ~ 5 Mbps
	    	case TelephonyManager.NETWORK_TYPE_HSPAP:
	    	return true; // ~ 10-20 Mbps
	    	case TelephonyManager.NETWORK_TYPE_IDEN:
	    	return false; // ~25 kbps
	    	case TelephonyManager.NETWORK_TYPE_LTE:
	    	return true; // ~ 10+ Mbps
	    	case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	    	default:
	    	return false;
	    	}
	    	}
	    
	    /**
	     * Trace: a connected mobile network with no default proxy host and LTE gives 3G and so
	     * "3G". The same network with a proxy host gives "WAP". With no connection, or with a type
	     * other than WIFI or MOBILE, the result is "0".
	     */
	    public static String GetNetWorkType() {
			ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			int ret ;
			if (null != networkInfo && networkInfo.isConnected()) {
				String strTypeName = networkInfo.getTypeName();
				if (strTypeName.equalsIgnoreCase("WIFI")) {
					ret = NETWORKTYPE_WIFI;
				} else if (strTypeName.equalsIgnoreCase("MOBILE")) {
					String proxyHost = Proxy.getDefaultHost();
					if (TextUtils.isEmpty(proxyHost)) {
						if (IsFastMobileNetwork())
						ret = NETWORKTYPE_3G;
						else
						ret = NETWORKTYPE_2G;
					} 
					else {
					ret = NETWORKTYPE_WAP;
					}
				} 
				else {
				ret = NETWORKTYPE_INVALID;
				}
			} else
				ret = NETWORKTYPE_INVALID;
		
			String s;
			// NETWORKTYPE_INVALID and any other value become "0".
			switch (ret) {
			case NETWORKTYPE_WAP:
				s="WAP";
				break;
			case NETWORKTYPE_2G:
				s="2G";
				break;
			case NETWORKTYPE_3G:
				s="3G";
				break;
			case NETWORKTYPE_WIFI:
				s="WIFI";
				break;
			default:
				s="0";
			}
			
			return s;	
		}
	    
	    
	    /**
	     * The default display's metrics, given as a decimal string.
	     */
	    public static String GetScreenWidth()
		{
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return "" + dm.widthPixels;
		}
	    
	    public static String GetScreenHeight()
		{
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return "" + dm.heightPixels;
		}
	    
	    public static String GetScreenDensity()
		{
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Density is a float, so the string keeps its fraction, for example "2.0".
			return "" + dm.density;
		}
	
	    /**
	     * Takes the first line of /proc/cpuinfo and returns the text after its first colon and the
	     * whitespace that follows: "model : X1" gives "X1". Returns null when the file cannot be
	     * opened or read.
	     */
	    public static String GetCPUName()
	    {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
        
	    }
	    
	    /**
	     * Reads the kernel's cpu0 maximum-frequency file and returns its trimmed text, or "N/A"
	     * when the file is missing or reading fails.
	     */
	    public static String GetCPUHz()
	    {
	    	String result = "";
	           try {
	               File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	               if(file.exists()) {
		               FileInputStream in = new FileInputStream(file);
		               byte[] re = new byte[24];  
		               while(in.read(re) != -1) {    
		                   result = result + new String(re) ;  
		               }    
		               in.close();
	               } 
	               else
	               {
	            	   Log.e("DMX","can't find file, cpuinfo_max_freq");
	            	   result = "N/A";
	               }
	           } catch (IOException ex) {     
	               ex.printStackTrace(); 
	               result = "N/A";
	           }
	           
           return result.trim(); 
	    }
	    
	    /**
	     * Counts the entries under /sys/devices/system/cpu whose whole name is "cpu" plus one
	     * digit. cpufreq, cpuidle and two-digit names such as cpu10 do not match, so cpu0 to cpu7
	     * give "8". Any exception gives "1".
	     */
	    public static String GetCoreNum()
    	{
    	String result;
    	int cores;
    	try {
			
			File dir = new File("/sys/devices/system/cpu/");
			//filter
			class CpuFilter implements FileFilter {
			    @Override
			    public boolean accept(File pathname) {
				//if cpu+number
			        if(Pattern.matches("cpu[0-9]", pathname.getName())) {
			            return true;
			        }
			        return false;
			    }
			}

			//folder files
			File[] files = dir.listFiles(new CpuFilter());
			cores = files.length;
			
			result = "" + cores;
		} catch(Exception e) {
			e.printStackTrace();
			result = "1";
		}
    	
    	return result;
    	
	}
    
    /**
     * Parses the first line of /proc/meminfo as kB and returns whole MB with integer division:
     * "MemTotal: 3891244 kB" gives 3891244 / 1024 = 3800.
     */
    public static String GetMemSize()
	{
	//获取总运存大小
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件  
		String memTotal = null;
		long totalKb = 0;
        
        BufferedReader reader = null;
        try {
			reader = new BufferedReader(new FileReader(memInfoPath), 8);
			memTotal = reader.readLine();
			if (memTotal != null) {
                memTotal = memTotal.trim();
        }
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
               
        int begin = memTotal.indexOf(':');
		int end = memTotal.indexOf('k');
		// Keeps the text between the first ':' and the first 'k', trimmed, which must be a number
		// that fits in an int.
		memTotal = memTotal.substring(begin + 1, end).trim();
		
        totalKb = Integer.parseInt(memTotal);    
       
        // total memory in MB
        return "" + (totalKb/1024);
       }  
    
    /**
     * Builds a stable UUID from three hashes. The most significant half is the Android ID's hash;
     * the least significant half is the device ID's hash shifted into the upper 32 bits, OR'd with
     * the SIM serial's hash.
     */
    public static String GetDeviceID()
    {
    	TelephonyManager tm = (TelephonyManager) mainActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
                  
        final String tmDevice, tmSerial, androidId;  
        // Prefixing with "" turns a null result into the string "null", so missing values still
        // hash the same way each time.
        tmDevice = "" + tm.getDeviceId();  
        tmSerial = "" + tm.getSimSerialNumber();  
        androidId = "" + Settings.Secure.getString(mainActivity.getContentResolver(), 
            Settings.Secure.ANDROID_ID);  
      
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
        String deviceId = deviceUuid.toString();
        
        return deviceId;
    }
    
    /**
     * The package's versionName, or "" when the package cannot be found.
     */
    public static String getVersionName() {
        String ver_name;
        try {
            PackageInfo packageInfo = mainActivity.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mainActivity.getPackageName(), 0);
            ver_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ver_name = "";
        }
        return ver_name;
    }

}
