package app.viewer;

// Holds a single ready flag.
public class StateViewModel extends androidx.lifecycle.ViewModel {
    /**
     * Starts false. Nothing in this class changes it.
     */
    public boolean ready = false;
}
