package app.viewer;

/**
 * Receives a symbol-bar tap: text replaces the selection, or with closing the selection is wrapped
 * between text and closing.
 */
public interface SymbolInsertListener {
    void insertSymbol(String text, String closing);
}
