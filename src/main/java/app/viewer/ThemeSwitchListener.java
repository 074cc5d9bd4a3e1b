/*
 * Toggle-group listener for the plan choice. The checked button maps to base plan "p1y" for
 * radio_year and "p1m" for any other. A changed plan is saved to the default preferences, the
 * offer is reset and then reapplied from the first loaded product. The pricing views are refreshed
 * in every checked case.
 */
package app.viewer;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixsator.htmlviewer.R;

import java.util.ArrayList;

public final class ThemeSwitchListener implements MaterialButtonToggleGroup.OnButtonCheckedListener
{
    public final PricingViewHolder views;
    public final BillingManager manager;

    public ThemeSwitchListener(BillingManager manager, PricingViewHolder views)
    {
        this.manager = manager;
        this.views = views;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int id, boolean checked)
    {
        // The group also reports the button that became unchecked; only the checked one is
        // handled.
        if (!checked) return;
        final String planId = id == R.id.radio_year ? "p1y" : "p1m";

        BillingManager m = manager;
        ArrayList details = m.productDetails;

        boolean changedPlan;
        // Reselecting the current plan skips saving and reapplying, but the views are still
        // refreshed.
        if (planId.trim().isEmpty() || planId.equals(m.basePlanId)) {
            changedPlan = false;
        } else {
            m.basePlanId = planId;
            PreferenceManager.getDefaultSharedPreferences(m.context).edit().putString("selected_base_plan_id", m.basePlanId).apply();
            m.resetOffer();
            changedPlan = true;
        }
        
        // applyOffer needs product details; when none are loaded, the new plan is saved and reset
        // but no offer is applied.
        if (changedPlan && !details.isEmpty()) {
            m.applyOffer((ProductDetails) details.get(0));
        }

        views.updateViews();
    }
}
