package app.dispatch;

/* left out: Mobile Ads SDK internals (kind 22 calls MobileAds.initialize)
import ads.client.AdsContextHolder;
import ads.client.ClientSingletons;
import ads.client.ImportProgress;
import ads.client.InitializeTask;
import ads.client.MobileAdsSettingManager;
import ads.client.WebViewHtmlCallback;
import ads.common.Checks;
import ads.util.AdsExecutors;
import ads.util.AdsLog;
*/
import com.google.android.gms.ads.MobileAds;
import loader.ImportProgress;
import ads.webview.DelegatingWebViewClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Trace;
import android.service.quicksettings.Tile;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
/* left out: classes of the library kinds
import androidx.lifecycle.I_2;
import androidx.lifecycle.w_2;
*/

import app.viewer.ActionExpandListener;
/* left out: Mobile Ads SDK internals
import app.viewer.AdsInitListener;
*/
import app.viewer.BillingManager;
import app.viewer.DocumentUtils;
import app.viewer.FileOpenUtils;
import app.viewer.HtmlPageLoader;
import app.viewer.HtmlWebViewClient;
import app.viewer.PreviewFragment;
import app.viewer.PricingViewHolder;
import app.viewer.ProgressIndicatorHelper;
import app.viewer.ProjectExportTask;
import app.viewer.RecentFileEntry;
import app.viewer.TaggedValue;
import app.viewer.ViewerCallback;
/* left out: classes of the library kinds
import app.viewer.tasks.DeferredAction;
import app.viewer.tasks.SerialTask;
import app.wrap.PostedAction;
*/

/* left out: Mobile Ads SDK internals
import com.google.android.gms.internal.ads.A8;
import com.google.android.gms.internal.ads.Za;
import com.google.android.gms.internal.ads.b8_2;
*/
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.ixsator.htmlviewer.CropOverlayView;
import com.ixsator.htmlviewer.CropPdfActivity;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.HtmlViewerApplication;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.OnboardingActivity;
import com.ixsator.htmlviewer.OpenLastFileTileService;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.TryItActivity;
import com.ixsator.htmlviewer.WebViewAct;

/* left out: classes of the library kinds
import dispatch.ViewStateOwner;
import dispatch.ViewerHost;

import drag.DragHelper;

import emoji.FontMetadataLoader;
import emojidata.EmojiMetadata;

import endicon.DropdownMenuDelegate;
import endicon.IconToggleDelegate;

import fonts.FontInfo;
*/

import io.github.rosemoe.sora.widget.component.EditorAutoCompletion;
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/* left out: classes of the library kinds
import sidesheet.SettlingTracker;

import support.ActivityFileCallback;
import support.MetadataLoadCallback;
import support.MetadataReader;
import support.TraceSections;

import tracing.TraceHelper;

import typeface.TypefaceHelper;
*/

