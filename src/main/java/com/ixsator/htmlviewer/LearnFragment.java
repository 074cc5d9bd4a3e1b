/*
 * Shows a list that switches between templates and lessons grouped by track. onViewCreated
 * restores the mode, fills items through loadItems, sets a LessonAdapter built with this fragment
 * and sets the toggle to match the mode. OptionSelectedListener 0 handles later toggle changes.
 * onResume rebinds the rows each time the fragment returns.
 */
package com.ixsator.htmlviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

import app.viewer.CourseLesson;
import app.viewer.LessonAdapter;
import app.viewer.OptionSelectedListener;
import app.viewer.WordConverterHelper;

public class LearnFragment extends Fragment {
    public boolean showTemplates;
    public RecyclerView recyclerView;
    /**
     * In lessons mode track header strings mixed with CourseLesson objects, in templates mode the
     * template entries; loadItems refills this same list.
     */
    public final ArrayList items = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            // Rebinds every row on resume; the item list itself is not reloaded here.
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the mode is saved; the items are rebuilt from it on recreation.
        outState.putBoolean("templates", this.showTemplates);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // No saved state means lessons mode.
        this.showTemplates = savedInstanceState != null && savedInstanceState.getBoolean("templates");
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.items);
        this.recyclerView = rv;
        requireContext();
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        loadItems();
        this.recyclerView.setAdapter(new LessonAdapter(0, this));
        // The lessons/templates toggle: its state follows showTemplates, and a checked button
        // rebuilds the list for that mode (OptionSelectedListener 0).
        MaterialButtonToggleGroup toggle = (MaterialButtonToggleGroup) view.findViewById(R.id.learn_toggle);
        // Checked before the listener is added, so setting the first state does not trigger a
        // rebuild.
        toggle.check(this.showTemplates ? R.id.learn_templates : R.id.learn_lessons);
        toggle.addOnButtonCheckedListener(new OptionSelectedListener(0, this));
    }

    // Templates as a flat list, or lessons preceded by a header for each new track
    public final void loadItems() {
        this.items.clear();
        if (this.showTemplates) {
            this.items.addAll(WordConverterHelper.getTemplates(requireContext()));
            return;
        }
        String lastTrack = null;
        for (CourseLesson lesson : (List<CourseLesson>) WordConverterHelper.getLessons(requireContext())) {
            // A header is added whenever the track differs from the previous lesson's, so order
            // matters: tracks A, A, B, A give headers A, B, A.
            if (!lesson.track.equals(lastTrack)) {
                lastTrack = lesson.track;
                this.items.add(lastTrack);
            }
            this.items.add(lesson);
        }
    }
}
