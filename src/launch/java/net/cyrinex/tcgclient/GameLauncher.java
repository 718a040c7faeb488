package net.cyrinex.tcgclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the game on Robolectric, its host here: mvn -B test -Dtest=GameLauncher
 * Robolectric creates GameApplication and TcgMainActivity as Android does; the launcher answers each
 * permission request as a player who allows it, through the activity's own result callback, then
 * runs the main looper for a few seconds. The engine stand-in prints what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void launch() throws Exception {
        TcgMainActivity activity = Robolectric.buildActivity(TcgMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request;
        for (int i = 0; i < 10 && activity.mView == null
                && (request = shadowOf(activity).getLastRequestedPermission()) != null; i++) {
            System.out.println("launcher: the player allows " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("launcher: the game shows main_layout with " + activity.mView);
        if (activity.mView == null) {
            throw new AssertionError("the game view is not showing");
        }
    }
}
