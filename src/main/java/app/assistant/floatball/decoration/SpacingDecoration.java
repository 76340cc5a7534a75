package app.assistant.floatball.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Adds the configured gap on the right of every child of the menu list, the spacer header and
 * footer included, so n items take n * ITEM_SIZE + (n - 1) * SPACING + PADDING.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int right;

    public SpacingDecoration(HashMap<String, Integer> config) {
        Integer value = config.get("right_decoration");
        // A missing "right_decoration" gives no gap; config itself must not be null.
        right = value == null ? 0 : value;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every child, the last one included, gets the same right gap and nothing else.
        outRect.set(0, 0, right, 0);
    }
}
