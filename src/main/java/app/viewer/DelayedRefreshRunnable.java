package app.viewer;

/**
 * Posted by BillingManager 30 minutes after it is built: asks the store for the purchases again.
 */
public final class DelayedRefreshRunnable implements Runnable {
    public final BillingManager manager;

    public DelayedRefreshRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.refreshSubscriptionStatus();
    }
}
