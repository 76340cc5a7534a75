/*
 * Robolectric tests for the assistive item manager: the default items, the item list fetched for
 * an app id, and how raw item JSON becomes typed, filtered and ordered items. Each test starts the
 * SDK through start(), which begins a background fetch. tearDown waits for that fetch so it does
 * not reach the next test. uids() flattens the current item list into a string for order-sensitive
 * asserts.
 */
package assistive.items;

import static org.junit.Assert.*;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AtHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.assistant.item.AssistiveItem;

@RunWith(RobolectricTestRunner.class)
public class AssistiveItemManagerTest {
    private static void start(String appId) throws Exception {
        AtHost.reset(appId);
        AtHost.installShareApp();
        // A browser for the https scheme gives jump items with an https jumpUrl an app to open.
        AtHost.install("com.example.browser", 1, "https");
        AtHost.startSdk();
    }

    @After
    public void tearDown() throws Exception {
        AtHost.awaitFetch();
    }

    private static String uids() {
        List<String> uids = new ArrayList<>();
        for (AssistiveItem item : AssistiveItemManager.getInstance().getAssistiveItems())
            uids.add(item.uid);
        return uids.toString();
    }

    /** AT2: defaults first, then the server's items for the app id, parsed, sorted, cached and reported. */
    @Test
    public void fetchesItemsFromTheFuncBallServer() throws Exception {
        start(AtHost.APP_ID);
        // Before the fetch returns, only the two default items, uids 1 and 2, are present.
        assertEquals("[1, 2]", uids());
        AtHost.awaitFetch();
        // The server's items replace the defaults in sorted order; the ball's settings go to
        // ballItem rather than into this list.
        assertEquals("[share-1, promote-1, more-1, jump-b, jump-a, update-1]", uids());
        assertEquals(200, AssistiveItemManager.getInstance().ballItem.adsorptionDuration);
        // The raw item JSON is cached under at_items in the SDK settings.
        assertTrue(AssistantTouch.getSettings().get("at_items", "").contains("promote-1"));
        assertEquals(1, AtHost.events().size());
        // Exactly one pull event is reported, with result 200 and the app id among its params.
        assertTrue(AtHost.events().get(0).matches("CFG_PullResult \\{.*result=200.*"));
        assertTrue(AtHost.events().get(0).contains("appId=" + AtHost.APP_ID));
    }

    @Test
    public void unknownAppIdKeepsTheDefaults() throws Exception {
        start("no-such-app");
        AtHost.awaitFetch();
        assertEquals("[1, 2]", uids());
        assertNull(AssistiveItemManager.getInstance().ballItem);
        // The "x" fallback shows that at_items is stored as an empty string rather than left
        // unset.
        assertEquals("", AssistantTouch.getSettings().get("at_items", "x"));
        assertEquals(1, AtHost.events().size());
        // An unknown app id is reported as a pull with result 404.
        assertTrue(AtHost.events().get(0).matches("CFG_PullResult \\{.*result=404.*"));
    }

    @Test
    public void parsesTypesDropsInvalidAndSortsBySortThenUid() throws Exception {
        start("no-such-app"); // the fetch in the background leaves the items alone
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // The ball entry (type 0) only fills ballItem. The entries b, j, p, x and m are absent
        // from the item list.
        manager.parseItems("[{ballType:'0',uid:'b',params:'{sizeDp:60,isShow:false}'},"
                + "{ballType:'5',uid:'u',sort:1},{ballType:'1',uid:'s2',sort:1},{ballType:'1',uid:'s1',sort:1},"
                + "{ballType:'4',uid:'j',sort:0},{ballType:'4',uid:'j2',sort:0,params:'{jumpUrl:\"https://x.example/\"}'},"
                + "{ballType:'3',uid:'p',sort:0,params:'[{gameId:\"1\",jumpType:3}]'},{ballType:'7',uid:'x'},"
                + "{ballType:'2',uid:'m',sort:-1}]");
        assertEquals(60, manager.ballItem.sizePx);
        assertFalse(manager.ballItem.isShow);
        // j2 (sort 0) comes before the three sort 1 items. Among equal sorts the uids come out
        // descending: u, s2, s1.
        assertEquals("[j2, u, s2, s1]", uids());
        // Type 6 yields no item at all.
        assertNull(ItemFactory.createItem("6"));
    }
}
