/*
 * Turns the JSON that the element inspector posts into a record with final fields. fromJson reads
 * each key with a default, lowercases the tag name, and copies the attribute and style objects
 * into string maps through readMap.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * One element tapped in a page under the element inspector, as assets/element_inspector.js
 * reports it through the AndroidInspector bridge: {"tagName", "selector", "outerHTML",
 * "attributes": {name: value}, "styles": {property: value}}.
 */
public final class ElementInfo {
    public final String tagName;
    public final String cssSelector;
    public final String outerHtml;
    public final HashMap<String, String> attributes;
    public final HashMap<String, String> styles;

    public ElementInfo(String tagName, String cssSelector, String outerHtml, HashMap<String, String> attributes,
            HashMap<String, String> styles) {
        this.tagName = tagName;
        this.cssSelector = cssSelector;
        this.outerHtml = outerHtml;
        this.attributes = attributes;
        this.styles = styles;
    }

    /**
     * Missing keys give empty strings instead of failing; only text that is not a JSON object
     * throws JSONException. The tag is lowercased with Locale.ROOT, so "DIV" becomes "div"
     * whatever the device language.
     */
    public static ElementInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new ElementInfo(object.optString("tagName", "").toLowerCase(Locale.ROOT), object.optString("selector", ""),
                object.optString("outerHTML", ""), readMap(object.optJSONObject("attributes")),
                readMap(object.optJSONObject("styles")));
    }

    private static HashMap<String, String> readMap(JSONObject object) {
        // An absent key, or one that holds something other than an object, yields null rather than
        // an empty map, so users of attributes and styles must check for null.
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values that are not strings are kept in string form, so a number 12 is stored as
            // "12".
            map.put(key, object.optString(key, ""));
        }
        return map;
    }
}
