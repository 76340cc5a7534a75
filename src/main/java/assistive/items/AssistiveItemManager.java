/*
 * Keeps the ordered list of assistive items and the separate entrance (ball) item for the floating
 * touch menu. Construction seeds the list with a share item and a more item when each reports
 * valid. If cached "at_items" JSON exists, the list is then replaced from it. Finally a
 * ServerDataTask is scheduled one second later; it fetches fresh data, reparses it into this
 * manager and caches it back. The requesting flag is set before that task is scheduled and is
 * cleared by the task when it finishes or fails.
 */
package assistive.items;

import app.assistant.item.AssistiveItem;
import app.assistant.item.EntranceItem;
import app.assistant.item.JumpItem;
import app.assistant.item.MoreItem;
import app.assistant.item.ShareItem;
import sdk.gamefunc.GameFuncRequest;

import android.content.Context;
import android.text.TextUtils;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistiveItemManager {

    /**
     * Lazily created by getInstance; stays null until the first call.
     */
    public static AssistiveItemManager instance;

    /**
     * Rebuilt and sorted with AssistiveItem.ItemComparator on each successful parse.
     * getAssistiveItems returns this live list, not a copy.
     */
    public final List<AssistiveItem> items = new LinkedList<>();
    /**
     * Set only when a parsed entry has ballType "0". A later parse without such an entry leaves
     * the previous value in place, and before any parse it is null.
     */
    public EntranceItem ballItem;
    public GameFuncRequest gameFuncRequest;

    /**
     * Shared with ServerDataTask, which sets it back to false in both its success and its error
     * paths.
     */
    public AtomicBoolean requesting = new AtomicBoolean(false);

    public AssistiveItemManager() {
        Context context = AssistantTouch.applicationCtx;
        ShareItem shareItem = new ShareItem();
        JumpItem moreItem = new MoreItem();

        // Defaults that remain only until cached or server data replaces the whole list.
        if (shareItem.isValid(context)) {
            items.add(shareItem);
        }
        if (moreItem.isValid(context)) {
            items.add(moreItem);
        }

        // Without an application context, the cache and network steps are skipped and only the
        // defaults are kept.
        if (context != null) {
            // Written by ServerDataTask with the raw server "data" string. An empty value means
            // there is nothing to restore.
            String data = AssistantTouch.getSettings().get("at_items", "");
            if (!TextUtils.isEmpty(data)) {
                parseItems(data);
            }

            if (gameFuncRequest == null) {
                gameFuncRequest = new GameFuncRequest();
            }

            if (requesting.get()) {
                Logger.i("AT.DM", "Http isRequesting return");
                return;
            }

            requesting.set(true);
            // The fetch runs after a 1000 ms delay, under the task id "Request.sync".
            TaskHelper.exec(new ServerDataTask(this, "Request.sync"), 1000L);
        }
    }

    public static AssistiveItemManager getInstance() {
        // Creation happens under the class lock, so concurrent first calls build one instance. The
        // inner block takes the same lock again and is re-entrant.
        synchronized (AssistiveItemManager.class) {
            if (instance == null) {
                synchronized (AssistiveItemManager.class) {
                    instance = new AssistiveItemManager();
                }
            }
        }
        return instance;
    }

    public List<AssistiveItem> getAssistiveItems() {
        Context context = AssistantTouch.applicationCtx;

        // Prunes items that are no longer valid from the shared list itself, then logs
        // "funcType#title," for each remaining item.
        Iterator<AssistiveItem> iterator = items.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            AssistiveItem item = iterator.next();
            if (!item.isValid(context)) {
                iterator.remove();
                continue;
            }
            sb.append(item.funcType);
            sb.append("#");
            sb.append(item.getFuncTitle(context));
            sb.append(",");
        }
        Logger.i("AT.DM", "#getAssistiveItemList assistiveItemList = " + sb);
        return items;
    }

    public final void parseItems(String data) {
        try {
            // The data is a JSON array whose elements are JSON object strings, each with a
            // "ballType". For example, an element with type "0" becomes ballItem, "1" becomes a
            // ShareItem that is kept if valid, and an unknown type such as "9" is skipped. A
            // JSONException anywhere aborts before the swap, leaving items unchanged.
            JSONArray jsonArray = new JSONArray(data);

            List<AssistiveItem> pendingItems = new LinkedList<>();
            Context context = AssistantTouch.applicationCtx;
            for (int i = 0; i < jsonArray.length(); i++) {
                String itemJson = jsonArray.optString(i);
                JSONObject jsonObject = new JSONObject(itemJson);
                String ballType = jsonObject.optString("ballType");

                AssistiveItem item = ItemFactory.createItem(ballType);
                if (item != null) {
                    item.parseJson(context, jsonObject);
                    // The entrance item is stored apart, without a validity check, and never
                    // enters the list.
                    if ("0".equalsIgnoreCase(ballType)) { // Ball
                        ballItem = (EntranceItem) item;
                    } else if (item.isValid(context)) {
                        pendingItems.add(item);
                    }
                }
            }
            // The swap happens only after every element parsed, so a bad payload cannot leave a
            // half-filled list.
            synchronized (items) {
                items.clear();
                items.addAll(pendingItems);
                Collections.sort(items, new AssistiveItem.ItemComparator());
            }
        } catch (JSONException e) {
            Logger.e("AT.DM", "#parseAssistantItems with local data error = " + e);
        }
    }
}
