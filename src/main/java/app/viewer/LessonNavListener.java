package app.viewer;

import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixsator.htmlviewer.InAppReviewManager;
import com.ixsator.htmlviewer.LessonActivity;

import java.util.HashSet;

/**
 * Buttons of the lesson reader: 0 close, 1 previous lesson, 2 next. Next marks the lesson as
 * completed (pref learn_completed_lessons, which getCompletedLessons reads), counts it as a
 * successful action for the review prompt, and moves on; on the last lesson it closes the reader.
 */
public final class LessonNavListener implements View.OnClickListener {
    public final LessonActivity activity;
    public final int action;

    public LessonNavListener(LessonActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        LessonActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.showLesson(activity.currentIndex - 1);
                return;
            default: {
                CourseLesson lesson = (CourseLesson) activity.lessons.get(activity.currentIndex);
                HashSet<String> completed = WordConverterHelper.getCompletedLessons(activity);
                completed.add(lesson.id);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putStringSet("learn_completed_lessons", completed).apply();
                InAppReviewManager.getInstance(activity).recordSuccessfulAction(activity,
                        InAppReviewManager.SuccessAction.CONTENT_VIEWED);
                if (activity.currentIndex >= activity.lessons.size() - 1) {
                    activity.finish();
                } else {
                    activity.showLesson(activity.currentIndex + 1);
                }
                return;
            }
        }
    }
}
