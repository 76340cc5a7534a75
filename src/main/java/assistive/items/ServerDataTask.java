/*
 * Background task that calls the manager's GameFuncRequest and reparses the manager's items from
 * the response's "data" string. It also stores that string under "at_items" for the next start.
 * Both execute and the error callback clear the manager's requesting flag.
 */
package assistive.items;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONObject;

public class ServerDataTask extends TaskHelper.Task {

    public final AssistiveItemManager manager;

    public ServerDataTask(AssistiveItemManager manager, Object id) {
        super(id);
        this.manager = manager;
    }

    @Override
    public void execute() {
        JSONObject jsonData = manager.gameFuncRequest.fetchGameInfo(AssistantTouch.applicationCtx);
        String data = "";
        if (jsonData != null) {
            data = jsonData.optString("data");
            manager.parseItems(data);
        }
        // When the fetch returns null, the cache is overwritten with an empty string, so the next
        // construction keeps only the default items.
        AssistantTouch.getSettings().set("at_items", data);
        manager.requesting.set(false);
    }

    @Override
    public void callback(Exception exception) {
        Logger.e("AT.DM", "#requestServerData E = " + exception);
        manager.requesting.set(false);
    }
}
