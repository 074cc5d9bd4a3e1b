/*
 * Immutable exercise entry built from one JSON object; each of the four fields gets an empty
 * string when its key is missing.
 */
package app.viewer;

import org.json.JSONObject;

// Data model
public final class ExerciseItem {
    public final String id, title, description, code;
    public ExerciseItem(JSONObject o) {
        id          = o.optString("id");
        title       = o.optString("title");
        description = o.optString("description");
        code        = o.optString("code");
    }
}
