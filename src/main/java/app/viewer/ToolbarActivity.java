package app.viewer;

import android.os.Build;
import android.view.View;
import android.view.Window;

/* left out: invented names of androidx classes (EdgeToEdge, AppCompatActivity, the insets
   controllers and ViewCompat internals), replaced by the imports below
import app.viewer.tasks.ThemeHelper;
import compat.BaseActivity;
import decor.DecorViewWrapper;
import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerLegacy;
import insets.ViewCache;
import insets.ViewCompatHelper;
*/
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.appbar.MaterialToolbar;
/* left out: app listeners under invented names, replaced by a lambda and ContentInsetsListener
import com.google.android.material.datepicker.k_2;
*/

/* left out: see above
import org.apache.poi.hslf.record.u_2;
*/

import java.util.WeakHashMap;

/**
 * Base for activities with a MaterialToolbar. Call setupToolbar after the content view is set:
 * rootId and toolbarId must resolve in it, or findViewById returns null and the toolbar calls
 * throw.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    public final void setupToolbar(int rootId, int toolbarId, String title) {
        EdgeToEdge.enable(this);

        // Handle edge-to-edge window insets
        View root = findViewById(rootId);
        /* left out: androidx ViewCompat internals, replaced by ViewCompat.setOnApplyWindowInsetsListener
        u_2 insetsListener = new u_2(25);
        WeakHashMap viewMap = ViewCache.entries;
        ViewCompatHelper.setInsetsListener(root, insetsListener);
        */
        ViewCompat.setOnApplyWindowInsetsListener(root, new ContentInsetsListener(25));

        // Sync status bar icon colour with actual day/night mode
        boolean nightMode = (getResources().getConfiguration().uiMode
            & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
            == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        Window window = getWindow();
        View decorView = window.getDecorView();
        /* left out: androidx insets-controller internals, replaced by WindowCompat.getInsetsController
        DecorViewWrapper wrapper = new DecorViewWrapper(decorView);
        */
        // The insets controller is chosen by API level: 35 and up, 30 to 34, or below 30. Light
        // status bars are requested only outside night mode.
        int sdk = Build.VERSION.SDK_INT;
        /* left out: see above
        (sdk >= 35 ? new InsetsControllerApi35(window, wrapper)
            : sdk >= 30 ? new InsetsControllerApi30(window, wrapper)
            : new InsetsControllerLegacy(window, wrapper)).setLightStatusBars(!nightMode);
        */
        WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(!nightMode);

        MaterialToolbar toolbar = findViewById(toolbarId);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setNavigationIconTint(getColor(2131099721));
    }

    // Hex string of a color resource, without the alpha channel
    public final String hexColor(int colorId) {
        // Masking with 0xFFFFFF drops alpha, and %06X zero-pads. For example, 0xFF336699 gives
        // "#336699" and 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & getColor(colorId));
    }
}
