/*
 * Click handler for the project editor whose action code picks the behaviour: 0 finishes the
 * activity, and any other value starts a background thread named project-share that runs
 * TaskRunner task 25 with the activity.
 */
package app.viewer;

import android.view.View;

import app.dispatch.TaskRunner;

import com.ixsator.htmlviewer.ProjectEditorActivity;

public final class ProjectEditorClickListener implements View.OnClickListener {

    public final int action;
    public final ProjectEditorActivity activity;

    public ProjectEditorClickListener(ProjectEditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            // Reading the static field initializes the activity class
            int state = ProjectEditorActivity.DEFAULT_TAB;
            activity.finish();
        } else {
            int state = ProjectEditorActivity.DEFAULT_TAB;
            new Thread(new TaskRunner(25, activity), "project-share").start();
        }
    }
}
