package app.viewer;

/**
 * Told of the subscription state each time BillingManager saves it (BillingManager.stateListeners).
 */
public interface ResultListener {
    void onResult(boolean subscribed);
}
