/*
 * Lays out a horizontal strip for a RecyclerView: an optional left spacer view, then one cell per
 * AssistiveItem, then an optional right spacer view. Each spacer that is set takes one position,
 * and the left one also shifts every item index by one. Spacer holders wrap the caller's own
 * views. Item cells are built in code. Binding fills a cell from its item and writes the badge
 * state back to the item. A tap reports the click and then rebinds the cell.
 */
package app.assistant.floatball.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltaro.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DensityUtils;

import app.assistant.floatball.FloatMenuPopup;
import app.assistant.item.AssistiveItem;

import java.util.List;

/**
 * Rows of the float menu: the left spacer, one cell per item (icon, badge, title), the right
 * spacer. A tap on a cell runs the item's click and redraws its badge.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_RIGHT = 2;

    public final Context context;
    public List<AssistiveItem> items;
    /**
     * When non-null, each of these views adds one position to the list; the left one is always
     * position 0 and the right one always the last.
     */
    public View leftView;
    public View rightView;
    public ItemListener listener;

    public interface ItemListener {
    }

    public ItemAdapter(Context context, List<AssistiveItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Example: both spacers set and 3 items gives 1 + 3 + 1 = 5 positions. A null items list
        // counts as zero items.
        return (leftView != null ? 1 : 0) + (items == null ? 0 : items.size()) + (rightView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With both spacers and 3 items, position 0 is left, position 4 is right, and positions 1
        // to 3 are items. With both spacers and no items, the count is 2, so position 1 is the
        // right spacer.
        if (leftView != null && position == 0) {
            return TYPE_LEFT;
        }
        if (rightView != null && position == getItemCount() - 1) {
            return TYPE_RIGHT;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spacer views are single instances supplied from outside, so they are taken out of
        // any parent they still have before being handed to a holder.
        if (viewType == TYPE_LEFT) {
            return new SpacerHolder(detach(leftView));
        }
        if (viewType == TYPE_RIGHT) {
            return new SpacerHolder(detach(rightView));
        }
        return new ItemHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer holders carry no data to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // Removes the left-spacer offset: with leftView set, position 2 maps to items index 1.
        final AssistiveItem item = items.get(position - (leftView != null ? 1 : 0));
        final ItemHolder itemHolder = (ItemHolder) holder;
        item.loadIcon(context, itemHolder.icon);
        itemHolder.title.setText(item.getFuncTitle(context));
        // The item decides the badge, and the result is stored back on the item so it knows
        // whether the badge is currently shown.
        boolean showBadge = item.needShowBadgeView(context);
        itemHolder.badge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        item.setBadgeShowing(showBadge);
        // A new listener is set on every bind because holders are recycled; this replaces the old
        // one, so a tap always acts on the item bound last.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("AT.ItemAdapter", "#onClick funcType = " + item.funcType);
                item.reportClick(context);
                // The holder's current position is read at tap time, not the bound one, since the
                // cell may have moved. Rebinding after reportClick recomputes the badge.
                int adapterPosition = itemHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition);
                }
            }
        });
    }

    private static View detach(View view) {
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so it is removed first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final View badge;
        public final TextView title;

        public ItemHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout cell = (LinearLayout) itemView;
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // The root cell is ITEM_SIZE wide and fills the list's height, with 6dp of top
            // padding.
            cell.setLayoutParams(new RecyclerView.LayoutParams(FloatMenuPopup.ITEM_SIZE, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setPadding(0, DensityUtils.dip2px(6), 0, 0);

            FrameLayout iconFrame = new FrameLayout(context);
            int iconSize = DensityUtils.dip2px(40);
            icon = new ImageView(context);
            iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            badge = new View(context);
            badge.setBackgroundResource(R.drawable.at_badge);
            int badgeSize = DensityUtils.dip2px(8);
            // The badge is added after the icon, so the FrameLayout draws the 8dp badge over the
            // icon's top-end corner.
            iconFrame.addView(badge, new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END));
            cell.addView(iconFrame, new LinearLayout.LayoutParams(FloatMenuPopup.ITEM_SIZE, iconSize));

            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(10);
            title.setGravity(Gravity.CENTER);
            // Long titles stay on one line and end in an ellipsis within the ITEM_SIZE width.
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(title, new LinearLayout.LayoutParams(FloatMenuPopup.ITEM_SIZE, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