/**
 * Runs one action chosen by kind on target. The type target must have depends on kind, so a
 * mismatched pair fails with a ClassCastException only when run.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The flag is ignored. This always builds a kind 16 runner.
     */
    public TaskRunner(BillingManager billingManager, boolean flag) {
        this.kind = 16;
        this.target = billingManager;
    }

    private final void initMobileAds() {
        MobileAds.initialize((MainActivity) this.target);
        /* left out: Mobile Ads SDK internals, replaced by MobileAds.initialize(context)
        int n = MainActivity.initMarker;
        AdsInitListener initListener = new AdsInitListener();
        Context context = (MainActivity) this.target;
        MobileAdsSettingManager manager = MobileAdsSettingManager.getInstance();
        // Only the first caller marks initializing and continues. A caller arriving while that is
        // in progress just adds its listener, and a caller after completion only reads the status.
        synchronized (manager.lock) {
            if (manager.initializing) {
                manager.listeners.add(initListener);
                return;
            }
            if (manager.initialized) {
                // bl is true only when a service is set. The status read below happens under the
                // same lock as the check.
                boolean bl = false;
                synchronized (manager.settingManagerLock) {
                    if (manager.service != null) {
                        bl = true;
                    }
                    Checks.checkState("MobileAds.initialize() must be called prior to getting initialization status.", bl);
                    try {
                        MobileAdsSettingManager.toStatus(manager.service.getStatus());
                    } catch (RemoteException remoteException) {
                        AdsLog.error("Unable to get Initialization status.");
                    }
                    return;
                }
            }
            manager.initializing = true;
            manager.listeners.add(initListener);
        }
        // Connecting runs outside manager.lock, so later callers can queue listeners meanwhile. It
        // uses settingManagerLock, the lock the status read above also takes.
        synchronized (manager.settingManagerLock) {
            try {
                manager.connect(context);
                manager.service.setInitListener(new WebViewHtmlCallback(0, manager));
                manager.service.setAdapterCreator(new Za());
                manager.settings.getClass();
                manager.settings.getClass();
            }
            catch (RemoteException remoteException) {
                AdsLog.warn("MobileAdsSettingManager initialization failed", remoteException);
            }
            b8_2.a(context);
            // Initialization runs on the background executor, the secondary executor, or this
            // thread, depending on the two checks. Exactly one of the three runs.
            if ((Boolean)A8.a.p() && (Boolean)ClientSingletons.INSTANCE.flags.a(b8_2.hb)) {
                AdsLog.debug("Initializing on bg thread");
                AdsExecutors.backgroundExecutor.execute(new InitializeTask(manager, 0));
            } else if ((Boolean)A8.b.p() && (Boolean)ClientSingletons.INSTANCE.flags.a(b8_2.hb)) {
                AdsExecutors.secondaryExecutor.execute(new InitializeTask(manager, 1));
            } else {
                AdsLog.debug("Initializing on calling thread");
                manager.initializeOnCurrentThread();
            }
            new AdsContextHolder(context);
            new AdsContextHolder(context);
            new AdsContextHolder(context);
            return;
        }
        */
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 28: {
                /* left out: R8 class-initialisation read of a field the class does not have
                int n = TryItActivity.initMarker;
                */
                ((TryItActivity)this.target).refreshPreview();
                return;
            }
            case 27: {
                HtmlWebViewClient htmlWebViewClient = (HtmlWebViewClient)this.target;
                ImportProgress importProgress = htmlWebViewClient.host.listener;
                // The warning shows only while at least one import has started and none has
                // finished.
                if (importProgress != null && importProgress.requestCount.get() > 0 && importProgress.completedCount.get() == 0) {
                    HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
                    if (htmlViewPage != null) {
                        htmlViewPage.showUntrustedWarning();
                    }
                }
                return;
            }
            case 26: {
                DelegatingWebViewClient delegatingWebViewClient = (DelegatingWebViewClient)this.target;
                HtmlPageLoader pendingLoader = (HtmlPageLoader)delegatingWebViewClient.delegate;
                // A fresh loader is built from the pending one's activity and view. The pending
                // loader is only read, never executed again.
                HtmlPageLoader htmlPageLoader = new HtmlPageLoader(pendingLoader.activity, pendingLoader.rootView);
                String[] urls = new String[]{pendingLoader.requestedUrl};
                htmlPageLoader.execute(urls);
                return;
            }
            case 25: {
                ProjectEditorActivity activity = (ProjectEditorActivity)this.target;
                int n = ProjectEditorActivity.DEFAULT_TAB;
                Uri uri = null;
                try {
                    // The archive goes into the cache dir. getUriForFile throws unless that
                    // location is covered by the provider registered under the package name plus
                    // ".provider".
                    File file = new File(activity.getCacheDir(), activity.getSafeProjectName() + ".zip");
                    DocumentUtils.zipDirectory(activity.projectDir, file);
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                }
                catch (Exception exception) {
                    Log.e("ProjectEditor", "Project share failed", exception);
                }
                // The export task is always posted to the UI thread. Its uri is null when zipping
                // or the uri lookup failed.
                activity.runOnUiThread(new ProjectExportTask(activity, uri, 1));
                return;
            }
            case 24: {
                DelegatingWebViewClient delegatingWebViewClient = (DelegatingWebViewClient)this.target;
                ((PreviewFragment)delegatingWebViewClient.delegate).renderCurrentFile();
                return;
            }
            case 23: {
                OpenLastFileTileService service = (OpenLastFileTileService)this.target;
                ExecutorService executor = OpenLastFileTileService.executor;
                Tile qsTile = service.getQsTile();
                if (qsTile == null) return;
                try {
                    RecentFileEntry entry = null;
                    ArrayList list = FileOpenUtils.loadRecentFiles(service);
                    if (!list.isEmpty()) {
                        entry = (RecentFileEntry)list.get(0);
                    }
                    qsTile.setIcon(Icon.createWithResource(service, 2131230937));
                    qsTile.setLabel(service.getString(2132018039));
                    // Tile state 0 is unavailable and 1 is inactive, so the tile is disabled when
                    // there is no recent file.
                    qsTile.setState(entry == null ? 0 : 1);
                    // setSubtitle exists only from API 29.
                    if (Build.VERSION.SDK_INT >= 29) {
                        qsTile.setSubtitle(entry != null ? OpenLastFileTileService.abbreviateName(entry.name) : service.getString(2132018079));
                    }
                    qsTile.updateTile();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                return;
            }
            case 22: {
                this.initMobileAds();
                return;
            }
            case 21: {
                ProgressIndicatorHelper progressIndicatorHelper = (ProgressIndicatorHelper)this.target;
                progressIndicatorHelper.fadeOut();
                progressIndicatorHelper.dismissSnackbar();
                return;
            }
            case 20: {
                HtmlViewerApplication htmlViewerApplication = (HtmlViewerApplication)this.target;
                /* left out: R8 class-initialisation read of a field the class does not have
                int n = HtmlViewerApplication.initMarker;
                */
                // Reads the whole table once and discards the bytes; any failure is ignored.
                try {
                    InputStream inputStream = htmlViewerApplication.getClassLoader().getResourceAsStream("tables/CaseFold.bin");
                    if (inputStream != null) {
                        try {
                            byte[] buffer = new byte[8192];
                            while (inputStream.read(buffer) != -1) {
                            }
                        }
                        catch (Throwable throwable) {
                            try {
                                inputStream.close();
                            }
                            catch (Throwable closeError) {
                                // The close failure is attached to the original error, which is
                                // the one rethrown.
                                throwable.addSuppressed(closeError);
                            }
                            throw throwable;
                        }
                        inputStream.close();
                    }
                }
                catch (Throwable throwable) {
                    return;
                }
                return;
            }
            case 19: {
                HtmlViewPage page = ((ActionExpandListener)this.target).page;
                // Nothing happens if the search view collapsed before this ran.
                if (!page.isSearchExpanded()) return;
                page.searchView.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)page.searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) return;
                // Flag 1 is SHOW_IMPLICIT. Focus is requested first because the input method
                // attaches to the focused view.
                inputMethodManager.showSoftInput(page.searchView, 1);
                return;
            }
            case 18: {
                CropPdfActivity cropPdfActivity = (CropPdfActivity)this.target;
                int n = CropPdfActivity.UNSET_VALUE;
                RectF bitmapRect = cropPdfActivity.getDisplayedBitmapRect();
                // A null rect means there is no displayed bitmap yet, and the overlay is left
                // unchanged.
                if (bitmapRect == null) return;
                CropOverlayView cropOverlay = cropPdfActivity.cropOverlay;
                // Current crop fractions are passed in so the selection keeps its relative
                // position within the new bounds.
                cropOverlay.setBounds(bitmapRect, cropOverlay.getCropFractions());
                return;
            }
            case 17: {
                BillingManager billingManager = (BillingManager)((ViewerCallback)this.target).owner;
                // A connected manager is left alone, so repeated posts do not open a second
                // connection.
                if (billingManager.connected) return;
                Log.d("BillingManager", "Attempting to reconnect billing service");
                billingManager.startConnection();
                return;
            }
            case 16: {
                // The copy-on-write list is iterated over a snapshot, so listeners added or
                // removed during notification do not disturb the loop. Each listener has its own
                // try, so one failure does not skip the rest.
                for (TaggedValue listener : (CopyOnWriteArrayList<TaggedValue>)((BillingManager)this.target).purchaseListeners) {
                    try {
                        switch (listener.tag) {
                            // Tag 0 holds an OnboardingActivity. Every other tag is treated as a
                            // PricingViewHolder.
                            case 0: {
                                OnboardingActivity onboardingActivity = (OnboardingActivity)listener.value;
                                int n = OnboardingActivity.DEFAULT_STEP;
                                onboardingActivity.updatePriceLabel();
                                continue;
                            }
                            default: {
                                ((PricingViewHolder)listener.value).updateViews();
                                continue;
                            }
                        }
                    }
                    catch (Exception exception) {
                        Log.e("BillingManager", "Error notifying pricing listener", exception);
                    }
                }
                return;
            }
            /* left out: library kinds nobody in the app creates (androidx.core ActivityRecreator, material Carousel/SideSheet/timepicker/TextInputLayout, lifecycle ProcessLifecycleOwner, androidx.activity run-once executor, SerialTask, emoji2 FontRequest loader, fragment view-state restore, sora completion/tooltip/text-action windows, ThreadLocal.remove)
            case 15: {
                ((ThreadLocal)this.target).remove();
                return;
            }
            case 14: {
                ((EditorTextActionWindow)this.target).displayWindow();
                return;
            }
            case 13: {
                EditorDiagnosticTooltipWindow.t((EditorDiagnosticTooltipWindow)this.target);
                return;
            }
            case 12: {
                EditorAutoCompletion.CompletionThread.a((EditorAutoCompletion.CompletionThread)this.target);
                return;
            }
            case 11: {
                ((TextInputLayout)this.target).r.requestLayout();
                return;
            }
            case 10: {
                DropdownMenuDelegate delegate = (DropdownMenuDelegate)this.target;
                boolean bl = delegate.autoCompleteTextView.isPopupShowing();
                // The popup state is read once and used for both the delegate update and the
                // stored flag, so the two agree.
                delegate.setPopupState(bl);
                delegate.popupShowing = bl;
                return;
            }
            case 9: {
                ((IconToggleDelegate)this.target).setIconVisible(true);
                return;
            }
            case 8: {
                ViewerHost viewerHost = (ViewerHost)this.target;
                ViewStateOwner viewOwner = viewerHost.viewOwner;
                Bundle savedState = viewerHost.savedState;
                viewOwner.stateRegistry.restore(savedState);
                // Cleared after restoring so the same bundle is not restored a second time.
                viewerHost.savedState = null;
                return;
            }
            case 7: {
                SettlingTracker tracker = (SettlingTracker)this.target;
                // posted is cleared before settling continues, so a following step can post this
                // tracker again.
                tracker.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior)tracker.behavior;
                DragHelper dragHelper = behavior.i;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState);
                } else if (behavior.h == 2) {
                    behavior.x(tracker.targetState);
                }
                return;
            }
            case 6: {
                ((com.google.android.material.timepicker.e_2)this.target).m();
                return;
            }
            case 5: {
                FontMetadataLoader loader = (FontMetadataLoader)this.target;
                // Returns early, without loading, when no callback is registered.
                synchronized (loader.lock) {
                    if (loader.callback == null) return;
                }
                try {
                    FontInfo fontInfo = loader.retrieveFontInfo();
                    int n = fontInfo.resultCode;
                    if (n == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero result, 2 included, throws here. The outer catch then reports it
                    // through onFailed.
                    if (n != 0) throw new RuntimeException("fetchFonts result is not OK. (" + n + ")");
                    EmojiMetadata metadata;
                    try {
                        Method traceMethod = TraceHelper.isEnabledMethod;
                        // Each trace section opened in this block is closed in a finally, so
                        // sections stay balanced when font creation or metadata parsing throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontInfo[] fontInfos = new FontInfo[]{fontInfo};
                        TraceSections.begin("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceHelper.impl.createFromFontInfo(loader.context, fontInfos, 0);
                        }
                        finally {
                            Trace.endSection();
                        }
                        // Both the mapped file and the typeface are required. Either one null
                        // fails the load the same way.
                        MappedByteBuffer buffer = ActivityFileCallback.mapFile(loader.context, fontInfo.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                        }
                        finally {
                            Trace.endSection();
                        }
                    }
                    finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // while loading ran. cleanUp runs on both the success and the failure path.
                    synchronized (loader.lock) {
                        MetadataLoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
                catch (Throwable throwable) {
                    synchronized (loader.lock) {
                        MetadataLoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(throwable);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            }
            case 4: {
                SerialTask.runNext((SerialTask)this.target);
                return;
            }
            case 3: {
                DeferredAction deferredAction = (DeferredAction)this.target;
                Runnable action = deferredAction.action;
                if (action == null) return;
                action.run();
                // The action is cleared only after it returns. If run throws, it stays set and can
                // run again on a later call.
                deferredAction.action = null;
                return;
            }
            case 2: {
                I_2 i_2 = (I_2)this.target;
                w_2 w_2 = i_2.w;
                if (i_2.c == 0) {
                    i_2.n = true;
                    w_2.d(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (i_2.b != 0) return;
                if (!i_2.n) return;
                w_2.d(androidx.lifecycle.m_2.ON_STOP);
                i_2.r = true;
                return;
            }
            case 1: {
                ((CarouselLayoutManager)this.target).t0();
                return;
            }
            case 0: {
                Activity activity = (Activity)this.target;
                if (activity.isFinishing()) return;
                Handler handler = RecreateHelper.mainHandler;
                Method method = RecreateHelper.relaunchMethod;
                int sdk = Build.VERSION.SDK_INT;
                // From API 28 a plain recreate is used with no reflection.
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                // The reflective path needs the relaunch method on API 27 and either stop method
                // on any level. Otherwise, or when token or main thread read as null, it falls
                // through to a plain recreate.
                if ((sdk != 27 || method != null) && (RecreateHelper.stopMethod != null || RecreateHelper.legacyStopMethod != null)) {
                    try {
                        Object token = RecreateHelper.tokenField.get(activity);
                        if (token != null) {
                            Object mainThread = RecreateHelper.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application application = activity.getApplication();
                                RecreateWatcher watcher = new RecreateWatcher(activity);
                                // The watcher is registered before the relaunch starts. Its
                                // removal is posted in finally, so it is posted even when invoke
                                // throws and the catch below recreates again.
                                application.registerActivityLifecycleCallbacks(watcher);
                                handler.post(new PostedAction(watcher, token, 7, false));
                                try {
                                    if (sdk == 27) {
                                        Integer zero = 0;
                                        Boolean no = Boolean.FALSE;
                                        // The nine arguments must match the reflected method's
                                        // parameter list in order. A mismatch throws and lands in
                                        // the fallback.
                                        method.invoke(mainThread, token, null, null, zero, no, null, null, no, no);
                                    } else {
                                        activity.recreate();
                                    }
                                }
                                finally {
                                    handler.post(new PostedAction(application, watcher, 8, false));
                                }
                                return;
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        // Any failure of the reflective path falls back to a plain recreate.
                    }
                }
                activity.recreate();
                return;
            }
            */
        }
        // Reached only for a kind that no case above handles, since every case returns. Such a
        // runner must hold a WebViewAct.
        WebViewAct webViewAct = (WebViewAct)this.target;
        View view = webViewAct.homeView;
        if (view != null) {
            // Translation and alpha are reset so the view is at its default position and fully
            // opaque if shown again.
            view.setVisibility(View.GONE);
            webViewAct.homeView.setTranslationY(0.0f);
            webViewAct.homeView.setAlpha(1.0f);
        }
    }
}
