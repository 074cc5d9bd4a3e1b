/*
 * Clamps every requested text zoom to 7 through 32 before storing it. applyZoom pushes a new size
 * to the host's page only when the clamped value changes. It then mirrors whether zoom sits at
 * either limit into two page flags, and refreshes the options menu when either flag flips and an
 * activity exists.
 */
package app.viewer;

import android.content.SharedPreferences;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Holds the text zoom level of HtmlViewPage and keeps it within its limits.
 */
public final class ZoomLevel {

    private static final float MIN_ZOOM = 7.0f;
    private static final float MAX_ZOOM = 32.0f;

    public float zoom;
    public SearchListener host;
    public SharedPreferences prefs;
    public float defaultSize;

    public static float clampZoom(float zoom) {
        if (zoom < MIN_ZOOM) return MIN_ZOOM;
        if (zoom > MAX_ZOOM) return MAX_ZOOM;
        return zoom;
    }

    public final void applyZoom(float val) {
        float clamped = clampZoom(val);
        if (clamped != this.zoom) {
            this.zoom = clamped;
            SearchListener host = this.host;
            if (host != null) {
                host.page.applyTextSize(clamped);
            }
        }

        SearchListener host = this.host;
        if (host != null) {
            float currentZoom = this.zoom;
            boolean atMin = currentZoom <= MIN_ZOOM;
            boolean atMax = currentZoom >= MAX_ZOOM;

            HtmlViewPage page = host.page;
            // For example, at zoom 30, applyZoom(40) stores 32, applies it and sets the max flag.
            // A later applyZoom(50) clamps to 32 again and changes nothing.
            if (atMin != page.zoomGestureActive || atMax != page.pendingZoomReset) {
                page.zoomGestureActive = atMin;
                page.pendingZoomReset = atMax;
                if (page.getActivity() != null) {
                    page.getActivity().invalidateOptionsMenu();
                }
            }
        }
    }
}
