/*
 * Builds and shows a rating prompt with five star images over a given activity. show creates a new
 * instance on each call, inflates the layout, and has initViews look up the title, subtitle, row,
 * buttons and five stars. It then gives each star a LessonClickListener carrying that star's
 * rating and wraps the view in a cancelable AlertDialog, kept in dialog. An exception anywhere in
 * this setup is logged rather than passed to the caller.
 */
package app.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PreRatingDialog {
    public Activity activity;
    public AlertDialog dialog;

    public TextView titleText;
    public TextView subtitleText;
    public LinearLayout starRow;
    public Button positiveButton;
    public Button negativeButton;
    public ImageView[] stars;

    /**
     * 0 means no star has been chosen yet; the star listeners carry values 1 to 5.
     */
    public int currentRating = 0;

    public static void show(Activity activity) {
        // Returns at once for a null or finishing activity, since a dialog cannot be shown over a
        // screen that is going away.
        if (activity == null || activity.isFinishing()) {
            Log.w("PreRatingDialog", "Cannot show dialog - activity not available");
            return;
        }

        Log.d("PreRatingDialog", "Showing pre-rating dialog");
        PreRatingDialog preRatingDialog = new PreRatingDialog();
        preRatingDialog.activity = activity;

        if (activity.isFinishing()) {
            Log.w("PreRatingDialog", "Cannot show dialog - activity not available");
            return;
        }

        try {
            View dialogView = activity.getLayoutInflater().inflate(2131558474, null);

            preRatingDialog.initViews(dialogView);

            // Index 0 gets rating 1 and index 4 gets rating 5; the code 2 is passed to the
            // listener unchanged.
            for (int index = 0; index < preRatingDialog.stars.length; index++) {
                int rating = index + 1;
                preRatingDialog.stars[index].setOnClickListener(new LessonClickListener(preRatingDialog, rating, 2));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setCancelable(true);

            preRatingDialog.dialog = builder.create();
            preRatingDialog.dialog.show();

            Log.d("PreRatingDialog", "Pre-rating dialog shown successfully");

        } catch (Exception error) {
            Log.e("PreRatingDialog", "Error showing pre-rating dialog", error);
        }
    }

    public final void initViews(View dialogView) {
        titleText = dialogView.findViewById(2131362530);
        subtitleText = dialogView.findViewById(2131362529);
        starRow = dialogView.findViewById(2131361847);
        positiveButton = dialogView.findViewById(2131361963);
        negativeButton = dialogView.findViewById(2131361962);

        // Fixed at five entries; show takes the number of ratings from this array's length, so
        // every slot must be filled before show loops over it.
        stars = new ImageView[5];
        stars[0] = dialogView.findViewById(2131362682);
        stars[1] = dialogView.findViewById(2131362683);
        stars[2] = dialogView.findViewById(2131362684);
        stars[3] = dialogView.findViewById(2131362685);
        stars[4] = dialogView.findViewById(2131362686);

        Log.d("PreRatingDialog", "Views initialized successfully");
    }
}
