/*
 * Checks GameView's link to the engine through what the engine log records: the renderer's three
 * callbacks, touches split per pointer, and runnables queued onto the GL thread. Each test starts
 * the game through GameTestCase, and QueueOpenGLThread targets the view that this game created.
 */
package net.cyrinex.tcgclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class GameViewTest extends GameTestCase {

    @Test
    public void rendererDrivesTheEngine() throws Exception {
        TcgMainActivity activity = startGame().get();
        // GameRenderer ignores its GL arguments, so calling it directly with nulls is enough.
        activity.mView.mRenderer.onSurfaceCreated(null, null);
        activity.mView.mRenderer.onSurfaceChanged(null, 800, 480);
        activity.mView.mRenderer.onDrawFrame(null);
        // It waits for step, the last of the three calls, then checks that init and resize were
        // logged.
        String log = awaitEngine("GameLib.step()");
        assertTrue(log.contains("GameLib.init(" + activity.getFilesDir().getAbsolutePath() + ")"));
        assertTrue(log.contains("GameLib.resize(800, 480)"));
    }

    private static MotionEvent twoPointers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 3 and 4 differ from indices 0 and 1, so the log shows whether pointer ids or
            // indices were sent.
            properties[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * (i + 1);
            coords[i].y = 20 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineOnePointerOrAllOnMove() throws Exception {
        GameView view = startGame().get().mView;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        awaitEngine("GameLib.onTouch(0, 0, 1, 12.0, 34.0)");
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
        // ACTION_MOVE (2) reports both pointers, each with count 2: id 3 at (10, 20) and id 4 at
        // (20, 40).
        String log = awaitEngine("GameLib.onTouch(2, 4, 2, 20.0, 40.0)");
        assertTrue(log.contains("GameLib.onTouch(2, 3, 2, 10.0, 20.0)"));
        // Clearing the log means the checks below see only the pointer-up event.
        ENGINE_LOG.delete();
        // ACTION_POINTER_UP (6) with index 1 in the shifted bits names only the second pointer, id
        // 4.
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        // Draining is needed because the next assertion checks that id 3 is absent, which waiting
        // for a present entry can't prove.
        log = drainGlThread();
        assertTrue(log.contains("GameLib.onTouch(6, 4, 2, 20.0, 40.0)"));
        assertFalse(log.contains("GameLib.onTouch(6, 3"));
    }

    @Test
    public void queuedRunnableRunsOnTheGlThread() throws Exception {
        startGame();
        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();
        GameView.QueueOpenGLThread(() -> {
            thread.set(Thread.currentThread().getName());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The runnable must run on GLSurfaceView's render thread and not on the calling thread.
        assertTrue(thread.get().startsWith("GLThread"));
    }
}
