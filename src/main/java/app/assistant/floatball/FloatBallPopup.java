/*
 * Shows a draggable floating ball in a popup over the host activity and opens its item menu on a
 * tap. The constructor reads the entrance item's size and stage delays and the saved "float_xy"
 * position, and rescales that position after an orientation change. After a drag or tap the ball
 * snaps to a side, then delayed handler messages step it through the adsorb, half-transparent and
 * half-hidden stages. Every stage is queued through delayStage, which cancels pending ones first,
 * so at most one stage message is ever pending. The state field records the current stage and lets
 * the touch listener tell taps from drags.
 */
package app.assistant.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import app.assistant.item.AssistiveItem;
import app.assistant.item.EntranceItem;
import assistive.items.AssistiveItemManager;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;
import shareit.ad.loader.ScreenInfo;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FloatBallPopup extends PopupWindow {

    private final static String TAG = "AT.FloatPopupView";
    /**
     * Static handle that release() sets back to null.
     */
    public static FloatBallPopup instance;
    public FrameLayout container;
    public ImageView ballImage;
    public EntranceItem entranceItem;
    /**
     * Top-left corner of the ball in screen pixels, and its side length. After a snap, posX is
     * either 0 (left edge) or screenWidth - ballSize (right edge).
     */
    public int posX, posY, ballSize;
    public FloatMenuPopup menu;
    /**
     * initialWidth and initialHeight hold the screen size at construction and serve only as the
     * aspect ratio for rescaling posY. touchSlop is the largest finger travel that still counts as
     * a tap.
     */
    public int screenWidth, screenHeight, initialWidth, initialHeight, touchSlop;
    /**
     * Delays in milliseconds, passed to sendMessageDelayed through delayStage.
     */
    public long hideDelay, adsorbDelay, transparentDelay;
    /**
     * Holds one of the stage constants below, or 0 before the first stage or touch.
     */
    public int state;
    // Ball stages, used both as handler message codes and as the current state
    private static final int FLOAT_BALL_ADSORB = 1;
    private static final int FLOAT_BALL_TRANSPARENT = 2;
    private static final int FLOAT_BALL_HIDDEN = 3;
    private static final int FLOAT_BALL_CLICK = 4;
    private static final int FLOAT_BALL_MOVING = 5;

    /**
     * Sent with the next collapse event. It is set to "click_float_ball" when a touch on the ball
     * closes the menu, and reset to "normal" by the dismiss listener after reporting.
     */
    public String dismissReason = "normal";

    /**
     * Runs a queued stage. While the menu is open, the message is dropped so the ball stays fully
     * visible, and the dismiss listener queues a new stage afterwards. Only the hidden,
     * transparent and adsorb codes do anything.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (menu.isShowing()) {
                return;
            }

            switch (msg.what) {
                case FLOAT_BALL_HIDDEN:
                    hideBall();
                    break;
                case FLOAT_BALL_TRANSPARENT:
                    transparentBall();
                    break;
                case FLOAT_BALL_ADSORB:
                    adsorbBall();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Size, delays and position are loaded only when a host activity exists, the item manager has
     * items and the entrance item is marked to show. The ball view is built whenever both an
     * activity and an entrance item exist. The menu is always created; with no activity it
     * receives a null context.
     */
    public FloatBallPopup() {
        Logger.d(TAG, "#FloatPopup");
        Activity activity = getHostActivity();
        if (activity == null) {
            Logger.w(TAG, "context is null");
        } else {
            AssistiveItemManager manager = AssistiveItemManager.getInstance();
            List<AssistiveItem> assistiveItems = manager.getAssistiveItems();
            if (assistiveItems == null || assistiveItems.size() == 0) {
                Logger.i("AT.DM", "#getEntranceAssistiveItem assistiveItemList is null. So no need to show entrance");
            } else {
                // Created once and stored on the manager, so a later ball reuses the same entrance
                // item.
                if (manager.ballItem == null) {
                    manager.ballItem = new EntranceItem();
                }

                entranceItem = manager.ballItem;
            }

            if (entranceItem == null) {
                Logger.i(TAG, "#initData return, mEntranceItem = null");
            } else if (entranceItem.isShow == false) {
                Logger.i(TAG, "#initData return, not show Entrance");
            } else {
                ballSize = entranceItem.sizePx;
                hideDelay = entranceItem.hiddenDuration;
                adsorbDelay = entranceItem.adsorptionDuration;
                transparentDelay = entranceItem.transparentDuration;
                Settings settingsX = new Settings(activity);
                String xyX = settingsX.get("float_xy", "0,100");
                if (xyX == null) {
                    xyX = "0,100";
                }
                // The saved value has the form "x,y", so "0,100" gives posX 0. A value with no
                // comma or a non-numeric part throws here.
                posX = Integer.parseInt(xyX.substring(0, xyX.indexOf(",")));

                Settings settingsY = new Settings(activity);
                String xyY = settingsY.get("float_xy", "0,100");
                if (xyY == null) {
                    xyY = "0,100";
                }
                // Takes the text after the comma, so "0,100" gives posY 100.
                posY = Integer.parseInt(xyY.substring(xyY.indexOf(",") + 1));
                screenWidth = ScreenInfo.getScreenWidth(activity);
                screenHeight = AppUtils.getScreenHeight(activity);
                initialWidth = ScreenInfo.getScreenWidth(activity);
                initialHeight = AppUtils.getScreenHeight(activity);
            }
        }

        if (activity != null && entranceItem != null) {
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            container = new FrameLayout(activity);
            // -1 is MATCH_PARENT, so the icon fills the ball-sized container.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
            ballImage = new ImageView(activity);
            entranceItem.loadIcon(activity, ballImage);
            container.addView(ballImage, frameParams);
            setContentView(container);
            setWidth(ballSize);
            setHeight(ballSize);
            // Not focusable, so the host activity keeps key input. The interceptor set below
            // receives every touch on the ball.
            setFocusable(false);
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(false);
            setTouchInterceptor(new TouchListener());
            // Configuration orientation is 1 for portrait and 2 for landscape. A missing saved
            // value counts as portrait.
            int orientation = activity.getResources().getConfiguration().orientation;
            int oldOrientation = (new Settings(activity)).getInt("screen_orientation", 1);
            // Rescale the saved position when the orientation changed since it was stored
            if (oldOrientation != orientation) {
                screenWidth = ScreenInfo.getScreenWidth(activity);
                screenHeight = AppUtils.getScreenHeight(activity);
                if (orientation == 2) {
                    // Entering landscape multiplies posY by the short-to-long side ratio. For a
                    // 1080x2340 screen, posY 1170 becomes 1170 * 1080 / 2340 = 540. Entering
                    // portrait multiplies by the inverse ratio instead.
                    posY = (int) ((float) posY * ((float) initialWidth > (float) initialHeight ? (float) initialHeight * 1.0F / (float) initialWidth : (float) initialWidth * 1.0F / (float) initialHeight));
                } else {
                    posY = (int) ((float) posY * ((float) initialWidth > (float) initialHeight ? (float) initialWidth * 1.0F / (float) initialHeight : (float) initialHeight * 1.0F / (float) initialWidth));
                }

                // A ball that was not on the left edge is put on the right edge of the new width.
                // The adjusted position is saved so the next construction starts from it.
                posX = posX != 0 ? screenWidth - ballSize : 0;
                (new Settings(activity)).set("float_xy", posX + "," + posY);
            }

            (new Settings(activity)).setInt("screen_orientation", orientation);
        }

        menu = new FloatMenuPopup(activity);
        // The listener reports the collapse and restarts the fade once the menu closes.
        menu.setOnDismissListener(new FloatBallDismissListener(this));
    }

    /**
     * Can return null, which the constructor checks for.
     */
    public final Activity getHostActivity() {
        return AssistantZygoteProvider.getHostActivity();
    }

    /**
     * Places the menu 13 px beside the ball, on the side facing the screen centre, and lifts it
     * when it would extend past the bottom. With screenHeight 2000, a menu height of 200 and posY
     * 1900, menuPosY becomes 1800. Before showing, this starts a new stats session, reports an
     * expand event with the time since the previous expand, and stamps the expand time that the
     * collapse report measures against.
     */
    public final void showMenu() {
        Logger.d(TAG, "#mIsShowMenu");
        int menuPosX;
        if (isOnLeftSide()) {
            menuPosX = posX + ballSize + 13;
        } else {
            menuPosX = posX - menu.computeMenuWidth() - 13;
        }

        int menuPosY = posY;
        int menuHeight = posY + menu.getMenuHeight();
        if (menuHeight > screenHeight) {
            menuPosY = screenHeight - menu.getMenuHeight();
        }

        Activity activity = getHostActivity();
        List<AssistiveItem> showItems = menu.items;
        HashMap<String, String> params = PullStatsReporter.getCommonParams(activity);
        PullStatsReporter.sessionId = String.valueOf(UUID.randomUUID());
        long duration;
        // There has been no earlier expand, so the duration is reported as -1.
        if (PullStatsReporter.lastExpandTime <= 0L) {
            duration = -1L;
        } else {
            duration = System.currentTimeMillis() - PullStatsReporter.lastExpandTime;
        }
        PullStatsReporter.lastExpandTime = System.currentTimeMillis();
        params.put("sid", PullStatsReporter.sessionId);
        params.put("items", PullStatsReporter.formatItems(showItems));
        params.put("duration", duration < 0L ? "-1" : StatsUtils.getTimeScope(duration * 1.0F / 1000.0F, PullStatsReporter.durationScopes));
        AppUtils.reportEvent(activity, "AT_BALLS_EXPAND", params);
        menu.showAtPosition(getHostActivity(), isOnLeftSide(), menuPosX, menuPosY);
        if (entranceItem != null) {
            entranceItem.reportClick(getHostActivity());
        }

    }

    /**
     * Shifts only the image, by half the ball size past the nearer edge, so half the ball stays
     * visible while the popup window stays put. ACTION_DOWN undoes the shift. This is the last
     * stage, so nothing further is queued.
     */
    public final void hideBall() {
        Logger.d(TAG, "#hiddenFloatBall");
        if (isOnLeftSide()) {
            ballImage.setTranslationX((float) (-ballSize / 2));
        } else {
            ballImage.setTranslationX((float) (ballSize / 2));
        }

        state = FLOAT_BALL_HIDDEN;
    }

    /**
     * Halves the whole ball's opacity, then queues the hidden stage after hideDelay.
     */
    public final void transparentBall() {
        Logger.d(TAG, "#transparentFloatBall");
        container.setAlpha(0.5F);
        state = FLOAT_BALL_TRANSPARENT;
        delayStage(FLOAT_BALL_HIDDEN, hideDelay);
    }

    /**
     * The ball counts as left while its left edge is in the left half. With a width of 1080, posX
     * 0 is left and posX 980 is right.
     */
    public final boolean isOnLeftSide() {
        return posX < screenWidth / 2;
    }

    /**
     * Moves the window to posX/posY, which ACTION_UP has already snapped to a side, and saves them
     * as "float_xy". It then starts the chain onward to transparent and hidden.
     */
    public final void adsorbBall() {
        Logger.d(TAG, "#adsorptionFloatBall");
        moveBallTo(posX, posY);
        Context context = getHostActivity();
        (new Settings(context)).set("float_xy", posX + "," + posY);
        state = FLOAT_BALL_ADSORB;
        delayStage(FLOAT_BALL_TRANSPARENT, transparentDelay);
    }

    /**
     * Pending stages are cancelled before dismissing, so no stage runs on a ball that is no longer
     * shown.
     */
    public void release() {
        Logger.d(TAG, "#release");
        cancelMessages();
        dismiss();
        instance = null;
    }

    public final void cancelMessages() {
        if (handler == null) {
            return;
        }

        // Removes all five codes, including click and moving, which the handler ignores.
        handler.removeMessages(FLOAT_BALL_ADSORB);
        handler.removeMessages(FLOAT_BALL_TRANSPARENT);
        handler.removeMessages(FLOAT_BALL_HIDDEN);
        handler.removeMessages(FLOAT_BALL_CLICK);
        handler.removeMessages(FLOAT_BALL_MOVING);
    }

    /**
     * Replaces any queued stage with ballStage, to run after delayTime milliseconds.
     */
    public final void delayStage(int ballStage, long delayTime) {
        Logger.d(TAG, "#delayControlBall ballStage = " + ballStage + ", delayTime = " + delayTime);
        cancelMessages();
        Message msg = handler.obtainMessage();
        msg.what = ballStage;
        handler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Converts the finger's y into the ball's top y, keeping the ball below the status bar and
     * fully on screen. With ballSize 100 and screenHeight 2000, a finger at 1500 gives posY 1450.
     * A finger at 1960 gives 1910, which exceeds 2000 - 150, so posY becomes 1900.
     */
    public final void adjustShowEdgeY(int ballPositionY) {
        Logger.d(TAG, "#adjustShowEdgeY");
        int minHeight = AppUtils.getStatusBarHeight();
        if (ballPositionY - ballSize / 2 < minHeight) {
            posY = minHeight;
        } else {
            if ((float) ballPositionY - (float) ballSize / 2.0F > (float) screenHeight - (float) (ballSize * 3) / 2.0F) {
                posY = screenHeight - ballSize;
            } else {
                posY = ballPositionY - ballSize / 2;
            }
        }

    }

    /**
     * Moves only the window; posX and posY are left unchanged. On the right side, when AppUtils
     * asks for a rotation offset and the display rotation is 3 (Surface.ROTATION_270), x is
     * shifted by that offset.
     */
    public final void moveBallTo(int x, int y) {
        if (!isOnLeftSide() && AppUtils.needRotationOffset()) {
            int screenOrientation = 0;
            Activity activity = AssistantZygoteProvider.getHostActivity();
            if (activity != null) {
                screenOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            }

            if (screenOrientation == 3) {
                x += AppUtils.getRotationOffset();
            }
        }

        // Width and height are reset to ballSize on every move.
        update(x, y, ballSize, ballSize);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        Logger.i(TAG, "update x = " + x + " , y = " + y);
        super.update(x, y, width, height);
    }

    /**
     * Consumes every touch on the ball by returning true. It tells a tap from a drag by comparing
     * the press and release positions against touchSlop.
     */
    public class TouchListener implements View.OnTouchListener {
        public float downX, downY;
        public float rawX, rawY;
        /**
         * Whether this touch's ACTION_DOWN closed the menu, so that ACTION_UP does not reopen it.
         */
        public boolean closedMenu;

        private TouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are screen coordinates, the same space as the popup position.
            rawX = event.getRawX();
            rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    FloatBallPopup ball = FloatBallPopup.this;
                    // On a fresh touch, a faded or half-hidden ball is restored and pending stages
                    // are cancelled. Touching the ball also closes an open menu and records why it
                    // closed; the tap that ends this touch then leaves it closed.
                    if (ball.state != FLOAT_BALL_CLICK) {
                        if (ball.ballImage.getTranslationX() != 0.0F) {
                            ball.ballImage.setTranslationX(0.0F);
                        }

                        if (ball.container.getAlpha() != 1.0F) {
                            ball.container.setAlpha(1.0F);
                        }

                        ball.cancelMessages();
                    }

                    closedMenu = ball.menu != null && ball.menu.isShowing();
                    if (closedMenu) {
                        Logger.d(TAG, "#hideMenu");
                        ball.dismissReason = "click_float_ball";
                        ball.menu.dismiss();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A hidden ball cannot be dragged. Otherwise the ball is centred under the
                    // finger, and pinned to the status bar near the top or to the bottom edge near
                    // the bottom. With ballSize 100, rawY 30 is below 50, so y becomes the status
                    // bar height.
                    if (state != FLOAT_BALL_HIDDEN) {
                        int moveX;
                        int moveY;
                        if (rawY < (double) ballSize / 2.0D) {
                            moveX = (int) (event.getRawX() - (float) (ballSize / 2));
                            moveY = AppUtils.getStatusBarHeight();
                        } else if (rawY > (double) screenHeight - (double) ballSize / 2.0D) {
                            moveX = (int) (event.getRawX() - (float) (ballSize / 2));
                            moveY = screenHeight - ballSize;
                        } else {
                            moveX = (int) (event.getRawX() - (float) (ballSize / 2));
                            moveY = (int) (event.getRawY() - (float) (ballSize / 2));
                        }

                        moveBallTo(moveX, moveY);
                        // Marks this touch as a drag for ACTION_UP.
                        state = FLOAT_BALL_MOVING;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Clears the stages queued by any earlier touch before this touch decides on
                    // the next one.
                    cancelMessages();
                    if (state == FLOAT_BALL_MOVING) {
                        // Snaps to the side the finger is on. With width 1080 and ballSize 100, a
                        // finger at x 700 gives posX 980.
                        if (rawX < (double) screenWidth / 2.0D) {
                            posX = 0;
                        } else {
                            posX = screenWidth - ballSize;
                        }

                        adjustShowEdgeY((int) event.getRawY());
                        delayStage(FLOAT_BALL_ADSORB, adsorbDelay);
                    }

                    float disX = downX - rawX;
                    float disY = downY - rawY;
                    // Movement within touch slop counts as a tap. A tap on a hidden ball only
                    // reveals it and restarts the fade timer. Any other tap opens the menu, unless
                    // its touch closed it, and re-saves the position. A longer touch on a hidden
                    // ball reveals it and restarts the fade timer too.
                    if (Math.abs(disX) < (float) touchSlop && Math.abs(disY) < (float) touchSlop) {
                        if (state == FLOAT_BALL_HIDDEN) {
                            state = FLOAT_BALL_CLICK;
                            delayStage(FLOAT_BALL_TRANSPARENT, transparentDelay);
                        } else {
                            if (!menu.isShowing() && !closedMenu) {
                                showMenu();
                            }

                            // The delayStage call inside adsorbBall replaces any adsorb stage
                            // queued above, so the fade starts at once from the current position.
                            adsorbBall();
                        }
                    } else if (state == FLOAT_BALL_HIDDEN) {
                        delayStage(FLOAT_BALL_TRANSPARENT, transparentDelay);
                    }

                    // Every touch ends in the click state. While it lasts, meaning before a queued
                    // stage has run, ACTION_DOWN skips the restore and cancel.
                    if (state != FLOAT_BALL_CLICK) {
                        state = FLOAT_BALL_CLICK;
                    }
            }

            return true;
        }
    }
}
