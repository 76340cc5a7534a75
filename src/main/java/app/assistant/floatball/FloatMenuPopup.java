/*
 * Shows the assistive items from the item manager as a horizontal row in a popup beside the ball.
 * The constructor builds a background frame around a horizontal RecyclerView with spacing
 * decoration and thin edge views, then sizes the popup. showAtPosition reloads the items, reverses
 * them when the ball changed sides, scrolls to the end nearest the ball, shows the popup at screen
 * coordinates and reports each item as shown. computeMenuWidth sets the popup width, showing at
 * most four items and a quarter of the next.
 */
package app.assistant.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltaro.assistanttouch.R;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.DensityUtils;

import app.assistant.floatball.adapter.ItemAdapter;
import app.assistant.floatball.decoration.SpacingDecoration;
import app.assistant.item.AssistiveItem;
import assistive.items.AssistiveItemManager;
import stats.report.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FloatMenuPopup extends PopupWindow {
    /**
     * dp sizes converted to pixels once, at class load.
     */
    public final static int ITEM_SIZE = DensityUtils.dip2px(50);
    public final static int MENU_HEIGHT = DensityUtils.dip2px(71);
    public final static int SPACING = DensityUtils.dip2px(4);
    public final static int PADDING = DensityUtils.dip2px(20);

    public RecyclerView recycler;
    public ItemAdapter adapter;
    public List<AssistiveItem> items = new ArrayList<>();
    /**
     * The side the current item order was last arranged for. It starts as "left", which keeps the
     * manager's order.
     */
    public String side = "left";

    /**
     * With a null context the popup gets no content, and recycler and adapter stay null.
     */
    public FloatMenuPopup(Context context) {
        if (context == null) {
            return;
        }

        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
        recycler = new RecyclerView(context);
        Drawable drawable = ObjectStore.getContext().getResources().getDrawable(R.drawable.pop_menu_bg);
        frameLayout.setBackground(drawable);
        frameLayout.addView(recycler, frameParams);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 0 is the horizontal orientation, so the items form a single row.
        layoutManager.setOrientation(0);
        HashMap<String, Integer> config = new HashMap<>();
        config.put("right_decoration", DensityUtils.dip2px(4));
        recycler.addItemDecoration(new SpacingDecoration(config));
        recycler.setLayoutManager(layoutManager);
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        items = manager.getAssistiveItems();
        adapter = new ItemAdapter(context, items);
        FrameLayout leftView = new FrameLayout(context);
        leftView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dip2px(4), -1));
        adapter.leftView = leftView;

        FrameLayout rightView = new FrameLayout(context);
        rightView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dip2px(4), -1));
        adapter.rightView = rightView;

        adapter.listener = new ItemAdapter.ItemListener() {
        };
        recycler.setAdapter(adapter);
        setContentView(frameLayout);
        setWidth(computeMenuWidth());
        setHeight(MENU_HEIGHT);
        setOutsideTouchable(true);
        // Outside touches dismiss the menu, which fires the ball's dismiss listener.
        setBackgroundDrawable(new ColorDrawable());
    }

    public void showAtPosition(Activity activity, boolean isOnLeft, int posX, int posY) {
        Logger.d("AT.FloatPopupMenu", "#showAtLocation isShowLeft =" + isOnLeft + ", x = " + posX + " , y = " + posY);
        setWidth(computeMenuWidth());
        setHeight(MENU_HEIGHT);
        String showSide = isOnLeft ? "left" : "right";
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        items = manager.getAssistiveItems();
        List<AssistiveItem> showItems = items;
        // Reverses the fetched list in place, but only when the side differs from the last show.
        if (!TextUtils.equals(showSide, side)) {
            Collections.reverse(showItems);
        }

        side = showSide;
        adapter.items = showItems;
        adapter.notifyDataSetChanged();
        // With four or more items the row may scroll, so it starts at the item nearest the ball:
        // the first on the left, the last on the right.
        if (items.size() >= 4) {
            if (isOnLeft) {
                recycler.scrollToPosition(0);
            } else {
                recycler.scrollToPosition(items.size() - 1);
            }
        }

        if (AppUtils.needRotationOffset()) {
            Activity hostActivity = AssistantZygoteProvider.getHostActivity();
            int screenOrientation = 0;
            if (hostActivity != null) {
                screenOrientation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();
            }

            if (screenOrientation == 3) {
                posX += AppUtils.getRotationOffset();
            }
        }

        // Gravity 0 means none, so posX and posY are taken as screen offsets from the top-left.
        showAtLocation(activity.getWindow().getDecorView(), 0, posX, posY);

        // Reports each item as shown once per opening, whether or not it is scrolled into view.
        for (AssistiveItem item : items) {
            item.reportShow(activity.getApplicationContext());
        }
    }

    /**
     * With a density of 1, 3 items give 3*50 + 2*4 + 20 = 178 px. Five or more items give 200 + 12
     * + 12 + 20 = 244 px, leaving a quarter item visible as a hint to scroll. An empty list still
     * gets one item's width.
     */
    public int computeMenuWidth() {
        int width;
        if (items.size() == 0) {
            width = ITEM_SIZE;
        } else if (items.size() > 4) {
            width = ITEM_SIZE * 4 + ITEM_SIZE / 4 + 3 * SPACING + PADDING;
        } else {
            width = items.size() * ITEM_SIZE + (items.size() - 1) * SPACING + PADDING;
        }

        return width;
    }

    public int getMenuHeight() {
        return MENU_HEIGHT;
    }
}
