/*
 * Stand-in for the CodeView library (com.github.tiagohm:CodeView, br.tiagohm.codeview), which no
 * Maven registry reachable here serves. Only the languages the app uses; the name is the
 * highlight.js language class.
 */
package br.tiagohm.codeview;

public enum Language {
    AUTO("auto"),
    CSS("css"),
    HTML("html"),
    JAVASCRIPT("javascript"),
    JSON("json"),
    MARKDOWN("markdown"),
    XML("xml"),
    YAML("yaml");

    private final String languageName;

    Language(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageName() {
        return languageName;
    }
}
