/*
 * Shows a full-screen movie from the app's assets under "movie/", chosen by the "file" and "loop"
 * intent extras. The MediaPlayer is created in onCreate but gets its source and starts only in
 * surfaceCreated. playerInstance lets other code call EndMovie, PauseMovie, ResumeMovie or
 * SwitchMovie on the running activity. When playback completes, a loop value of 1 rewinds the
 * movie; any other value finishes the activity and posts a script call to the GL thread. Taps post
 * a click script the same way.
 */
package net.cyrinex.tcgclient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.IOException;

public class MPActivity extends Activity
{
	/**
	 * Cleared when playback finishes or an asset fails to open or prepare.
	 */
	public static MPActivity playerInstance;

	private SurfaceView	 mContentView	   = null;
	private MediaPlayer  mMediaPlayer      = null;
	private boolean      mSurfaceReady     = false;
	private int          mCurrent          = 0;
	private String       mFile             = null;
	/**
	 * Only 1 loops; any other value, including the -1 used when the extra is missing, plays the
	 * movie once.
	 */
	private int          mLoop             = 0;
	/**
	 * Stays open while the player reads from it; SwitchMovie closes it and replaces it.
	 */
	private AssetFileDescriptor mAfd       = null;

	@Override
	protected void onCreate(Bundle icicle)
	{
		// Set first, and each failure path below clears it again.
		playerInstance = this;
		super.onCreate(icicle);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp)
			{
				// mLoop is read at completion time, so a loop value set by SwitchMovie applies to
				// the new movie.
				if(mLoop == 1)//loop
				{
					mMediaPlayer.seekTo(0);
					mMediaPlayer.start();
				}
				else
				{
					playerInstance = null;
					finish();
					// The script runs on the GL thread rather than in this MediaPlayer callback,
					// and mFile is read when it runs.
					GameView.QueueOpenGLThread(new Runnable() {
						public void run()
						{
							// For example, mFile "intro.mp4" gives ui_login.on_movie_complete(
							// "intro.mp4" ).
							String script = String.format("ui_login.on_movie_complete( \"%s\" )", mFile);
							GameLib.callScript(script);
						}
					});
				}
			}
		});
		
		mContentView = new SurfaceView(getApplication());
		
		Intent intent = getIntent();  
		String file;
		// On a new instance mFile is still null from its initializer, so file and loop come from
		// the intent extras.
		if(mFile == null)
		{
			file = intent.getStringExtra("file");
			mLoop = intent.getIntExtra("loop", -1);
			mFile = file;
		}
		else
		{
			file = mFile;
		}
		
		try
		{
			// openFd throws IOException for a missing asset and for an asset stored compressed in
			// the package.
			mAfd = this.getAssets().openFd("movie/"+file);
		} catch (IOException e1)
		{
			e1.printStackTrace();
			finish();
			playerInstance = null;
			return;
		}
		
		mContentView.getHolder().setKeepScreenOn(true);
		mContentView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mContentView.getHolder().addCallback(new SurfaceHolder.Callback() {  
		    
            @Override  
            public void surfaceDestroyed(SurfaceHolder holder) {  
                Log.d("MPActivity", "Surface destroied");  
                mSurfaceReady = false;
            }  
          
            @Override  
            public void surfaceCreated(SurfaceHolder holder) {  
            	Log.d("MPActivity", "Surface created");
            	// Playback waits for the surface because setDisplay needs a live holder. onPause
            	// and onResume check mSurfaceReady for the same reason, so a paused movie starts
            	// again here once its surface is back.
            	mSurfaceReady = true;
    			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    			if(mAfd != null)
    			{
	    			try
	    			{
	    				mMediaPlayer.setDataSource(mAfd.getFileDescriptor(), mAfd.getStartOffset(), mAfd.getLength());
	    		        mMediaPlayer.prepare();  
	    			}
	    			catch (IllegalArgumentException e)
	    			{
	    				e.printStackTrace();
	    				finish();
	    				playerInstance = null;
	    				return;
	    			}
	    			catch (IllegalStateException e)
	    			{
	    				e.printStackTrace();
	    			}
	    			catch (IOException e)
	    			{
	    				e.printStackTrace();
	    				finish();
	    				playerInstance = null;
	    				return;
	    			}
	    			mMediaPlayer.setDisplay(holder);
	    			if(mMediaPlayer.isPlaying())
	    			{
	    				mMediaPlayer.reset();
	    			}
	    			mMediaPlayer.start();
    			}
            }
            
            @Override  
            public void surfaceChanged(SurfaceHolder holder, int format,  
                    int width, int height) {  
                    Log.d("MPActivity", "Surface changed");  
            }  
        });
		
		mContentView.getHolder().setKeepScreenOn(true);
		addContentView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// These flags hide the status and navigation bars and lay content out beneath them;
		// IMMERSIVE keeps the bars hidden until the user swipes from an edge.
		mContentView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE
		);
		mContentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Each tap posts on_movie_click with the current mFile on the GL thread.
				GameView.QueueOpenGLThread(new Runnable() {
					public void run()
					{
						String script = String.format("ui_login.on_movie_click( \"%s\" )", mFile);
						GameLib.callScript(script);
					}
				});
			}
		});
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mMediaPlayer != null)
		{
			// After release the field is nulled, so the null checks in EndMovie, PauseMovie and
			// ResumeMovie skip the freed player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only when the surface exists, which is when surfaceCreated has set up and started the
		// player.
		if(mSurfaceReady && mMediaPlayer != null)
		{
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mSurfaceReady && mMediaPlayer != null)
		{
			mMediaPlayer.start();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored, so a movie ends only on completion, EndMovie, SwitchMovie failure or an
		// open or prepare error.
		return;
	}
	
	public void EndMovie()
	{
		if(mMediaPlayer != null)
		{
			// Unlike a natural finish, no on_movie_complete script is posted here.
			mMediaPlayer.stop();
		}
		finish();
		playerInstance = null;
	}
	
	public void PauseMovie()
	{
		if(mMediaPlayer != null)
		{
			// Unlike onPause and onResume, this does not check mSurfaceReady.
			mMediaPlayer.pause();
		}
	}
	
	public void ResumeMovie()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.start();
		}
	}
	
	/**
	 * reset returns the player to idle so a new source can be set. mFile and mLoop change only if
	 * the asset opens; a movie that fails to open or prepare closes the activity.
	 */
	public void SwitchMovie(String _file, int _loop)
	{
		mMediaPlayer.reset();
		try
		{
			// The old descriptor is closed before the new one opens, so if openFd fails nothing
			// stays open and the activity finishes.
			mAfd.close();
			mAfd = this.getAssets().openFd("movie/"+_file);
		} catch (IOException e1)
		{
			e1.printStackTrace();
			finish();
			playerInstance = null;
			return;
		}
		mFile = _file;
		mLoop = _loop;
		try
		{
			mMediaPlayer.setDataSource(mAfd.getFileDescriptor(), mAfd.getStartOffset(), mAfd.getLength());
	        mMediaPlayer.prepare();  
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			finish();
			playerInstance = null;
			return;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			finish();
			playerInstance = null;
			return;
		}
		if(mMediaPlayer.isPlaying())
		{
			mMediaPlayer.reset();
		}
		// Starts right away instead of waiting for surfaceCreated, using the surface already set
		// on the player.
		mMediaPlayer.start();
	}
}
