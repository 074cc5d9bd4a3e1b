/*
 * Immutable lesson record built from one JSON object; each of the eight fields takes its key's
 * string through optString, so a missing key gives an empty string instead of an exception.
 */
package app.viewer;

import org.json.JSONObject;

// Data model
public final class CourseLesson {
    public final String id, track, title, summary, body, code, challenge, hint;
    public CourseLesson(JSONObject o) {
        id        = o.optString("id");
        track     = o.optString("track");
        title     = o.optString("title");
        summary   = o.optString("summary");
        body      = o.optString("body");
        code      = o.optString("code");
        challenge = o.optString("challenge");
        hint      = o.optString("hint");
    }
}
