/*
 * Robolectric tests for the rules that decide when a menu item shows its badge and when a promoted
 * app may be offered. The setup uses an app id the stub server does not know, so the background
 * item fetch leaves the menu on its defaults. The setup also installs the share app and sets the
 * application context directly. The second test needs that context for
 * AssistantTouch.getSettings() because it never starts the SDK.
 */
package app.assistant.item;

import static org.junit.Assert.*;

import android.view.View;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AtHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.assistant.floatball.FloatBallPopup;
import app.assistant.floatball.adapter.ItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class ItemRulesTest {
    /**
     * One hour in milliseconds, 3600 * 1000 = 3,600,000, the unit System.currentTimeMillis() uses
     * at the timestamp writes below; the product fits in an int before widening.
     */
    private static final long HOUR = 3600 * 1000;

    @Before
    public void setUp() throws Exception {
        AtHost.reset("no-such-app");
        AtHost.installShareApp();
        AssistantTouch.applicationCtx = AtHost.app();
    }

    /**
     * Adapter position 1 is the row the badge test expects to be titled Share;
     * findViewHolderForAdapterPosition returns null when that row is not laid out, so call this
     * only after the menu has opened.
     */
    private static ItemAdapter.ItemHolder row(FloatBallPopup ball) {
        return (ItemAdapter.ItemHolder) ball.menu.recycler.findViewHolderForAdapterPosition(1);
    }

    /** AT9: the menu shows a badge on an item never clicked; once clicked it is gone. */
    @Test
    public void menuBadgeGoesAwayOnceClicked() throws Exception {
        AtHost.startSdk();
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        // One second of main-looper time lets the provider's host tracking put the ball on screen
        // before it is tapped.
        AtHost.idle(1000);
        FloatBallPopup ball = FloatBallPopup.instance;
        AtHost.tap(ball);
        assertEquals("Share", row(ball).title.getText().toString());
        assertEquals(View.VISIBLE, row(ball).badge.getVisibility());
        row(ball).itemView.performClick();
        AtHost.idle(10);
        assertEquals(View.GONE, row(ball).badge.getVisibility());
        // Waits out the item fetch the SDK started, so it does not run on into the next test's
        // reset.
        AtHost.awaitFetch();
    }

    @Test
    public void badgeRulesByClickIntervalAndCountPerDay() {
        AssistiveItem item = new ShareItem();
        assertTrue(item.needShowBadgeView(AtHost.app()));
        // At most two badge views per day, and at least one hour between them.
        item.viewInterval = HOUR;
        item.viewCount = 2;
        item.setBadgeShowing(true);
        item.handleClick(AtHost.app()); // seen once today, clicked
        assertFalse(item.needShowBadgeView(AtHost.app()));
        // Backdates the last show to now - 3,600,000 - 1000 ms, just over the interval, so the
        // badge is due again while one of two daily views is used.
        AssistantTouch.getSettings().setLong("1_show_ts", System.currentTimeMillis() - HOUR - 1000);
        assertTrue(item.needShowBadgeView(AtHost.app()));
        item.setBadgeShowing(true);
        // A zero show time clears the interval check, so the false that follows comes from the
        // count alone: two views today meet viewCount 2, and raising it to 3 brings the badge
        // back.
        AssistantTouch.getSettings().setLong("1_show_ts", 0);
        item.handleClick(AtHost.app()); // seen twice today
        assertFalse(item.needShowBadgeView(AtHost.app()));
        item.viewCount = 3;
        assertTrue(item.needShowBadgeView(AtHost.app()));
    }

    @Test
    public void promoteAppAvailability() throws Exception {
        // Installs com.example.old at version code 5; no app is installed for com.example.new.
        AtHost.install("com.example.old", 5);
        PromoteApp app = new PromoteApp();
        app.jumpType = 3;
        app.downloadUrl = "http://127.0.0.1/a.apk";
        app.packageName = "com.example.new";
        // A direct-download item is offered for an app that is not installed, not offered for an
        // installed app at the same version code 5, and offered again for version code 6.
        assertTrue(app.isAvailable(AtHost.app()));
        app.packageName = "com.example.old";
        app.versionCode = 5;
        assertFalse(app.isAvailable(AtHost.app()));
        app.versionCode = 6;
        assertTrue(app.isAvailable(AtHost.app()));
        app.jumpType = 1;
        app.gpUrl = "market://details?id=com.example.old";
        // A store item for the same package is not offered until an app that handles the market
        // scheme is installed.
        assertFalse(app.isAvailable(AtHost.app()));
        AtHost.install("com.android.vending", 1, "market");
        assertTrue(app.isAvailable(AtHost.app()));

        PromoteItem promote = new PromoteItem();
        // Of four entries, two remain: gameId 1 names the installed version and gameId 3 has no
        // package. Entries 2 and 4 are kept, yet get(0) is "4", so the kept list does not stay in
        // input order.
        promote.parseParams(AtHost.app(), "[{gameId:'1',packageName:'com.example.old',versionCode:5},{gameId:'3'},"
                + "{gameId:'2',packageName:'com.example.old',versionCode:6},{gameId:'4',packageName:'a.b',downloadUrl:'u'}]");
        assertEquals(2, promote.promoteApps.size());
        assertTrue(promote.isValid(AtHost.app()));
        assertEquals("4", promote.promoteApps.get(0).gameId);
    }
}
