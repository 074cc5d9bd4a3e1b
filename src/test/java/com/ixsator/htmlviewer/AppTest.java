package com.ixsator.htmlviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

import app.viewer.BillingManager;
import app.viewer.WordConverterHelper;

/**
 * Base of the app's tests: starts the app as the system does (MainActivity), and clears the static
 * state that one test would otherwise hand to the next (Robolectric keeps classes loaded).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected HttpServer server;

    @Before
    public void resetAppState() throws Exception {
        BillingManager.subscribed = false;
        BillingManager.instance = null;
        HtmlViewPage.activeInstance = null;
        WordConverterHelper.cachedText = null;
        GmsBarcodeScanning.nextCode = null;
        Field review = InAppReviewManager.class.getDeclaredField("instance");
        review.setAccessible(true);
        review.set(null, null);
        forgetSnackbars();
    }

    /**
     * Material's SnackbarManager is one static object that lets one snackbar show at a time. A
     * snackbar of a screen that has finished (an earlier test's, or one a relaunch replaces) would
     * leave with its window on a device; Robolectric keeps those windows, so it would hold up the
     * next one, which the manager holds only weakly and may lose.
     */
    protected static void forgetSnackbars() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
    }

    /** FileProvider keeps each authority's roots in a static cache, but each test has a new data directory. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.close();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity (with the intent, if given) and lets its main looper run. */
    protected MainActivity startMain(Intent intent) {
        if (intent != null) {
            intent.setClass(context(), MainActivity.class);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected MainActivity startMain() {
        return startMain(null);
    }

    /** The first fragment of the type among MainActivity's fragments and their children. */
    protected <T extends Fragment> T find(Class<T> type) {
        Object[] found = new Object[1];
        MainActivity.forEachFragment(controller.get().getSupportFragmentManager(), f -> {
            if (found[0] == null && type.isInstance(f)) {
                found[0] = f;
            }
        });
        return type.cast(found[0]);
    }

    protected FirstFragment home() {
        return find(FirstFragment.class);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads run meanwhile). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The simulated device has a network with internet access (Robolectric's has none). */
    protected void online() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** A test's own purchase: the billing client reports a bought premium subscription. */
    protected void purchase() throws JSONException {
        Purchase bought = new Purchase("{\"orderId\":\"GPA.test\",\"packageName\":\"com.ixsator.htmlviewer\","
                + "\"productIds\":[\"premium_sub\"],\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"acknowledged\":true}", "test-signature");
        BillingManager.getInstance(context()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(bought));
        idle();
    }

    /** The first view of the tree, depth first, of the type and accepted by the test, or null. */
    protected static <T extends View> T findView(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the QR code that the dialog shows says, read back with zxing. */
    protected static String qrCodeIn(Dialog dialog) throws Exception {
        ImageView image = findView(dialog.getWindow().getDecorView(), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    /** Serves one page at http://127.0.0.1:port/path; returns its address. */
    protected String serve(String path, String contentType, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
