/*
 * Builds and shows a snackbar. make climbs from the given view to a suitable parent, inflates one
 * of two content layouts depending on two theme attributes, and stores the message and duration.
 * setAction shows or hides the action button and records whether one exists. show turns the stored
 * duration into an accessibility-adjusted timeout and registers the snackbar's callback with the
 * object returned by td.n(), all under that object's lock. show reads the hasAction flag that
 * setAction sets, so an action should be set before show is called.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.internal.ads.td;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class CustomSnackbar extends BaseSnackbar {
    /**
     * Two theme attributes read in make; the first content layout is used only when both resolve
     * to a resource.
     */
    public static final int[] THEME_ATTRS;
    public final AccessibilityManager accessibilityManager;
    public boolean hasAction;

    static {
        THEME_ATTRS = new int[]{
                2130969759,
                2130969761
        };
    }

    public CustomSnackbar(final Context context, final ViewGroup viewGroup, final SnackbarContentLayout snackbarContentLayout, final SnackbarContentLayout snackbarContentLayout2) {
        super(context, viewGroup, snackbarContentLayout, snackbarContentLayout2);
        // The string accessibility is the value of Context.ACCESSIBILITY_SERVICE; show reads
        // timeouts and touch exploration state from this manager.
        this.accessibilityManager = (AccessibilityManager)viewGroup.getContext().getSystemService("accessibility");
    }

    public static CustomSnackbar makeWithResource(final View view, final int n, final int n2) {
        return make(view, view.getResources().getText(n), n2);
    }

    public static CustomSnackbar make(View u, final CharSequence text, final int k) {
        ViewGroup viewGroup = null;
        // Prefer a CoordinatorLayout; otherwise use the highest FrameLayout, stopping at the content view
        do {
            if (u instanceof CoordinatorLayout) {
                viewGroup = (ViewGroup)u;
                break;
            }
            if (u instanceof FrameLayout) {
                if (u.getId() == android.R.id.content) {
                    viewGroup = (ViewGroup)u;
                    break;
                }
                // A FrameLayout that is not the content view is remembered, but the climb
                // continues, so a higher FrameLayout or a CoordinatorLayout replaces it. Example:
                // a view inside a plain FrameLayout inside the content view ends on the content
                // view.
                viewGroup = (ViewGroup)u;
            }
            if (u != null) {
                final ViewParent parent = u.getParent();
                if (parent instanceof View) {
                    u = (View)parent;
                } else {
                    u = null;
                }
            }
        } while (u != null);
        // If the climb reaches the root without any CoordinatorLayout or FrameLayout, viewGroup
        // stays null and the IllegalArgumentException below is thrown.
        if (viewGroup != null) {
            final Context context = viewGroup.getContext();
            final LayoutInflater from = LayoutInflater.from(context);
            final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(THEME_ATTRS);
            // getResourceId returns -1 when an attribute is missing from the theme, which selects
            // the fallback layout.
            final int resourceId = obtainStyledAttributes.getResourceId(0, -1);
            final int resourceId2 = obtainStyledAttributes.getResourceId(1, -1);
            obtainStyledAttributes.recycle();
            final SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout)from.inflate((resourceId != -1 && resourceId2 != -1) ? 2131558557 : 2131558449, viewGroup, false);
            final CustomSnackbar customSnackbar = new CustomSnackbar(context, viewGroup, snackbarContentLayout, snackbarContentLayout);
            ((SnackbarContentLayout)customSnackbar.view.getChildAt(0)).getMessageView().setText(text);
            // A duration of -2 passes through show unchanged; other values may be replaced there.
            customSnackbar.duration = k;
            return customSnackbar;
        }
        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
    }

    public final void setActionResource(final int n, final View.OnClickListener onClickListener) {
        this.setAction(this.context.getText(n), onClickListener);
    }

    public final void setAction(final CharSequence text, final View.OnClickListener onClickListener) {
        final Button actionView = ((SnackbarContentLayout)this.view.getChildAt(0)).getActionView();
        // TextUtils.isEmpty also covers null, so null or empty text hides the button (8 is
        // View.GONE) and drops its listener. Otherwise the button becomes visible (0), and its
        // listener is wrapped in an ActionClickListener of kind 0 carrying this snackbar.
        if (!TextUtils.isEmpty(text)) {
            this.hasAction = true;
            actionView.setVisibility(0);
            actionView.setText(text);
            actionView.setOnClickListener(new ActionClickListener(0, this, onClickListener));
            return;
        }
        actionView.setVisibility(8);
        actionView.setOnClickListener(null);
        this.hasAction = false;
    }

    public final void show() {
        final td manager = td.n();
        final AccessibilityManager accessibilityManager = this.accessibilityManager;
        int duration = this.duration;
        // Adjust the timeout for accessibility, then hand the record to the snackbar manager
        if (duration != -2) {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and up, flags 3 (icons and text), plus 4 (controls) when an action
                // exists, let the system lengthen the timeout to the user's accessibility
                // preference.
                duration = accessibilityManager.getRecommendedTimeoutMillis(duration, (this.hasAction ? 4 : 0) | 3);
            } else if (this.hasAction && accessibilityManager.isTouchExplorationEnabled()) {
                duration = -2;
            }
        } else {
            duration = -2;
        }
        final SnackbarCallback callback = this.managerCallback;
        // All state below is read and written while holding manager.c. When s(callback) is false,
        // v gets this snackbar's record, with the duration updated in place if v already belongs
        // to this callback. Then, unless r is non-null and h(r, 4) returns true, r is cleared and
        // z() is called.
        synchronized (manager.c) {
            if (!manager.s(callback)) {
                final SnackbarRecord next = (SnackbarRecord)manager.v;
                if (next != null && next.callback.get() == callback) {
                    ((SnackbarRecord)manager.v).duration = duration;
                } else {
                    manager.v = new SnackbarRecord(duration, callback);
                }
                final SnackbarRecord current = (SnackbarRecord)manager.r;
                if (current != null && manager.h(current, 4)) {
                    return;
                }
                manager.r = null;
                manager.z();
                return;
            }
            // When s(callback) is true, r's duration is replaced, pending messages tagged with r
            // are removed from the Handler in n, and y(r) is called with the new duration.
            final SnackbarRecord current = (SnackbarRecord)manager.r;
            current.duration = duration;
            ((Handler)manager.n).removeCallbacksAndMessages(current);
            manager.y((SnackbarRecord)manager.r);
        }
    }
}
