/*
 * Robolectric tests that drive the login, quick-login, register and reset-password dialogs through
 * their views, against the stub server whose URL setUp gives GameLoginApi. Each step acts on a
 * view and then runs the main looper, so shown dialogs, toasts and dismissals take effect before
 * the next assertion. Requests that run on a worker are awaited through tapForToast, which polls
 * for the next toast. answer skips the server and hands a chosen reply or exception straight to a
 * dialog's TaskHelper.Task. Dialogs are found by fragment tag in fm, and results are read from
 * toasts, GameSettings.getUserId() and whether each dialog still shows.
 */
package sunit.login.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.Utils;
import com.talnero.data.GameSettings;
import com.talnero.gamecommon.R;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import sunit.login.api.GameLoginApi;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {
    /**
     * Passed as the tip when accounts are registered; the reset test expects the answer Merlin to
     * be refused and Arthur to be accepted.
     */
    private static final String TIP = "{\"question\":\"What's my father's name?\",\"answer\":\"Arthur\"}";

    private FragmentActivity activity;
    /**
     * The activity's fragment manager; every dialog is shown into it and looked up in it by tag.
     */
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        // apiUrl is static and one test appends "/missing" to it, so it is set again before each
        // test to keep that change out of later ones.
        GameLoginApi.apiUrl = StubServer.start().baseUrl() + "/game/user";
        // Clears the dialog class's static field instance by reflection, so state kept there by an
        // earlier test (and its activity) does not carry over.
        Field instance = GameLoginDialogFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so dialogs can be shown
        // into it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    // LG1
    @Test
    public void passwordLoginChecksInputAndServerThenSavesTheUser() throws Exception {
        // The account is made through the API, not the dialog; its id is kept to compare with what
        // a successful login saves.
        String userId = GameLoginApi.register("1", "lg1user", "sword123", TIP, "", "").getData().getUserId();
        View login = openLogin();
        // Both fields are still empty, so the username check answers first.
        tapForToast(login, R.id.login_btn, "Username cannot be empty");
        type(login, R.id.username_edit, "lg1user");
        type(login, R.id.password_edit, "wrong999");
        tapForToast(login, R.id.login_btn, "Incorrect password");
        // A refused login saves nothing, and the stored user id stays the empty string.
        assertEquals("", GameSettings.getUserId());

        type(login, R.id.password_edit, "sword123");
        tapForToast(login, R.id.login_btn, "Login success");
        assertEquals(userId, GameSettings.getUserId());
        assertFalse(showing("login"));
    }

    // LG2
    @Test
    public void quickLoginRegistersTheShownCredentialsAndSavesTheScreenshot() throws Exception {
        // The quick login button on the login dialog opens the quick dialog, which shows generated
        // credentials.
        tap(openLogin(), R.id.quick_login_btn);
        View quick = view("GameQuickLoginDialogFragment");
        String username = text(quick, R.id.username_text);
        String password = text(quick, R.id.password_text);
        // isPwdValid gives a pair: first is whether the password passes, second is the message
        // shown when it does not.
        assertTrue(Utils.isPwdValid(password).first);

        tapForToast(quick, R.id.quick_login_btn, "Quick login success");
        // Logging in through the API with the shown credentials proves they were registered, and
        // that the same user id was saved.
        assertEquals(GameLoginApi.login("1", username, password).getData().getUserId(), GameSettings.getUserId());
        assertFalse(showing("login"));
        // A successful quick login asks for a permission; the test only checks that some request
        // was made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each permission
        // is reported as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
        // One insert into the content resolver once the permission is granted, which is the saved
        // screenshot.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // The quick dialog closes only after that, though the login dialog was already closed.
        assertFalse(showing("GameQuickLoginDialogFragment"));
    }

    // LG2: the server's message after "errorMsg : " is shown; code 4307 (name taken) gives new credentials
    @Test
    public void quickLoginErrorsAreParsedAndATakenNameIsRedrawn() throws Exception {
        tap(openLogin(), R.id.quick_login_btn);
        View quick = view("GameQuickLoginDialogFragment");
        String username = text(quick, R.id.username_text);
        // Taking the shown username first makes the quick login hit a name that is already in use.
        GameLoginApi.register("1", username, "other123", "", "", "");

        tapForToast(quick, R.id.quick_login_btn, "Username already exists , please try again!");
        assertNotEquals(username, text(quick, R.id.username_text));
        assertTrue(Utils.isValidPwdFormat(text(quick, R.id.password_text)));

        // no "errorMsg : " in the failure: the raw message, credentials kept
        username = text(quick, R.id.username_text);
        // Every request now goes to a path the server does not have, which gives a 404.
        GameLoginApi.apiUrl += "/missing";
        tapForToast(quick, R.id.quick_login_btn, "Quick login fail:http status 404");
        assertEquals(username, text(quick, R.id.username_text));
        assertEquals("", GameSettings.getUserId());
    }

    // LG3
    @Test
    public void registerChecksTheFormAndSignsTheNewAccountIn() throws Exception {
        tap(openLogin(), R.id.register_btn);
        View register = view("GameRegisterDialogFragment");
        type(register, R.id.username_edit, "lg3user");
        type(register, R.id.password_edit, "sword123");
        // The confirm password "sword" fails the format check. The toast must be isPwdValid's own
        // message for it, so this check runs before the match check.
        type(register, R.id.confirm_password_edit, "sword");
        tapForToast(register, R.id.register_btn, Utils.isPwdValid("sword").second);
        type(register, R.id.confirm_password_edit, "sword124");
        tapForToast(register, R.id.register_btn, "Confirmation password is not identical");
        type(register, R.id.confirm_password_edit, "sword123");
        tapForToast(register, R.id.register_btn, "Question cannot be empty");
        // Chooses entry 1 of the security-question popup; this is the question the answer Arthur
        // is for.
        pick(register, R.id.question_line, R.id.question_pop, 1);
        type(register, R.id.answer_edit, "Arthur");
        type(register, R.id.phone_number_edit, "5550100");
        type(register, R.id.email_edit, "lg3@example.com");

        tapForToast(register, R.id.register_btn, "Register success");
        // the request line keeps the security answer, phone and email out of the log
        assertTrue(ShadowLog.getLogsForTag("GameRegisterDialogFragment").stream()
                .anyMatch(log -> log.msg.equals("request params：username=lg3user&password=***")));
        // The dialog's account must log in with the typed password and be the user that was saved.
        assertEquals(GameLoginApi.login("1", "lg3user", "sword123").getData().getUserId(), GameSettings.getUserId());
        assertFalse(showing("GameRegisterDialogFragment"));
        assertFalse(showing("login"));
    }

    // LG1-LG4: a reply of resultCode 0 without data signs nobody in and leaves the dialogs open; a reset is done
    @Test
    public void replyWithoutDataKeepsTheDialogsOpen() throws Exception {
        // A reply object whose data is null.
        GameLoginModel noData = new GameLoginModel(null);
        View login = openLogin();
        // The reply goes to the login dialog's callback without any tap or request.
        answer("login", noData, null);
        tap(login, R.id.quick_login_btn);
        answer("GameQuickLoginDialogFragment", noData, null);
        tap(login, R.id.register_btn);
        answer("GameRegisterDialogFragment", noData, null);
        // The login dialog stays open under the two it opened, and all three are still showing.
        assertTrue(showing("login") && showing("GameQuickLoginDialogFragment") && showing("GameRegisterDialogFragment"));
        assertEquals("", GameSettings.getUserId());

        tap(login, R.id.reset_pwd_text);
        answer("GameResetPwdDialogFragment", noData, null);
        // Unlike the other three, the reset dialog counts a reply without data as success and
        // closes.
        assertEquals("Find password success", ShadowToast.getTextOfLatestToast());
        assertFalse(showing("GameResetPwdDialogFragment"));
    }

    // LG1-LG4: a failure without a message (an I/O error, say) is still shown
    @Test
    public void failureWithoutMessageIsShown() throws Exception {
        View login = openLogin();
        // An IOException built with no message: the toast adds the message as it is, so "Login
        // fail:" + null reads "Login fail:null".
        answer("login", null, new IOException());
        assertEquals("Login fail:null", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.quick_login_btn);
        answer("GameQuickLoginDialogFragment", null, new IOException());
        assertEquals("Quick login fail:null", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.register_btn);
        answer("GameRegisterDialogFragment", null, new IOException());
        assertEquals("Register fail:null", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.reset_pwd_text);
        answer("GameResetPwdDialogFragment", null, new IOException());
        assertEquals("Find password fail:null", ShadowToast.getTextOfLatestToast());
    }

    // LG4
    @Test
    public void resetByEmailNeedsTheRightQuestionAndAnswer() throws Exception {
        // Registered with TIP and an email, so the reset can find the account by that address.
        GameLoginApi.register("1", "lg4user", "sword123", TIP, "", "lg4@example.com");
        tap(openLogin(), R.id.reset_pwd_text);
        View reset = view("GameResetPwdDialogFragment");
        // Entry 1 of the find-way popup is "By email", as the picker test shows.
        pick(reset, R.id.find_way_line, R.id.find_way_pop, 1);
        type(reset, R.id.find_way_edit, "lg4@example.com");
        pick(reset, R.id.question_line, R.id.question_pop, 1);
        type(reset, R.id.answer_edit, "Merlin");
        type(reset, R.id.password_edit, "shield456");
        type(reset, R.id.confirm_password_edit, "shield456");
        tapForToast(reset, R.id.reset_btn, "Security question or answer is wrong");

        type(reset, R.id.answer_edit, "Arthur");
        tapForToast(reset, R.id.reset_btn, "Find password success");
        // The new password now logs in.
        assertNotNull(GameLoginApi.login("1", "lg4user", "shield456").getData());
        assertFalse(showing("GameResetPwdDialogFragment"));
        // A finished reset closes only its own dialog.
        assertTrue(showing("login"));
    }

    // LG5
    @Test
    public void pickersEyesBackKeyAndOutsideTap() {
        View login = openLogin();
        tap(login, R.id.reset_pwd_text);
        View reset = view("GameResetPwdDialogFragment");
        View pop = reset.findViewById(R.id.find_way_pop);
        // Each tap on the line toggles the popup, shown then gone.
        tap(reset, R.id.find_way_line);
        assertEquals(View.VISIBLE, pop.getVisibility());
        tap(reset, R.id.find_way_line);
        assertEquals(View.GONE, pop.getVisibility());
        pick(reset, R.id.find_way_line, R.id.find_way_pop, 1);
        assertEquals("By email", text(reset, R.id.find_way_text));
        // Choosing email also changes the field's hint to the email hint, and closes the popup.
        assertEquals(activity.getString(R.string.bizgame_hint_input_email), ((EditText) reset.findViewById(R.id.find_way_edit)).getHint().toString());
        assertEquals(View.GONE, pop.getVisibility());

        EditText pwd = reset.findViewById(R.id.confirm_password_edit);
        // The eye image toggles the confirm field between shown text and masked text.
        tap(reset, R.id.confirm_pwd_open_img);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(reset, R.id.confirm_pwd_open_img);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // a tap outside the reset dialog closes it and the login dialog
        tap(reset, R.id.bg_frame);
        assertFalse(showing("GameResetPwdDialogFragment"));
        assertFalse(showing("login"));

        // Shown again after the outside tap closed it; setUp's reset of instance is not repeated
        // here.
        openLogin();
        ((DialogFragment) fm.findFragmentByTag("login")).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key's dismissal is committed only when the looper runs.
        idle();
        assertFalse(showing("login"));
    }

    // LG4: by email the field is a text field of the email variation
    @Test
    public void resetByEmailFieldIsAnEmailTextField() {
        tap(openLogin(), R.id.reset_pwd_text);
        View reset = view("GameResetPwdDialogFragment");
        pick(reset, R.id.find_way_line, R.id.find_way_pop, 1);
        // Exact equality, so the field carries no other input-type flags.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) reset.findViewById(R.id.find_way_edit)).getInputType());
    }

    /**
     * Hands the request callback of the dialog shown under tag what TaskHelper hands it when the
     * request ends: the reply the worker got, or the exception it threw.
     */
    private void answer(String tag, GameLoginModel reply, Exception error) throws Exception {
        // The fragment whose request callback gets the reply.
        Object dialog = fm.findFragmentByTag(tag);
        // The dialog's anonymous classes are named Outer$1, Outer$2, and so on. The loop tries
        // them in that order and takes the first that is a TaskHelper.Task; if none is,
        // Class.forName throws and the test fails.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(dialog.getClass().getName() + "$" + i);
            if (TaskHelper.Task.class.isAssignableFrom(c)) {
                // Takes the first declared constructor and passes the dialog as its only argument,
                // its enclosing instance.
                Constructor<?> constructor = c.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                TaskHelper.Task task = (TaskHelper.Task) constructor.newInstance(dialog);
                // Every field of type GameLoginModel gets the reply; a null reply leaves them all
                // null.
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == GameLoginModel.class) {
                        field.setAccessible(true);
                        field.set(task, reply);
                    }
                }
                // A null error sends the callback down its reply path; otherwise the exception is
                // what it reports.
                task.callback(error);
                // Runs the toasts and dismissals the callback posted.
                idle();
                return;
            }
        }
    }

    private View openLogin() {
        // Shown under the tag "login". Idling commits the transaction, so the fragment's view
        // exists when it is read.
        GameLoginDialogFragment.getInstance().show(fm, "login");
        idle();
        return view("login");
    }

    private View view(String tag) {
        return fm.findFragmentByTag(tag).getView();
    }

    private boolean showing(String tag) {
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        // False when the fragment is gone, has no dialog, or its dialog is hidden.
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Click handlers may post work, such as showing a dialog, so the looper is run after each
        // tap.
        idle();
    }

    private static void pick(View root, int lineId, int popId, int position) {
        tap(root, lineId);
        // The popup holds a ListView whose id is my_listview.
        ListView list = root.findViewById(popId).findViewById(R.id.my_listview);
        // The row view comes from the list's own adapter, and the position also serves as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps and waits (the request runs on a worker) for the next toast, which must read expected. */
    private static void tapForToast(View root, int id, String expected) throws InterruptedException {
        // The toast count is taken before the click, so a toast with the same text as the last one
        // still counts as new.
        int before = ShadowToast.shownToastCount();
        root.findViewById(id).performClick();
        // At most 200 rounds, each sleeping 10 ms of real time for the worker and then running the
        // main looper for 100 ms. If no toast comes, the assertion reads the last earlier toast.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, running whatever is posted up to
        // then, delayed tasks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
