package net.cyrinex.tcgclient;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TcgMainActivityTest extends GameTestCase {

    @Test
    public void startShowsGameViewOfMainLayout() throws Exception {
        TcgMainActivity activity = startGame().get();
        // The activity's mView must be the very view with id gameView in the inflated layout, not
        // a copy.
        assertSame(activity.findViewById(R.id.gameView), activity.mView);
        // The registration entry shows the native side was reached once the game started.
        awaitEngine("TcgMainActivity.regEnv()");
    }

    @Test
    public void secondInstanceClosesAndLeavesTheRunningGame() {
        TcgMainActivity game = startGame().get();
        // The second instance is created and destroyed while the first still runs; it must finish
        // without clearing the static mainActivity that points at the running game.
        TcgMainActivity second = Robolectric.buildActivity(TcgMainActivity.class).create().destroy().get();
        assertTrue(second.isFinishing());
        assertSame(game, TcgMainActivity.mainActivity);
    }

    @Test
    public void permissionWalkGoesOnAsThePlayerAllows() {
        // setup() grants nothing, so the activity asks for permissions one at a time: storage
        // first, then phone state.
        TcgMainActivity activity = Robolectric.buildActivity(TcgMainActivity.class).setup().get();
        for (String permission : new String[] {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}) {
            // No game view is made while any permission is still pending.
            assertNull(activity.mView);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // Granting in the shadow application as well keeps later permission checks consistent
            // with the granted result passed in.
            shadowOf(activity.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        assertNotNull(activity.mView);
    }

    @Test
    public void refusedPermissionShowsTheQuitDialog() {
        TcgMainActivity activity = Robolectric.buildActivity(TcgMainActivity.class).setup().get();
        activity.onRequestPermissionsResult(0, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Running the main looper lets queued work finish before the dialog is looked up, for
        // example showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_permission), shadowOf(dialog).getTitle());
        assertNull(activity.mView);
    }

    @Test
    public void lifecycleReachesEngineAndView() throws Exception {
        ActivityController<TcgMainActivity> controller = startGame();
        TcgMainActivity activity = controller.get();
        // Pausing must both hide the view and tell the engine.
        controller.pause();
        assertEquals(View.GONE, activity.mView.getVisibility());
        awaitEngine("GameLib.pause()");
        // Clearing the log means the resume entry found next is new, not one left over from start.
        ENGINE_LOG.delete();
        controller.resume();
        awaitEngine("GameLib.resume()");
        // Visibility is checked after focus returns, as happens on a device after resume.
        activity.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
        assertTrue(printed.toString().contains("BDGameSDK.onPause("));
    }

    @Test
    public void backKeyQuitsThroughTheSdk() throws Exception {
        TcgMainActivity activity = startGame().get();
        activity.onBackPressed();
        awaitEngine("quitConfirmed");
        assertTrue(activity.isFinishing());
        assertTrue(printed.toString().contains("BDGameSDK.closeFloatView("));
    }

    @Test
    public void textInputHandsTheEditedTextToTheEngine() throws Exception {
        startGame();
        TcgMainActivity.CallInput("abc");
        shadowOf(Looper.getMainLooper()).idle();
        // CallInput opens the popup with its argument already in the edit field.
        assertTrue(TcgMainActivity._popupWindow.isShowing());
        EditText input = TcgMainActivity._text_input;
        assertEquals("abc", input.getText().toString());
        input.setText("abcd");
        TcgMainActivity._button_input.performClick();
        awaitEngine("GameLib.onTextProc(abcd)");
        assertFalse(TcgMainActivity._popupWindow.isShowing());
        String log = drainGlThread();
        // Equal first and last positions mean the edited text reached the engine exactly once,
        // even after the GL thread is drained.
        assertEquals(log.indexOf("onTextProc(abcd)"), log.lastIndexOf("onTextProc(abcd)"));
    }

    @Test
    public void downloadLandsAtPathAndReportsItsCode() throws Exception {
        TcgMainActivity activity = startGame().get();
        // Port 0 picks a free port. /pack.zip answers 200 with a 5-byte body, and /gone.zip
        // answers 404 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.createContext("/gone.zip", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        File file = new File(activity.getFilesDir(), "pack.zip");
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            activity.startHttpGet(site + "/pack.zip", file.getPath(), "cb1");
            // The download runs apart from the caller, so it is not finished right after
            // startHttpGet returns.
            assertFalse(((Downloader) ReflectionHelpers.getField(activity, "downloader")).isFinished());
            // Success reports code 0, and a progress of 1.00 appears in the log before it.
            assertTrue(awaitEngine("Downloader.onFinished(cb1, 0)").contains("Downloader.onProgress(cb1, 1.00)"));
            activity.startHttpGet(site + "/gone.zip", file.getPath() + ".gone", "cb3");
            // An HTTP error status such as 404 is reported as -1.
            awaitEngine("Downloader.onFinished(cb3, -1)");
        } finally {
            server.stop(0);
        }
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        // No .tmp file next to the target remains after a successful download.
        assertFalse(new File(file.getPath() + ".tmp").exists());
        // Nothing listens on port 1, so the connection fails; a connection failure reports 2,
        // which is not the -1 of an HTTP error.
        activity.startHttpGet("http://127.0.0.1:1/pack.zip", file.getPath(), "cb2");
        awaitEngine("Downloader.onFinished(cb2, 2)");
    }

    @Test
    public void voiceUploadPostsTheRecordingAndTellsTheScript() throws Exception {
        startGame();
        // The upload reads the recording from tcgclient/Cache/msc.wav under the SD card path, so
        // the test writes it there first.
        File cache = new File(TcgMainActivity.GetSDCardPath(), "tcgclient/Cache");
        cache.mkdirs();
        Files.write(new File(cache, "msc.wav").toPath(), "wav-bytes".getBytes());
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        try {
            TcgMainActivity.UploadWavFile("v1.wav", url, "s");
            // After posting, the script is told through a util.UploadFile call that carries the
            // name, URL and last argument.
            awaitEngine("util.UploadFile( \"v1.wav\",\"" + url + "\",\"s\" )");
        } finally {
            server.stop(0);
        }
        // The recording goes as a multipart part named ufile, with the given name as its filename.
        assertTrue(body.get().contains("name=\"ufile\";filename=\"v1.wav\""));
        assertTrue(body.get().contains("wav-bytes"));
        // A copy of the recording is kept under talk/ with the upload's name.
        assertTrue(new File(cache, "talk/v1.wav").exists());
    }

    @Test
    public void deviceInfoAnswersInItsForm() {
        TcgMainActivity activity = startGame().get();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The test expects GetNetWorkType to answer "WIFI", so the type name is set on the
        // shadow's network info.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", TcgMainActivity.GetNetWorkType());
        assertEquals("1.05", TcgMainActivity.GetGameVersion());
        assertTrue(TcgMainActivity.GetOSVersion().startsWith("Android "));
        assertEquals("0", TcgMainActivity.GetTeleManager());
        // The getters answer in string form, numbers included, so values are parsed before their
        // range is checked.
        assertTrue(Integer.parseInt(TcgMainActivity.GetScreenWidth()) > 0);
        assertTrue(Integer.parseInt(TcgMainActivity.GetScreenHeight()) > 0);
        assertTrue(Float.parseFloat(TcgMainActivity.GetScreenDensity()) > 0);
        assertTrue(Integer.parseInt(TcgMainActivity.GetCoreNum()) > 0);
        assertTrue(Integer.parseInt(TcgMainActivity.GetMemSize()) > 0);
        assertNotNull(TcgMainActivity.GetCPUName());
        assertFalse(TcgMainActivity.GetCPUHz().isEmpty());
        // fromString throws for anything that is not a UUID, which fails the test.
        UUID.fromString(TcgMainActivity.GetDeviceID());
        assertSame(activity.getAssets(), TcgMainActivity.GetAssetManager());
    }

    @Test
    public void urlToastAndFullScreen() {
        TcgMainActivity activity = startGame().get();
        TcgMainActivity.openURL("http://127.0.0.1/news");
        // openURL must start a view intent for the exact URL it was given.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news"), intent.getData());
        activity.showToastTips("tip");
        // The toast is shown only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        TcgMainActivity.SwitchToFullScreen();
        // Full screen is checked through the fullscreen flag on the decor view's system UI
        // visibility.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
