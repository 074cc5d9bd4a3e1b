/*
 * Keeps one flag, surviving configuration changes, recording whether the history entry animation
 * already ran this session.
 */
package com.ixsator.htmlviewer;

import androidx.lifecycle.ViewModel;

public class HomeSessionViewModel extends ViewModel {
    private boolean historyAnimationPlayed = false;

    public boolean hasPlayedHistoryAnimation() {
        return historyAnimationPlayed;
    }

    public void markHistoryAnimationPlayed() {
        this.historyAnimationPlayed = true;
    }
}
