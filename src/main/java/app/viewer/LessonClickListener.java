package app.viewer;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ixsator.htmlviewer.LearnFragment;
import com.ixsator.htmlviewer.LessonActivity;
import com.ixsator.htmlviewer.R;

/**
 * target must match mode: LearnFragment for 0, LessonAdapter for 1, PreRatingDialog otherwise. Any
 * other type throws ClassCastException. value is a lesson index or a star count.
 */
public final class LessonClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int value;

    public LessonClickListener(Object target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                LearnFragment f = (LearnFragment) target;
                f.startActivity(
                        new Intent(f.requireContext(), LessonActivity.class).putExtra("index", value));
                break;
            }
            case 1: {
                LearnFragment f = (LearnFragment) ((LessonAdapter) target).host;
                f.startActivity(
                        new Intent(f.requireContext(), LessonActivity.class).putExtra("index", value));
                break;
            }
            default: {
/* left out: star clicks of app.viewer.PreRatingDialog, a duplicate kept out of the build
   (com.ixsator.htmlviewer.PreRatingDialog is the built copy and handles its own stars)
                PreRatingDialog dialog = (PreRatingDialog) target;
                dialog.currentRating = value;
                Log.d("PreRatingDialog", "User selected " + value + " stars");
                // Stars below currentRating are filled. A value of 3 fills stars 0 to 2 and
                // empties the rest.
                for (int i = 0; i < dialog.stars.length; i++) {
                    if (i < dialog.currentRating) {
                        dialog.stars[i].setImageResource(R.drawable.ic_star_filled);
                    } else {
                        dialog.stars[i].setImageResource(R.drawable.ic_star_empty);
                    }
                }
                dialog.starRow.setVisibility(View.VISIBLE);
                // Four stars or more take the high branch. Both buttons get new listeners each
                // time, so tapping another star switches branches.
                if (dialog.currentRating >= 4) {
                    Log.d("PreRatingDialog", "High rating selected - showing Play Store option");
                    dialog.titleText.setText(R.string.pre_rating_title_high);
                    dialog.subtitleText.setText(R.string.pre_rating_subtitle_high);
                    dialog.negativeButton.setText(R.string.pre_rating_positive);
                    dialog.negativeButton.setOnClickListener(new RatingDialogClickListener(dialog, 0));
                    dialog.positiveButton.setOnClickListener(new RatingDialogClickListener(dialog, 1));
                } else {
                    Log.d("PreRatingDialog", "Low rating selected - showing contact options");
                    dialog.titleText.setText(R.string.pre_rating_title_low);
                    dialog.subtitleText.setText(R.string.pre_rating_subtitle_low);
                    dialog.negativeButton.setText(R.string.google_play_button_no);
                    dialog.negativeButton.setOnClickListener(new RatingDialogClickListener(dialog, 2));
                    dialog.positiveButton.setOnClickListener(new RatingDialogClickListener(dialog, 3));
                }
*/
                break;
            }
        }
    }
}
