/*
 * Checks movie playback in two forms. The first is TcgMainActivity's dialog-based player, driven
 * through its static PlayMovie, PauseMovie, ResumeMovie and EndMovie calls. The second is
 * MPActivity, which plays a file through MediaPlayer on a SurfaceView. The tests fake surface
 * callbacks and MediaPlayer state through Robolectric shadows, and they read script calls such as
 * on_movie_click and on_movie_complete back from the engine log.
 */
package net.cyrinex.tcgclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MovieTest extends GameTestCase {

    @Test
    public void pausedMovieResumes() {
        startGame();
        // The second argument is the loop value; 0 is used throughout.
        TcgMainActivity.PlayMovie("intro.mp4", 0);
        assertTrue(TcgMainActivity.isMoviePlaying());
        TcgMainActivity.PauseMovie();
        assertFalse(TcgMainActivity.isMoviePlaying());
        TcgMainActivity.ResumeMovie();
        assertTrue(TcgMainActivity.isMoviePlaying());
        TcgMainActivity.EndMovie();
        assertNull(TcgMainActivity.dialog);
        assertFalse(TcgMainActivity.isMoviePlaying());
    }

    @Test
    public void movieWithoutRawResourceDoesNotPlay() {
        startGame();
        // missing.mp4 has no raw resource, so the dialog exists but is not showing and nothing
        // plays.
        TcgMainActivity.PlayMovie("missing.mp4", 0);
        assertFalse(TcgMainActivity.isMoviePlaying());
        assertFalse(TcgMainActivity.dialog.isShowing());
    }

    @Test
    public void tapAndCompletionReachTheScript() throws Exception {
        startGame();
        TcgMainActivity.PlayMovie("intro.mp4", 0);
        // A tap on the dialog reaches the script with the movie's file name.
        TcgMainActivity.dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0));
        awaitEngine("ui_login.on_movie_click( \"intro.mp4\" )");
        shadowOf(TcgMainActivity.videoView).getOnCompletionListener().onCompletion(null);
        awaitEngine("ui_login.on_movie_complete( \"intro.mp4\" )");
        // Dialog and video view are cleared after completion without the test running the looper,
        // so this loop only sleeps, for up to two seconds.
        for (int i = 0; i < 100 && TcgMainActivity.dialog != null; i++) {
            Thread.sleep(20);
        }
        assertNull(TcgMainActivity.dialog);
        assertNull(TcgMainActivity.videoView);
    }

    @Test
    public void moviePositionIsKeptOverPauseAndResume() {
        ActivityController<TcgMainActivity> controller = startGame();
        TcgMainActivity.PlayMovie("intro.mp4", 0);
        TcgMainActivity.videoView.seekTo(1500);
        controller.pause();
        assertFalse(TcgMainActivity.isMoviePlaying());
        // Seeking to 0 while paused shows that resume restores the position saved at pause, 1500,
        // and not the player's current one.
        TcgMainActivity.videoView.seekTo(0);
        controller.resume();
        assertTrue(TcgMainActivity.isMoviePlaying());
        assertEquals(1500, TcgMainActivity.videoView.getCurrentPosition());
    }

    private static ActivityController<MPActivity> player(String file, AtomicReference<ShadowMediaPlayer> media) {
        // Captures the shadow of the MediaPlayer that MPActivity creates, so its state can be
        // read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media.set(shadow));
        Intent intent = new Intent().putExtra("file", file).putExtra("loop", 0);
        return Robolectric.buildActivity(MPActivity.class, intent).create();
    }

    private static SurfaceHolder.Callback surface(MPActivity activity) {
        // The SurfaceView is the first child of the content view; its fake holder's callback is
        // MPActivity's surface handler.
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    @Test
    public void playerActivityPlaysOnAfterItsSurfaceComesBackAndReleasesThePlayer() {
        startGame();
        // Giving every source an empty MediaInfo lets prepare succeed here, unlike in the next
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AtomicReference<ShadowMediaPlayer> media = new AtomicReference<>();
        ActivityController<MPActivity> controller = player("intro.mp4", media).start().resume();
        surface(controller.get()).surfaceCreated(null);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.get().getState());
        controller.pause();
        surface(controller.get()).surfaceDestroyed(null);
        controller.resume();
        // After the surface is lost, resume alone leaves the player paused; playback starts again
        // only when the surface comes back.
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.get().getState());
        surface(controller.get()).surfaceCreated(null);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.get().getState());
        controller.pause().stop().destroy();
        // Destroying the activity releases the player, which moves it to END.
        assertEquals(ShadowMediaPlayer.State.END, media.get().getState());
    }

    @Test
    public void playerActivityFinishesOnMissingAssetAndOnCompletion() throws Exception {
        startGame();
        AtomicReference<ShadowMediaPlayer> media = new AtomicReference<>();
        // With a missing asset, MPActivity finishes during create and leaves no playerInstance.
        assertTrue(player("missing.mp4", media).get().isFinishing());
        assertNull(MPActivity.playerInstance);
        // Robolectric's player reads no movie that a test does not describe, so intro.mp4 fails
        // to prepare in these two.
        MPActivity unreadable = player("intro.mp4", media).get();
        surface(unreadable).surfaceCreated(null);
        assertTrue(unreadable.isFinishing());
        MPActivity switched = player("intro.mp4", media).get();
        switched.SwitchMovie("intro.mp4", 0);
        assertTrue(switched.isFinishing());
        assertNull(MPActivity.playerInstance);
        MPActivity activity = player("intro.mp4", media).get();
        assertFalse(activity.isFinishing());
        // Completion reports on_movie_complete to the script, finishes the activity and clears
        // playerInstance.
        media.get().getOnCompletionListener().onCompletion(null);
        awaitEngine("ui_login.on_movie_complete( \"intro.mp4\" )");
        assertTrue(activity.isFinishing());
        assertNull(MPActivity.playerInstance);
    }
}
