package app.viewer;

// Hands the loader's progress helper a reload of the page, together with the
// stored value.
public final class DeferredTask implements Runnable {
    public DeferredTask(HtmlPageLoader loader, int value, String label, int mode) {
        this.mode = mode;
        this.loader = loader;
        this.value = value;
    }

    public final int mode;
    public final HtmlPageLoader loader;
    public final int value;

    @Override
    public final void run() {
        // Both branches report error code value with the same reload as retry; mode only selects
        // the TaskRunnable mode, 0 or 1.
        switch (mode) {
            case 0:
                loader.progressHelper.showError(value, new TaskRunnable(loader, 0));
                break;
            default:
                loader.progressHelper.showError(value, new TaskRunnable(loader, 1));
        }
    }
}
