package viewer;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.Unsubscribe;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Text changes of HtmlViewPage's code editor. Kind 0: an edit by the user (not the page setting
 * the text) makes the editor text the page's current content. Kind 1: the symbol bar follows.
 */
public final class EditorChangeListener implements EventReceiver<ContentChangeEvent> {
    public final HtmlViewPage page;
    public final int kind;

    public EditorChangeListener(HtmlViewPage page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void onReceive(ContentChangeEvent event, Unsubscribe unsubscribe) {
        switch (kind) {
            case 0:
                if (event.getAction() != ContentChangeEvent.ACTION_SET_NEW_TEXT) {
                    page.editorHasContent = true;
                }
                break;
            default:
                page.updateSymbolBar();
                break;
        }
    }
}
