package assistive.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AtHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.assistant.item.AssistiveItem;
import app.assistant.item.EntranceItem;
import app.assistant.item.PromoteItem;
import app.assistant.item.ShareItem;
import app.assistant.item.UpdateItem;

@RunWith(RobolectricTestRunner.class)
public class AssistiveItemManagerTest {
    @Before
    public void setUp() throws Exception {
        AtHost.reset(AtHost.APP_ID);
        AtHost.installShareApp();
        AtHost.install("com.example.browser", 1, AtHost.filter(Intent.ACTION_VIEW, "https"));
    }

    private static List<String> uids() {
        List<String> uids = new ArrayList<>();
        for (AssistiveItem item : AssistiveItemManager.getInstance().getAssistiveItems())
            uids.add(item.uid);
        return uids;
    }

    /** AT2: defaults first, then the server's items for the app id, parsed, sorted, cached and reported. */
    @Test
    public void fetchesItemsFromTheFuncBallServer() throws Exception {
        AtHost.startSdk();
        assertEquals("[1, 2]", uids().toString());
        AtHost.awaitFetch();

        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        assertEquals("[share-1, promote-1, more-1, jump-b, jump-a, update-1]", uids().toString());
        assertEquals(48, manager.ballItem.sizePx);
        assertEquals(200, manager.ballItem.adsorptionDuration);
        assertTrue(AssistantTouch.getSettings().get("at_items", "").contains("promote-1"));
        assertEquals(1, AtHost.events.size());
        assertTrue(AtHost.events.get(0), AtHost.events.get(0).matches("CFG_PullResult \\{.*result=200.*"));
        assertTrue(AtHost.events.get(0).contains("appId=" + AtHost.APP_ID));
    }

    @Test
    public void unknownAppIdKeepsTheDefaults() throws Exception {
        AtHost.reset("no-such-app");
        AtHost.installShareApp();
        AtHost.startSdk();
        AtHost.awaitFetch();
        assertEquals("[1, 2]", uids().toString());
        assertNull(AssistiveItemManager.getInstance().ballItem);
        assertEquals("", AssistantTouch.getSettings().get("at_items", "x"));
        assertTrue(AtHost.events.isEmpty());
    }

    @Test
    public void parsesTypesDropsInvalidAndSortsBySortThenUid() throws Exception {
        AtHost.reset("no-such-app"); // the fetch in the background leaves the items alone
        AtHost.installShareApp();
        AtHost.install("com.example.browser", 1, AtHost.filter(Intent.ACTION_VIEW, "https"));
        AtHost.startSdk();
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        manager.parseItems("[{ballType:'0',uid:'b',params:'{sizeDp:60,isShow:false}'},"
                + "{ballType:'5',uid:'u',sort:1},{ballType:'1',uid:'s2',sort:1},{ballType:'1',uid:'s1',sort:1},"
                + "{ballType:'4',uid:'j',sort:0},{ballType:'4',uid:'j2',sort:0,params:'{jumpUrl:\"https://x.example/\"}'},"
                + "{ballType:'3',uid:'p',sort:0,params:'[{gameId:\"1\",jumpType:3}]'},{ballType:'7',uid:'x'},"
                + "{ballType:'2',uid:'m',sort:-1}]");
        assertEquals(60, manager.ballItem.sizePx);
        assertEquals(false, manager.ballItem.isShow);
        assertEquals("[j2, u, s2, s1]", uids().toString());
        assertTrue(ItemFactory.createItem("0") instanceof EntranceItem);
        assertTrue(ItemFactory.createItem("1") instanceof ShareItem);
        assertTrue(ItemFactory.createItem("3") instanceof PromoteItem);
        assertTrue(ItemFactory.createItem("5") instanceof UpdateItem);
        assertNull(ItemFactory.createItem("6"));
        AtHost.awaitFetch();
    }
}
