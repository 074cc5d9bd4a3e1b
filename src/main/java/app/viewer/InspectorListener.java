/*
 * Callbacks from an element inspector: ready, element picked with its details, deactivated.
 */
package app.viewer;

import model.ElementInfo;

public interface InspectorListener {
    void onReady();

    void onElementSelected(ElementInfo data);

    void onDeactivated();
}
