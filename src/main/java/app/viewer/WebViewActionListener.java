/*
 * Click handler for WebViewAct's controls, where the action number picks the behavior. The actions
 * are toggling the element inspector, passing the current URL to the HTML viewer destination,
 * reloading, sharing, showing the URL as a QR code, navigating up, opening the overflow menu, and
 * searching. The inspector is created on first use and registered on the WebView's JavaScript
 * bridge. Overflow menu choices are handled by WebViewCallbacks.
 */
package app.viewer;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.WebViewAct;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class WebViewActionListener implements View.OnClickListener
{
    public final WebViewAct webViewAct;
    public final int action;

    public WebViewActionListener(WebViewAct webViewAct, int action) {
        this.action = action;
        this.webViewAct = webViewAct;
    }

    @Override
    public final void onClick(View view) {

        WebViewAct web = webViewAct;

        switch (action) {
            case 0:
                ElementInspector insp = web.elementInspector;
                // An active inspector is switched off; otherwise one is made if needed and
                // started.
                if (insp != null && insp.active) {
                    insp.deactivate();
                } else if (web.webView != null) {
                    if (insp == null) {
                        // The inspector is kept on the fragment, so this path registers the
                        // "AndroidInspector" interface only when none exists yet.
                        insp = new ElementInspector(web.webView, web.requireActivity());
                        web.elementInspector = insp;
                        web.webView.addJavascriptInterface(insp, "AndroidInspector");
                    }

                    // The fragment becomes the listener before activation and is then notified
                    // through onReady.
                    insp.listener = web;
                    insp.active = true;
                    insp.activate();

                    InspectorListener insp2 = insp.listener;
                    if (insp2 != null) {
                        insp2.onReady();
                    }
                }
                return;

            case 1:
                WebViewAct web2 = web;

                // The isAdded check comes before requireContext, which throws when the fragment is
                // not attached.
                if (web2.webView != null && web2.isAdded()) {

                    String url = web2.webView.getUrl();

                    // Blank pages and about: URLs have nothing to pass on, so a toast appears
                    // instead.
                    if (url == null || url.isEmpty() || url.startsWith("about:")) {
                        Toast.makeText(web2.requireContext(), 2132017687, Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("website", url);
                        bundle.putString("from", "browser");

                        NavController request = NavHostFragment.findNavController(web2);
                        // If the current destination has no nav_open_url_to_html action, navigate
                        // throws IllegalArgumentException, and the main page destination is used
                        // with the same bundle.
                        try {
                            request.navigate(R.id.nav_open_url_to_html, bundle);
                        } catch (IllegalArgumentException e) {
                            request.navigate(R.id.nav_main_page, bundle);
                        }
                    }
                }
                return;

            case 2:
                if (web.webView != null) web.webView.reload();
                return;

            case 3:
                web.shareCurrentPage();
                return;

            case 4: //qr
                WebViewAct webX = web;

                if (webX.webView != null) {
                    String currentUrl = webX.webView.getUrl();

                    if (currentUrl != null && !currentUrl.isEmpty()) {
                        try {
                            //generate QR
                            QRCodeWriter qrCodeWriter = new QRCodeWriter();
                            // The matrix is requested at 512 by 512, and its actual width and
                            // height drive the drawing loops.
                            BitMatrix bitMatrix = qrCodeWriter.encode(currentUrl, BarcodeFormat.QR_CODE, 512, 512);

                            int width = bitMatrix.getWidth();
                            int height = bitMatrix.getHeight();
                            // RGB_565 is enough because only black and white are written; a 512 by
                            // 512 matrix means 262,144 setPixel calls.
                            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < height; y++) {
                                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                }
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(webX.requireContext());
                            builder.setTitle(2132017964);

                            ImageView imageView = new ImageView(webX.requireContext());
                            imageView.setImageBitmap(bmp);
                            imageView.setPadding(32, 32, 32, 32);

                            LinearLayout layout = new LinearLayout(webX.requireContext());
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(imageView);

                            TextView urlText = new TextView(webX.requireContext());
                            urlText.setText(currentUrl);
                            urlText.setTextSize(12);
                            urlText.setPadding(32, 16, 32, 16);
                            urlText.setGravity(Gravity.CENTER);
                            layout.addView(urlText);

                            builder.setView(layout);
                            // A null listener on the positive button simply closes the dialog.
                            builder.setPositiveButton(2132018085, null);
                            builder.show();

                        } catch (Exception e) {
                            // Any error while encoding or building the dialog ends in a short
                            // toast.
                            Toast.makeText(webX.requireContext(), 2132017325, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;

            case 5:
                // navigateUp returns false at the bottom of the back stack; in MainActivity, tab 0
                // is then selected instead.
                if (!NavHostFragment.findNavController(web).navigateUp() && web.getActivity() instanceof MainActivity) {
                    ((MainActivity) web.getActivity()).selectTab(0);
                }
                return;

            case 6:
                WebViewAct web3 = web;
                if (web3.reloadButton != null) {
                    PopupMenu popup = new PopupMenu(web3.requireContext(), web3.reloadButton);
                    Menu menu = popup.getMenu();
                    // Item ids 1 to 8 identify each entry for WebViewCallbacks, and the order
                    // values keep the insertion order.
                    menu.add(0, 1, 0, 2132017663);
                    MenuItem itemBack = menu.add(0, 2, 1, 2132017203);
                    // Back and forward are disabled when the WebView is missing or has no history
                    // in that direction.
                    itemBack.setEnabled(web3.webView != null && web3.webView.canGoBack());
                    MenuItem itemForward = menu.add(0, 3, 2, 2132017382);
                    itemForward.setEnabled(web3.webView != null && web3.webView.canGoForward());
                    menu.add(0, 4, 3, 2132017413);
                    menu.add(0, 5, 4, 2132017473);
                    menu.add(0, 6, 5, 2132017474);
                    menu.add(0, 7, 6, 2132018064);
                    insp = web3.elementInspector;
                    // The last item's label depends on whether the inspector is active right now.
                    menu.add(0, 8, 7, web3.getString((insp != null && insp.active) ? 2132018018 : 2132017423));
                    popup.setOnMenuItemClickListener(new WebViewCallbacks(web3));
                    popup.show();
                    /* left out: PopupMenu.show() internals (MenuPopupHelper), replaced by popup.show():
                    l.v_2 helper = (l.v_2) popup.r;
                    // When b() is false, the popup needs anchor e; without one an
                    // IllegalStateException is thrown.
                    if (!helper.b()) {
                        if (helper.e == null) {
                            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                        } else {
                            helper.d(0, 0, false, false);
                        }
                    }
                    */
                }
                return;
            default:
                // The default action searches for the search field's text; null text is sent as an
                // empty string.
                web3 = web;
                web3.performSearch(web3.searchField.getText() != null ? web3.searchField.getText().toString() : "");
        }
    }
}
