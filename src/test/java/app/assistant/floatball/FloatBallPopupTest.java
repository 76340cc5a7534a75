package app.assistant.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jaltaro.assistanttouch.openapi.AtHost;
import com.talnero.common.appertizers.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.assistant.item.AssistiveItem;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;

@RunWith(RobolectricTestRunner.class)
public class FloatBallPopupTest {
    private ActivityController<AtHost.Launcher> host;

    @Before
    public void setUp() throws Exception {
        AtHost.reset("no-such-app"); // the default items only
        AtHost.installShareApp();
        new Settings(AtHost.app()).set("float_xy", "0,200");
        AtHost.startSdk();
        host = Robolectric.buildActivity(AtHost.Launcher.class).setup();
        AtHost.idle(1000);
    }

    private static WindowManager.LayoutParams window(FloatBallPopup ball) {
        return (WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams();
    }

    /** AT3: shown 1 s after the host at the saved position, then half-transparent, then half-hidden. */
    @Test
    public void showsAtSavedPositionThenFadesAndHides() throws Exception {
        FloatBallPopup ball = FloatBallPopup.instance;
        assertTrue(ball.isShowing());
        assertEquals(0, window(ball).x);
        assertEquals(200, window(ball).y);
        assertTrue(AtHost.events.get(0).startsWith("AT_BALL_SHOW"));

        AtHost.idle(3000);
        assertEquals(2, ball.state);
        assertEquals(0.5f, ball.container.getAlpha(), 0f);
        AtHost.idle(1000);
        assertEquals(3, ball.state);
        assertEquals((float) (-ball.ballSize / 2), ball.ballImage.getTranslationX(), 0f);
        AtHost.awaitFetch();
    }

    /** AT3: a drag ends at the nearest edge, saved after the adsorb delay. */
    @Test
    public void dragSnapsToTheEdgeAndIsSaved() throws Exception {
        FloatBallPopup ball = FloatBallPopup.instance;
        AtHost.touch(ball, MotionEvent.ACTION_DOWN, 20, 220);
        AtHost.touch(ball, MotionEvent.ACTION_MOVE, 200, 260);
        AtHost.touch(ball, MotionEvent.ACTION_UP, ball.screenWidth - 40, 300);
        AtHost.idle(ball.adsorbDelay);
        assertEquals(ball.screenWidth - ball.ballSize, ball.posX);
        assertEquals(300 - ball.ballSize / 2, ball.posY);
        assertEquals(ball.posX, window(ball).x);
        assertEquals(ball.posX + "," + ball.posY, new Settings(AtHost.app()).get("float_xy"));
        assertFalse(ball.isOnLeftSide());
        AtHost.awaitFetch();
    }

    @Test
    public void edgeYIsClampedBelowTheStatusBarAndAboveTheBottom() throws Exception {
        FloatBallPopup ball = FloatBallPopup.instance;
        ball.adjustShowEdgeY(5);
        assertEquals(AppUtils.getStatusBarHeight(), ball.posY);
        ball.adjustShowEdgeY(ball.screenHeight - 10);
        assertEquals(ball.screenHeight - ball.ballSize, ball.posY);
        ball.adjustShowEdgeY(250);
        assertEquals(250 - ball.ballSize / 2, ball.posY);
        AtHost.awaitFetch();
    }

    /**
     * AT4: a tap opens the menu beside the ball. While it is open the ball rests, so a tap on the
     * ball leaves it open; a touch outside the menu closes it and reports the collapse.
     */
    @Test
    public void tapOpensTheMenuAndAnOutsideTouchClosesIt() throws Exception {
        FloatBallPopup ball = FloatBallPopup.instance;
        AtHost.tap(ball);
        assertTrue(ball.menu.isShowing());
        View menuWindow = ball.menu.getContentView().getRootView();
        assertEquals(ball.ballSize + 13, ((WindowManager.LayoutParams) menuWindow.getLayoutParams()).x);
        assertEquals(2, ball.menu.adapter.getItemCount() - 2);
        assertEquals(FloatMenuPopup.ITEM_SIZE, ball.menu.recycler.findViewHolderForAdapterPosition(1).itemView.getWidth());
        AtHost.tap(ball);
        assertTrue(ball.menu.isShowing());

        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 300, 400, 0);
        menuWindow.dispatchTouchEvent(outside);
        assertFalse(ball.menu.isShowing());
        String expand = AtHost.events.get(1), collapse = AtHost.events.get(AtHost.events.size() - 1);
        assertTrue(expand.startsWith("AT_BALLS_EXPAND"));
        assertTrue(collapse.startsWith("AT_BALLS_COLLAPSE"));
        assertTrue(collapse.contains("reason=normal"));
        assertTrue(expand.contains("sid=" + PullStatsReporter.sessionId) && collapse.contains("sid=" + PullStatsReporter.sessionId));
        AtHost.idle(ball.transparentDelay);
        assertEquals(2, ball.state);
        AtHost.awaitFetch();
    }

    @Test
    public void menuWidthFitsUpToFourItemsAndHintsAtMore() throws Exception {
        FloatMenuPopup menu = FloatBallPopup.instance.menu;
        int item = FloatMenuPopup.ITEM_SIZE, gap = FloatMenuPopup.SPACING, pad = FloatMenuPopup.PADDING;
        menu.items = new ArrayList<>();
        assertEquals(item, menu.computeMenuWidth());
        menu.items = new ArrayList<>(Collections.nCopies(3, new AssistiveItem()));
        assertEquals(3 * item + 2 * gap + pad, menu.computeMenuWidth());
        menu.items = new ArrayList<>(Collections.nCopies(6, new AssistiveItem()));
        assertEquals(4 * item + item / 4 + 3 * gap + pad, menu.computeMenuWidth());
        AtHost.awaitFetch();
    }

    /** AT3: after a turn the saved position is rescaled and kept on its edge. */
    @Test
    public void rotationRescalesTheSavedPosition() throws Exception {
        FloatBallPopup ball = FloatBallPopup.instance;
        int portraitHeight = ball.screenHeight, portraitWidth = ball.screenWidth;
        new Settings(AtHost.app()).set("float_xy", (portraitWidth - ball.ballSize) + ",400");
        host.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        AtHost.idle(1000);
        FloatBallPopup turned = FloatBallPopup.instance;
        assertEquals(Arrays.asList(portraitHeight, portraitWidth), Arrays.asList(turned.screenWidth, turned.screenHeight));
        assertEquals((int) (400f * portraitWidth / portraitHeight), turned.posY);
        assertEquals(turned.screenWidth - turned.ballSize, turned.posX);
        AtHost.awaitFetch();
    }
}
