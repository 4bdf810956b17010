/*
 * Spaces the items of a RecyclerView as a two-column grid by adapter position: even positions sit
 * in the left column and odd ones in the right. Outer edges of the grid get no spacing.
 */
package crop.computer.askey.askeymeshwifi.dashboard.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {
    private int mSizeGridSpacingPx;

    public ItemDecorationAlbumColumns(int gridSpacingPx) {
        this.mSizeGridSpacingPx = gridSpacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int lastRowStart;

        // The last row holds two items when the count is even and one when it is odd, so 6 items
        // give a start of 4 and 5 items also give 4.
        if (parent.getAdapter().getItemCount() % 2 == 0)
            lastRowStart = parent.getAdapter().getItemCount()-2; //last line if count is even
        else
            lastRowStart = parent.getAdapter().getItemCount()-1; //last line if count is odd

        if (parent.getChildAdapterPosition(view) < lastRowStart) {
            outRect.bottom = mSizeGridSpacingPx;
        } else {
            outRect.bottom = 0;
        }

        // top edge
        if (parent.getChildAdapterPosition(view) > 1) {
            // Rows after the first, meaning position 2 and up, get top space, so with the bottom
            // space of the row above, rows end up two spacings apart.
            outRect.top = mSizeGridSpacingPx;
        } else {
            outRect.top = 0;
        }
        // Each column gets one spacing on its inner side only, so the gap between the two columns
        // is also two spacings.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            // item is left
            outRect.right = mSizeGridSpacingPx;
            outRect.left = 0;
        } else {
            // item is right
            outRect.right = 0;
            outRect.left = mSizeGridSpacingPx;
        }
    }
}
