package net.cyrinex.tcgclient;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Robolectric hosts it and reads back what the engine stand-in received. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    static final File ENGINE_LOG = new File(System.getenv("TCGCLIENT_ENGINE_LOG"));
    private final PrintStream stdout = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void resetGame() {
        ENGINE_LOG.delete();
        TcgMainActivity.mainActivity = null;
        TcgMainActivity.isPermissionsAllowed = false;
        TcgMainActivity.dialog = null;
        TcgMainActivity.videoView = null;
        BDGameSDK.payResultCode = -31;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
        stdout.print(printed);
    }

    /** The game of a player who has allowed both permissions before. */
    static ActivityController<TcgMainActivity> startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        return Robolectric.buildActivity(TcgMainActivity.class).setup();
    }

    static String engineLog() throws Exception {
        return ENGINE_LOG.exists() ? new String(Files.readAllBytes(ENGINE_LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper until done holds, for up to five seconds; whether it came to hold. */
    static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper until the engine has received the call, for up to five seconds. */
    static String awaitEngine(String call) throws Exception {
        if (!waitFor(() -> engineLog().contains(call))) {
            fail("the engine never received " + call + " in:\n" + engineLog());
        }
        return engineLog();
    }

    /** Waits until every runnable queued on the GL thread so far has run. */
    static String drainGlThread() throws Exception {
        GameView.QueueOpenGLThread(new Runnable() {
            public void run() {
                GameLib.callScript("drained");
            }
        });
        return awaitEngine("GameLib.callScript(drained)");
    }
}
