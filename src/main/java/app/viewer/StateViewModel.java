package app.viewer;

// Holds a single ready flag.
public class StateViewModel extends androidx.lifecycle.V_2 {
    /**
     * Starts false. Nothing in this class changes it.
     */
    public boolean ready = false;
}
