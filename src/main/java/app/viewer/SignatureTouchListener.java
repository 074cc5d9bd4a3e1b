/*
 * Resizes a placed signature while a finger drags. ACTION_DOWN selects the placement and records
 * the start point and width. Each ACTION_MOVE derives a new width from the total drag since then
 * and sets the height from the aspect ratio. It then moves the handle, grows the container, and
 * stores the width in activity.pageWidths.
 */
package app.viewer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixsator.htmlviewer.SignaturePlacementActivity;

public final class SignatureTouchListener implements View.OnTouchListener {
    public final SignaturePlacementActivity activity;
    public final SignatureState state;
    /**
     * Start values are fixed on ACTION_DOWN, and every move is measured from them, so repeated
     * moves do not add up errors.
     */
    public float downX, downY, startWidth;

    public SignatureTouchListener(SignaturePlacementActivity activity, SignatureState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activity.selectPlacement(state);
                // Raw screen coordinates are used because the view being touched moves as it
                // resizes.
                downX = event.getRawX();
                downY = event.getRawY();
                startWidth = state.signatureImage.getLayoutParams().width;
                return true;

            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Averaging both axes means dragging down-right grows the signature and up-left
                // shrinks it. Dividing by zoom turns screen pixels into layout pixels: a drag of
                // (60, 40) at zoom 2 gives 25.
                float delta = (deltaX + deltaY) / 2.0f / activity.zoomLayout.getZoom();
                // Width is clamped between 10 dp and 1.5 times the bounds width.
                float minW = 10 * activity.getResources().getDisplayMetrics().density;
                float maxW = state.bounds.width() * 1.5f;
                int newWidth = Math.round(Math.max(minW, Math.min(startWidth + delta, maxW)));
                // For example, width 200 with aspect ratio 4 gives height 50; the height never
                // drops below 1.
                int newHeight = Math.max(1, Math.round(newWidth / state.aspectRatio));

                FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams) state.signatureImage.getLayoutParams();
                imgLp.width = newWidth;
                imgLp.height = newHeight;
                state.signatureImage.setLayoutParams(imgLp);

                FrameLayout.LayoutParams handleLp = (FrameLayout.LayoutParams) state.resizeHandle.getLayoutParams();
                // Offsetting by handleHalf centers the handle on the image's bottom-right corner.
                handleLp.leftMargin = newWidth - state.handleHalf;
                handleLp.topMargin = newHeight - state.handleHalf;
                state.resizeHandle.setLayoutParams(handleLp);

                FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) state.container.getLayoutParams();
                // The container is larger by handleSize so the handle half sticking past the image
                // stays inside it.
                containerLp.width = newWidth + state.handleSize;
                containerLp.height = newHeight + state.handleSize;
                state.container.setLayoutParams(containerLp);

                activity.pageWidths.put(state.placementId, newWidth);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are consumed with nothing left to save, because pageWidths is
                // already updated on every move.
                return true;

            default:
                return false;
        }
    }
}
