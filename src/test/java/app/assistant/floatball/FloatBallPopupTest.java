/*
 * Robolectric tests of the float ball. Each test starts the SDK in a fresh host with a saved
 * position of x 0 and y 200. It then drives time, touches and rotation through AtHost and checks
 * the popup window's position, the ball's state fields and the stats events that AtHost recorded.
 * tearDown waits for the pending fetch, so network work from one test does not run into the next.
 */
package app.assistant.floatball;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jaltaro.assistanttouch.openapi.AtHost;
import com.talnero.common.appertizers.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.assistant.item.AssistiveItem;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;

@RunWith(RobolectricTestRunner.class)
public class FloatBallPopupTest {
    private FloatBallPopup ball;

    @Before
    public void setUp() throws Exception {
        AtHost.reset("no-such-app");
        AtHost.installShareApp();
        // The position is saved as "x,y" under float_xy, so the ball should appear at the left
        // edge, 200 pixels down.
        new Settings(AtHost.app()).set("float_xy", "0,200");
        AtHost.startSdk();
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        // Moves the clock past the one-second show delay, so the ball is already on screen when
        // each test starts.
        AtHost.idle(1000);
        ball = FloatBallPopup.instance;
    }

    @After
    public void tearDown() throws Exception {
        AtHost.awaitFetch();
    }

    /**
     * Reads the window layout params from the popup's root view, where x and y hold its on-screen
     * position.
     */
    private static WindowManager.LayoutParams window(PopupWindow popup) {
        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }

    /** AT3: shown 1 s after the host at the saved position, then half-transparent, then half-hidden. */
    @Test
    public void showsAtSavedPositionThenFadesAndHides() {
        assertTrue(ball.isShowing());
        assertEquals(0, window(ball).x);
        assertEquals(200, window(ball).y);
        assertNotNull(last("AT_BALL_SHOW"));
        // Three more seconds of idle bring state 2, drawn at half alpha. One more second brings
        // state 3, where the image is shifted left by half the ball's size.
        AtHost.idle(3000);
        assertEquals(2, ball.state);
        assertEquals(0.5f, ball.container.getAlpha(), 0f);
        AtHost.idle(1000);
        assertEquals(3, ball.state);
        assertEquals((float) (-ball.ballSize / 2), ball.ballImage.getTranslationX(), 0f);
    }

    /** AT3: a drag ends at the nearest edge, Y within the screen, saved after the adsorb delay. */
    @Test
    public void dragSnapsToTheEdgeAndClampsY() {
        AtHost.touch(ball, MotionEvent.ACTION_DOWN, 20, 220);
        AtHost.touch(ball, MotionEvent.ACTION_MOVE, 200, 260);
        // The release point is 40 pixels from the right edge, so the ball snaps right. x becomes
        // screenWidth - ballSize, and y is centred on the touch at 300 - ballSize / 2.
        AtHost.touch(ball, MotionEvent.ACTION_UP, ball.screenWidth - 40, 300);
        AtHost.idle(ball.adsorbDelay);
        assertEquals(ball.screenWidth - ball.ballSize, window(ball).x);
        assertEquals(300 - ball.ballSize / 2, window(ball).y);
        // After the adsorb delay the snapped position is saved under float_xy in the same "x,y"
        // form.
        assertEquals(ball.posX + "," + ball.posY, new Settings(AtHost.app()).get("float_xy"));
        assertFalse(ball.isOnLeftSide());
        // A y of 5 lies under the status bar and is raised to its height. A y near the bottom is
        // lowered to screenHeight - ballSize, so the whole ball stays on screen.
        ball.adjustShowEdgeY(5);
        assertEquals(AppUtils.getStatusBarHeight(), ball.posY);
        ball.adjustShowEdgeY(ball.screenHeight - 10);
        assertEquals(ball.screenHeight - ball.ballSize, ball.posY);
    }

    /** AT3: turned to landscape and back without a touch, the ball comes back to its saved place. */
    @Test
    public void turnedAndTurnedBackComesBackToItsPlace() {
        // The qualifiers apply to the next activity built. A new FloatBallPopup then maps the
        // saved 200 onto the landscape height. Back in portrait, it must land within 2 pixels of
        // 200.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        FloatBallPopup landscape = new FloatBallPopup();
        assertTrue(landscape.posY < 200 && landscape.posY < landscape.screenHeight);
        RuntimeEnvironment.setQualifiers("+port");
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        assertEquals(200, new FloatBallPopup().posY, 2);
    }

    /**
     * Returns the last recorded event whose text starts with the id, or null when none matches.
     * Later events replace earlier matches.
     */
    private static String last(String eventId) {
        String found = null;
        for (String event : AtHost.events())
            if (event.startsWith(eventId))
                found = event;
        return found;
    }

    /** AT4: a tap opens the menu; a tap on the ball closes it, and so does a touch outside. */
    @Test
    public void tapOpensTheMenuAndATapOrAnOutsideTouchClosesIt() {
        AtHost.tap(ball);
        // The menu opens 13 pixels past the ball's right side, and each item is ITEM_SIZE wide.
        assertEquals(ball.ballSize + 13, window(ball.menu).x);
        assertEquals(FloatMenuPopup.ITEM_SIZE, ball.menu.recycler.findViewHolderForAdapterPosition(1).itemView.getWidth());
        AtHost.tap(ball);
        assertFalse(ball.menu.isShowing());
        // Closing by a tap on the ball is recorded with reason click_float_ball, while the outside
        // touch below gives reason normal.
        assertTrue(last("AT_BALLS_COLLAPSE").contains("reason=click_float_ball"));

        AtHost.tap(ball);
        AtHost.touch(ball.menu, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(ball.menu.isShowing());
        String expand = last("AT_BALLS_EXPAND"), collapse = last("AT_BALLS_COLLAPSE");
        // Both the expand and the collapse event carry the session id held by PullStatsReporter.
        assertTrue(expand.contains("sid=" + PullStatsReporter.sessionId));
        assertTrue(collapse.contains("sid=" + PullStatsReporter.sessionId));
        assertTrue(collapse.contains("reason=normal"));
        // After transparentDelay with the menu closed, the ball is back in state 2, the
        // half-transparent state.
        AtHost.idle(ball.transparentDelay);
        assertEquals(2, ball.state);
    }

    @Test
    public void menuWidthFitsUpToFourItemsAndHintsAtMore() {
        FloatMenuPopup menu = ball.menu;
        int item = FloatMenuPopup.ITEM_SIZE, gap = FloatMenuPopup.SPACING, pad = FloatMenuPopup.PADDING;
        menu.items = Collections.emptyList();
        assertEquals(item, menu.computeMenuWidth());
        menu.items = Collections.nCopies(3, new AssistiveItem());
        assertEquals(3 * item + 2 * gap + pad, menu.computeMenuWidth());
        menu.items = Collections.nCopies(6, new AssistiveItem());
        assertEquals(4 * item + item / 4 + 3 * gap + pad, menu.computeMenuWidth());
    }
}
