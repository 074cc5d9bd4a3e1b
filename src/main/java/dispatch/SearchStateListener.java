package dispatch;

/** Told by the home page's URL watcher whether the URL box holds text (search mode). */
public interface SearchStateListener {
    void onSearchActiveChanged(boolean active);
}
