package app.viewer;

import android.view.MotionEvent;
import android.view.View;

import com.ixsator.htmlviewer.SignaturePlacementActivity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * kind 0 starts a file-tree drag from a touch. Any other kind moves a signature placement with one
 * finger.
 */
public final class ItemDragTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;
    public final Object item;

    public ItemDragTouchListener(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int kind = this.kind;
        Object item = this.item;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                {
                    FileTreeAdapter fileTreeAdapter = (FileTreeAdapter) owner;
                    ViewHolder itemViewHolder = (ItemViewHolder) item;
                    // The drag starts on ACTION_DOWN, without waiting for a long press.
                    if (motionEvent.getActionMasked() == 0) {
                        ItemTouchHelper itemTouchHelper = fileTreeAdapter.itemTouchHelper;
                        if (itemTouchHelper != null) {
                            itemTouchHelper.startDrag(itemViewHolder);
                        }
                        /* left out: the inlined body of ItemTouchHelper.startDrag (library internals on
                           its private fields), replaced by the call above:
                        ItemTouchHelper itemTouchHelper = (ItemTouchHelper) fileTreeAdapter.touchHelper;
                        if (itemTouchHelper != null) {
                            // 196611 is 0x30003, which has 3 in the first and third bytes, so drag
                            // is set before the layout-direction conversion.
                            View recyclerView = itemTouchHelper.mRecyclerView;
                            // The drag flags sit in the third byte of the movement flags.
                            if ((Callback.convertToAbsoluteDirection(196611, recyclerView.getLayoutDirection()) & 0xff0000) != 0) {
                                if (itemViewHolder.itemView.getParent() != itemTouchHelper.mRecyclerView) {
                                    Log.e("ItemTouchHelper",
                                            "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
                                } else {
                                    VelocityTracker velocityTracker = itemTouchHelper.mVelocityTracker;
                                    if (velocityTracker != null) {
                                        // An earlier tracker is recycled before a new one is
                                        // obtained.
                                        velocityTracker.recycle();
                                    }
                                    itemTouchHelper.mVelocityTracker = VelocityTracker.obtain();
                                    itemTouchHelper.i = 0.0F;
                                    itemTouchHelper.h = 0.0F;
                                    // 2 is the drag action state.
                                    itemTouchHelper.select(itemViewHolder, 2);
                                }
                            } else {
                                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
                            }
                        }
                        */
                    }
                    // Returning false lets the view handle the touch as usual.
                    return false;
                }
            default:
                {
                    SignaturePlacementActivity activity = (SignaturePlacementActivity) owner;
                    SignatureState placement = (SignatureState) item;
                    // Multi-touch events are ignored here but still consumed by the true return.
                    if (motionEvent.getPointerCount() == 1) {
                        float zoom = activity.zoomLayout.getZoom();
                        int action = motionEvent.getAction();
                        if (action != 0) {
                            if (action == 2) {
                                view.setX(motionEvent.getRawX() / zoom + activity.offsetX);
                                view.setY(motionEvent.getRawY() / zoom + activity.offsetY);
                            }
                        } else {
                            activity.selectPlacement(placement);
                            // Offsets are kept in unzoomed units so the grab point stays under the
                            // finger. For example, view x 100, raw x 300 and zoom 2 give an offset
                            // of -50, and a move to raw 340 sets x to 120.
                            activity.offsetX = view.getX() - motionEvent.getRawX() / zoom;
                            activity.offsetY = view.getY() - motionEvent.getRawY() / zoom;
                        }
                    }
                    return true;
                }
        }
    }
}
