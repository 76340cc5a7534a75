/*
 * A menu item that triggers a manual update check through SUnitUpdate. Its badge follows only
 * SUnitUpdate.needUpdate, not the click, interval or daily limits in the base class.
 */
package app.assistant.item;

import android.content.Context;
import android.widget.Toast;

import com.jaltaro.assistanttouch.R;
import com.talnero.update.openapi.SUnitUpdate;

public class UpdateItem extends AssistiveItem {
    public UpdateItem() {
        super();

        sort = 5;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_item_update;
        titleResId = R.string.at_update;
        uid = funcType;
    }

    @Override
    public boolean handleClick(final Context context) {
        // The check runs asynchronously through the listener. Result code 1001 shows a "No need to
        // update!" toast, and other codes show nothing here.
        SUnitUpdate.manualUpdate(context, new SUnitUpdate.UpdateResultListener() {
            @Override
            public void onResult(int resultCode, String message) {
                if (resultCode == 1001) {
                    Toast.makeText(context, "No need to update!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The base handler runs right after the request is started, without waiting for the
        // result.
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        // This replaces the base rules entirely, so the badge stays on as long as an update is
        // reported as needed.
        return SUnitUpdate.needUpdate(context);
    }
}
