package app.tasks;

import com.ixsator.htmlviewer.LearnFragment;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.WordViewerActivity;

/**
 * UI-thread step chosen by kind. Kind 2: the learn page's lessons/templates toggle was checked;
 * value is the checked button's id, and the list is rebuilt for that mode. Kind 4: value is the
 * Word viewer's status, shown in its error panel.
 */
public final class ShowPageRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public ShowPageRunnable(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                LearnFragment fragment = (LearnFragment) target;
                // The page may have gone while the step was queued.
                if (!fragment.isAdded() || fragment.recyclerView == null) {
                    return;
                }
                fragment.showTemplates = value == R.id.learn_templates;
                fragment.loadItems();
                if (fragment.recyclerView.getAdapter() != null) {
                    fragment.recyclerView.getAdapter().notifyDataSetChanged();
                }
                return;
            }
            default:
                ((WordViewerActivity) target).showStatusOnUiThread(value);
                return;
        }
    }
}
