/*
 * Stand-in for the CodeView library (com.github.tiagohm:CodeView, br.tiagohm.codeview), which no
 * Maven registry reachable here serves. Only the themes the app uses; the path is the highlight.js
 * style sheet in the app's assets.
 */
package br.tiagohm.codeview;

public final class Theme {
    public static final Theme ATELIER_FOREST_DARK = new Theme("atelier-forest-dark");
    public static final Theme ATELIER_FOREST_LIGHT = new Theme("atelier-forest-light");

    private final String name;

    private Theme(String name) {
        this.name = name;
    }

    public String getPath() {
        return "file:///android_asset/highlightjs/styles/" + name + ".css";
    }
}
