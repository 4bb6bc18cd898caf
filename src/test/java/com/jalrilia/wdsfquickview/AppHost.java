package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part for tests and the launcher: the stand-in server, the app started and the main
 * looper run until the downloads end, a drawer tap, a swipe, the texts on screen and the activity
 * started. No logic of the app.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * For each test: the stand-in server, and what a new process of the app starts with, its
     * content providers and no download running (MainActivity's static flag keeps an earlier
     * test's).
     */
    public static void setUp() throws Exception {
        startStandIn();
        installProviders();
        MainActivity.setDownloading(false);
    }

    /** Starts MainActivity as the launcher does and lets its downloads end. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runUntilDownloadsEnd();
        return controller;
    }

    /**
     * Starts stubs/WdsfApiStandIn.java once per test JVM, in a JVM of its own, on port 443 of the
     * address in the build's hosts file (127.0.0.1); that file and the truststore lead the app's
     * URLs there. A system property marks it
     * started, since Robolectric loads test classes in more than one class loader.
     */
    public static synchronized void startStandIn() throws Exception {
        if (System.getProperty("wdsf.standin.started") != null) return;
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/WdsfApiStandIn.java", "target/stub/wdsf.p12", "changeit", "443", "stubs/wdsf-api-data.txt",
                new String(Files.readAllBytes(Paths.get("target/stub/hosts"))).trim().split("\\s+")[0]).redirectErrorStream(true);
        final Process server = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) {
                System.setProperty("wdsf.standin.started", "true");
                new Thread(() -> {
                    try {
                        while (out.readLine() != null) {
                        }
                    } catch (Exception ignored) {
                    }
                }).start();
                return;
            }
        }
        throw new IllegalStateException("The stand-in server stopped before it listened");
    }

    /**
     * Creates every content provider the manifest declares, as Android does when the app's process
     * starts (Robolectric creates one only when a ContentResolver first reaches it).
     */
    public static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }

    /** Runs the main looper until no AsyncTask runs or waits and the looper stays idle; fails after 30 s. */
    public static void runUntilDownloadsEnd() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
        if (quiet < 5) throw new AssertionError("downloads still running after 30 s");
    }

    /** Taps a drawer item of MainActivity's navigation view, as a user would. */
    public static void tapDrawerItem(Activity activity, int id) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        runUntilDownloadsEnd();
    }

    /** SwipeRefreshLayout calls its listener at the end of a drag; the host has no finger. */
    public static void swipe(SwipeRefreshLayout layout) throws InterruptedException {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        runUntilDownloadsEnd();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The group names of an expandable list, as its adapter gives them. */
    public static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) groups.add(adapter.getGroup(i).toString());
        return groups;
    }

    /**
     * Checks that the next activity started is of this class with these string extras (name,
     * value, name, value, ...) and returns its intent.
     */
    public static Intent assertStarted(Class<?> activity, String... extras) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], started.getStringExtra(extras[i]));
        return started;
    }

    /**
     * Checks that a list sized to show all its rows is as tall as its rows laid out at its width
     * and the dividers between them.
     */
    public static void assertAsTallAsItsRows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
            rows += row.getMeasuredHeight() + (i > 0 ? list.getDividerHeight() : 0);
        }
        assertEquals(rows, list.getLayoutParams().height);
    }

    /** Checks that two colours have a WCAG contrast ratio of at least 3. */
    public static void assertReadable(int text, int background) {
        double ratio = ColorUtils.calculateContrast(text, background);
        assertTrue("contrast " + ratio, ratio >= 3);
    }
}
