/*
 * Maps a host's data onto RecyclerView rows in one of two modes, fixed by the constructor's kind.
 * getItemCount and getItemViewType read either the LearnFragment's items list or the
 * OnboardingActivity's steps array. onCreateViewHolder inflates one layout per view type, and
 * onBindViewHolder fills that layout and attaches the row's click listener. The host is cast on
 * every call, so kind and the host's class must match, or the casts throw ClassCastException.
 */
package app.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionClickListener;

import com.ixsator.htmlviewer.LearnFragment;
import com.ixsator.htmlviewer.OnboardingActivity;
import com.ixsator.htmlviewer.R;

import java.util.HashSet;
import java.util.List;

/**
 * Adapter chosen by kind. Kind 0: the learn page's list, host a LearnFragment whose items hold
 * String track headers, CourseLesson and ExerciseItem rows; a lesson opens the reader
 * (LessonClickListener 1), a template Try it (ActionClickListener 7). Kind 1: the onboarding
 * pages, host an OnboardingActivity, one page per entry of its steps (4 is the purchase page).
 */
public final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.Holder> {
    /**
     * View types returned by getItemViewType; kind 1 only ever yields TYPE_PAGE, and kind 0 yields
     * the other three.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_LESSON = 1;
    public static final int TYPE_TEMPLATE = 2;
    public static final int TYPE_PAGE = 3;

    public final int kind;
    /**
     * Declared as Object because its class depends on kind; each method casts it again instead of
     * keeping a typed reference.
     */
    public final Object host;

    public LessonAdapter(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Keeps no view references, so onBindViewHolder looks each child view up by id on every bind.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Kind 1 has one page per step, and any other kind is read as the learn list.
        if (kind == 1) {
            return ((OnboardingActivity) host).steps.length;
        }
        return ((LearnFragment) host).items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (kind == 1) {
            return TYPE_PAGE;
        }
        // Anything that is neither a String nor a CourseLesson counts as a template, and
        // onBindViewHolder then casts it to ExerciseItem.
        Object item = ((LearnFragment) host).items.get(position);
        if (item instanceof String) {
            return TYPE_HEADER;
        }
        return item instanceof CourseLesson ? TYPE_LESSON : TYPE_TEMPLATE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_HEADER:
                layout = R.layout.item_learn_header;
                break;
            case TYPE_LESSON:
                layout = R.layout.item_learn_lesson;
                break;
            case TYPE_TEMPLATE:
                layout = R.layout.item_learn_template;
                break;
            // Covers TYPE_PAGE and any unexpected type, so an unknown type still inflates the
            // onboarding page.
            default:
                layout = R.layout.item_onboarding_page;
                break;
        }
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        View view = holder.itemView;
        Context context = view.getContext();
        if (kind == 1) {
            // Steps are 1-based: 1 to 3 introduce the app, 4 is the purchase page.
            int step = ((OnboardingActivity) host).steps[position];
            String[] titles = context.getResources().getStringArray(R.array.onboarding_page_titles);
            String[] texts = context.getResources().getStringArray(R.array.onboarding_page_texts);
            // Clamps the step into the titles array: with 3 titles, step 4 gives min(3, 2) = 2,
            // the last title, and step 0 gives max(0, -1) = 0. The same index reads texts, so
            // texts needs at least as many entries as titles.
            int index = Math.max(0, Math.min(step - 1, titles.length - 1));
            ((TextView) view.findViewById(R.id.onboarding_page_title)).setText(titles[index]);
            ((TextView) view.findViewById(R.id.onboarding_page_text)).setText(texts[index]);
            return;
        }
        Object item = ((LearnFragment) host).items.get(position);
        if (item instanceof String) {
            ((TextView) view.findViewById(R.id.learn_header)).setText((String) item);
        } else if (item instanceof CourseLesson) {
            CourseLesson lesson = (CourseLesson) item;
            // The reader is opened at the lesson's index in the whole course, not at the row.
            List<CourseLesson> lessons = WordConverterHelper.getLessons(context);
            // Found by equals in the full course list; a lesson missing from that list gets -1,
            // which shows as number 0 and is passed on to the listener.
            int index = lessons.indexOf(lesson);
            // Read again on each bind, so a lesson marked completed shows its tick once the row is
            // bound again.
            HashSet<String> completed = WordConverterHelper.getCompletedLessons(context);
            ((TextView) view.findViewById(R.id.lesson_number)).setText(String.valueOf(index + 1));
            ((TextView) view.findViewById(R.id.lesson_title)).setText(lesson.title);
            ((TextView) view.findViewById(R.id.lesson_summary)).setText(lesson.summary);
            // Both visibilities are set explicitly because a recycled row may still show the
            // previous lesson's state.
            view.findViewById(R.id.lesson_done).setVisibility(completed.contains(lesson.id) ? View.VISIBLE : View.GONE);
            // A new listener replaces the one left over from the row's previous binding.
            view.setOnClickListener(new LessonClickListener(this, index, 1));
        } else {
            ExerciseItem template = (ExerciseItem) item;
            ((TextView) view.findViewById(R.id.template_title)).setText(template.title);
            ((TextView) view.findViewById(R.id.template_description)).setText(template.description);
            // Kind 7 receives the template itself, not its position.
            view.setOnClickListener(new ActionClickListener(7, this, template));
        }
    }
}
