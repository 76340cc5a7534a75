/*
 * Maps the server's ballType strings to item classes and creates a new instance of the matching
 * class by reflection. It returns null when the type is unknown or instantiation fails.
 */
package assistive.items;

import app.assistant.item.AssistiveItem;
import app.assistant.item.EntranceItem;
import app.assistant.item.JumpItem;
import app.assistant.item.MoreItem;
import app.assistant.item.PromoteItem;
import app.assistant.item.ShareItem;
import app.assistant.item.UpdateItem;

import com.talnero.common.appertizers.Logger;

import java.util.HashMap;
import java.util.Map;

public class ItemFactory {

    /**
     * Keys "0" to "5". AssistiveItemManager keeps type "0", the entrance item, outside its list.
     */
    public static Map<String, Class<? extends AssistiveItem>> itemClasses = new HashMap<>();

    static {
        itemClasses.put("0", EntranceItem.class);
        itemClasses.put("1", ShareItem.class);
        itemClasses.put("2", MoreItem.class);
        itemClasses.put("3", PromoteItem.class);
        itemClasses.put("5", UpdateItem.class);
        itemClasses.put("4", JumpItem.class);
    }

    public static AssistiveItem createItem(String ballType) {
        // An unknown type, including null (HashMap accepts null keys), yields null, and the caller
        // skips that entry.
        if (!itemClasses.containsKey(ballType)) {
            return null;
        }
        Class<? extends AssistiveItem> itemClass = itemClasses.get(ballType);
        try {
            assert itemClass != null;
            // Needs an accessible no-arg constructor; otherwise the exception is logged and null
            // is returned.
            return itemClass.newInstance();
        } catch (Exception e) {
            Logger.e("AT.ItemFactory", "#getAssistiveItem type = " + ballType + " e = " + e);
            return null;
        }
    }
}
