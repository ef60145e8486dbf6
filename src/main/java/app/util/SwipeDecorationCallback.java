package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-left handling for a RecyclerView row: no drag and drop, and while a row is swiped the
 * uncovered space is painted in the brand colour. Subclasses act in onSwiped.
 */
public abstract class SwipeDecorationCallback extends ItemTouchHelper.SimpleCallback {
    private final Paint background = new Paint();

    public SwipeDecorationCallback(Context context) {
        super(0, ItemTouchHelper.LEFT);
        background.setColor(AppUtils.BRAND_COLOR);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            View row = viewHolder.itemView;
            c.drawRect(row.getRight() + dX, row.getTop(), row.getRight(), row.getBottom(), background);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
