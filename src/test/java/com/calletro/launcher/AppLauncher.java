package com.calletro.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import stubs.authapi.AuthApiServer;
import stubs.contentapi.ContentApiServer;
import stubs.https.HttpsStandIn;

/**
 * The start command (README "Start"): starts the content API, sign-in and HTTPS stand-ins, starts the app from its
 * manifest's launcher intent, runs the main looper until the main screen shows, prints what is on
 * screen and writes a PNG of it. Not a test (no *Test name): run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
    private static final long TIMEOUT_MS = 30_000;
    private ContentApiServer server;
    private AuthApiServer authApi;
    private static HttpsStandIn https;

    /** The HTTPS stand-in, before the app starts: it builds its HTTP clients, with the JVM's trust settings, at start. */
    @BeforeClass
    public static void startHttps() throws Exception {
        HttpsStandIn.useSettings();
        https = HttpsStandIn.start();
    }

    @Test
    public void phone() throws Exception {
        launch(null, "com.calletro.genericapp.activities.GenericMainFragmentActivity", "screen-phone.png");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television-xhdpi")
    public void tv() throws Exception {
        launch("android.intent.category.LEANBACK_LAUNCHER",
                "com.calletro.genericapp.androidTv.TvMainActivity", "screen-tv.png");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            authApi.stop();
        }
    }

    @AfterClass
    public static void stopHttps() {
        https.stop();
    }

    private void launch(String leanback, String mainScreen, String png) throws Exception {
        if (System.getenv("LAUNCHER_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        authApi = AuthApiServer.start(0);
        // the setting that points the login plugin's host_url at the sign-in stand-in
        System.setProperty("calletro.auth_base_url", authApi.getBaseUrl());
        server = ContentApiServer.start(0);
        System.setProperty("calletro.host_base_url", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // a device has an Android ID; Robolectric's has none
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "3f1c0a5b7d2e4f60");
        createProviders(app);
        Intent intent = leanback == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        // -Dlauncher.link=calletro://open?rivers_configuration_id=tab_bar starts from that link
        // (the screens configuration "tab_bar" or "top_bar" lays the main screen out otherwise)
        if (System.getProperty("launcher.link") != null) {
            intent.setData(android.net.Uri.parse(System.getProperty("launcher.link")));
        }
        System.out.println("launcher intent: " + intent);
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!activity.getClass().getName().equals(mainScreen) && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next);
                if (next.getComponent() == null) {
                    continue;
                }
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            } else {
                Thread.sleep(50);
            }
        }
        for (int i = 0; i < 20; i++) { // let the main screen's own loads land
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("activity: " + activity.getClass().getName()
                + (activity.getClass().getName().equals(mainScreen) ? "" : " (main screen not reached)"));
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("fragment: " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
            }
        }
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            System.out.println("fragment: " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", png);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
        System.out.println("audience events sent: " + https.events().size());
    }

    /**
     * A device creates the manifest's content providers at process start (Picasso's gives Picasso
     * its context, androidx startup's runs its initializers); Robolectric creates one when it is
     * first resolved.
     */
    public static void createProviders(Context app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
