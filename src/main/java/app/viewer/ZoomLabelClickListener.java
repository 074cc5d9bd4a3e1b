/*
 * Handles clicks for an HtmlViewPage's zoom label. Action 0 resets the zoom to the default stored
 * in preferences and then updates the label, while any other action only updates it. The label
 * shows zoom as a percentage of 14.
 */
package app.viewer;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ixsator.htmlviewer.HtmlViewPage;

public final class ZoomLabelClickListener implements View.OnClickListener {
    public final int action;
    public final HtmlViewPage page;
    public final TextView label;

    public ZoomLabelClickListener(HtmlViewPage htmlViewPage, TextView textView, int i) {
        this.action = i;
        this.page = htmlViewPage;
        this.label = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                {
                    HtmlViewPage htmlViewPage = this.page;
                    ZoomLevel zoomLevel = htmlViewPage.zoomController;
                    if (zoomLevel != null) {
                        SharedPreferences sharedPreferences = zoomLevel.prefs;
                        float f;
                        if (sharedPreferences != null) {
                            // The default is stored as a string, and a missing key reads as
                            // "14.0".
                            String string = sharedPreferences.getString("default_zoom_level", String.valueOf(14.0f));
                            try {
                                // A parsed value is clamped and also kept as defaultSize; an
                                // unparsable one falls back to 14 and leaves defaultSize
                                // unchanged.
                                f = ZoomLevel.clampZoom(Float.parseFloat(string));
                                zoomLevel.defaultSize = f;
                            } catch (NumberFormatException e) {
                                f = 14.0f;
                            }
                        } else {
                            f = 14.0f;
                        }
                        zoomLevel.applyZoom(f);
                        TextView textView = this.label;
                        if (textView != null) {
                            // A zoom of 14 reads 100%, and 21 gives round(150.0) = 150%.
                            textView.setText(Math.round(htmlViewPage.zoomController.zoom / 14.0f * 100.0f) + "%");
                        }
                    }
                    return;
                }
            default:
                {
                    ZoomLevel zoomLevel2 = this.page.zoomController;
                    if (zoomLevel2 != null) {
                        TextView textView2 = this.label;
                        if (textView2 != null) {
                            // The label is refreshed from the current zoom without changing it.
                            textView2.setText(Math.round(zoomLevel2.zoom / 14.0f * 100.0f) + "%");
                        }
                    }
                    return;
                }
        }
    }
}
