package net.cyrinex.tcgclient;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view onto the native engine. The renderer drives GameLib, and touch and speech
 * input reach GameLib on the GL thread.
 */
public class GameView extends GLSurfaceView {

	/** The game view whose GL thread runs QueueOpenGLThread's runnables. */
	private static GameView current = null;

	final Renderer mRenderer;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		mRenderer = new GameRenderer(context.getFilesDir().getAbsolutePath());
		setRenderer(mRenderer);
		current = this;
	}

	/**
	 * Runs r on the game's GL thread. Before any game view exists there is no engine, and r is
	 * dropped.
	 */
	public static void QueueOpenGLThread(Runnable r) {
		GameView view = current;
		if (view != null) {
			view.queueEvent(r);
		}
	}

	private static class GameRenderer implements Renderer {
		private final String internalPath;

		GameRenderer(String internalPath) {
			this.internalPath = internalPath;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GameLib.init(internalPath);
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			GameLib.resize(w, h);
		}

		public void onDrawFrame(GL10 gl) {
			GameLib.step();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		// A move concerns every pointer; any other action only the pointer that it names.
		int first = action == MotionEvent.ACTION_MOVE ? 0 : event.getActionIndex();
		int end = action == MotionEvent.ACTION_MOVE ? count : first + 1;
		for (int i = first; i < end; i++) {
			final int pid = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				public void run() {
					GameLib.onTouch(action, pid, count, x, y);
				}
			});
		}
		return true;
	}

	public void onSpeechBegin() {
		queueEvent(new Runnable() {
			public void run() {
				GameLib.onSpeechBegin();
			}
		});
	}

	public void onSpeechResult(final String text, final boolean isLast) {
		queueEvent(new Runnable() {
			public void run() {
				GameLib.onSpeechResult(text, isLast);
			}
		});
	}

	public void onSpeechEnd() {
		queueEvent(new Runnable() {
			public void run() {
				GameLib.onSpeechEnd();
			}
		});
	}

	public void onSpeechVolumeChanged(final int volume) {
		queueEvent(new Runnable() {
			public void run() {
				GameLib.onSpeechVolumeChanged(volume);
			}
		});
	}

	/** Ends the native game; the activity ends the process right after. */
	public void onDestroy() {
		if (current == this) {
			current = null;
		}
		GameLib.terminate();
	}
}
