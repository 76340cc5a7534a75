/*
 * Drives the SDK's login dialogs the way a player would, against the stub server's user API, and
 * prints what each step shows. Every step goes through fm, the launcher activity's fragment
 * manager: openLogin shows a fresh login dialog, view finds a dialog's layout by fragment tag,
 * type sets field text, tap clicks and then advances the main looper while collecting new toasts,
 * and pick drives a drop-down list. The steps build on each other: later logins use the account
 * registered earlier, and toastsSeen carries the toast count from one tap to the next.
 */
package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.data.GameSettings;
import com.talnero.gamecommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sunit.login.api.GameLoginApi;
import sunit.login.dialog.GameLoginDialogFragment;

/**
 * The game opens the login dialog; the player types, taps and picks. Prints the dialogs that are
 * open, the toasts the SDK shows and the user id it saves for the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRun {
    /**
     * Set once at the start of the test; every helper reads them, so no helper may run before
     * that.
     */
    private HostGameActivity activity;
    private FragmentManager fm;
    /**
     * ShadowToast's count when the last tap finished reading toasts; that count only grows, so tap
     * reports a toast only once the count passes this value.
     */
    private int toastsSeen;

    @Test
    public void loginDialogs() throws Exception {
        HostRuntime.registerLauncher();
        // Points the SDK's login calls at the stub server before any dialog opens, so register,
        // login and reset requests all reach it.
        GameLoginApi.apiUrl = HostRuntime.server().baseUrl() + "/game/user";
        activity = HostRuntime.launch().get();
        fm = activity.getSupportFragmentManager();

        // LG1: input checks of the password login dialog
        View login = openLogin();
        // The same login view is reused across these taps, so each type changes one field and the
        // other fields keep their earlier text.
        tap(login, R.id.login_btn, "login with an empty username");
        type(login, R.id.username_edit, "knight01");
        type(login, R.id.password_edit, "abc");
        tap(login, R.id.login_btn, "login with password 'abc'");
        type(login, R.id.password_edit, "sword123");
        tap(login, R.id.login_btn, "login as knight01 before it is registered");

        // LG3: register from the login dialog
        tap(login, R.id.register_btn, "register");
        // Looked up under the dialog class's simple name as tag; with any other tag,
        // findFragmentByTag gives null and getView throws.
        View register = view("GameRegisterDialogFragment");
        type(register, R.id.username_edit, "knight01");
        type(register, R.id.password_edit, "sword123");
        // A confirmation that differs only in its last character, then the matching one, so the
        // register checks are met one at a time before the full registration.
        type(register, R.id.confirm_password_edit, "sword124");
        tap(register, R.id.register_btn, "register with a different confirmation");
        type(register, R.id.confirm_password_edit, "sword123");
        tap(register, R.id.register_btn, "register without a security question");
        // Position 1 of the question list; the reset section later picks position 1 again as the
        // right question, so both picks rely on the same list order.
        pick(register, R.id.question_line, R.id.question_pop, 1, R.id.question_text);
        type(register, R.id.answer_edit, "Arthur");
        type(register, R.id.phone_number_edit, "5550100");
        type(register, R.id.email_edit, "knight01@example.com");
        tap(register, R.id.register_btn, "register knight01");
        HostRuntime.print("login", "saved user id: '" + GameSettings.getUserId() + "'");

        // LG1: wrong password, then the right one
        login = openLogin();
        // openLogin gives a fresh dialog each time, so its fields start empty; the password
        // registered above is the one expected to log in.
        type(login, R.id.username_edit, "knight01");
        type(login, R.id.password_edit, "wrong999");
        tap(login, R.id.login_btn, "login as knight01 with a wrong password");
        type(login, R.id.password_edit, "sword123");
        tap(login, R.id.login_btn, "login as knight01 with its password");
        HostRuntime.print("login", "saved user id: '" + GameSettings.getUserId() + "'");

        // LG4: reset the password by email with the security question
        login = openLogin();
        tap(login, R.id.reset_pwd_text, "forgot password");
        View reset = view("GameResetPwdDialogFragment");
        // The hint printed next shows which way position 1 picked; the e-mail registered above is
        // then typed into that field.
        pick(reset, R.id.find_way_line, R.id.find_way_pop, 1, R.id.find_way_text);
        HostRuntime.print("login", "find-way field hint: " + ((EditText) reset.findViewById(R.id.find_way_edit)).getHint());
        type(reset, R.id.find_way_edit, "knight01@example.com");
        // Position 2 differs from the question picked at registration, so this first reset is
        // expected to be refused; the next pick switches back to position 1.
        pick(reset, R.id.question_line, R.id.question_pop, 2, R.id.question_text);
        type(reset, R.id.answer_edit, "Arthur");
        type(reset, R.id.password_edit, "shield456");
        type(reset, R.id.confirm_password_edit, "shield456");
        tap(reset, R.id.reset_btn, "reset with the wrong question");
        pick(reset, R.id.question_line, R.id.question_pop, 1, R.id.question_text);
        tap(reset, R.id.reset_btn, "reset with the right question and answer");
        // Types into the login view kept from this section's openLogin instead of opening a new
        // dialog, so it relies on that view still being the one the SDK reads.
        type(login, R.id.username_edit, "knight01");
        type(login, R.id.password_edit, "shield456");
        tap(login, R.id.login_btn, "login as knight01 with the new password");
        HostRuntime.print("login", "saved user id: '" + GameSettings.getUserId() + "'");

        // LG2: quick login, the album permission asked and granted
        login = openLogin();
        tap(login, R.id.quick_login_btn, "quick login");
        View quick = view("GameQuickLoginDialogFragment");
        // Reads the username and password the quick-login dialog filled in before the player taps
        // its button.
        HostRuntime.print("login", "generated credentials: " + text(quick, R.id.username_text) + " / " + text(quick, R.id.password_text));
        tap(quick, R.id.quick_login_btn, "quick login button");
        HostRuntime.print("login", "saved user id: '" + GameSettings.getUserId() + "'");
        // Null when no permission was requested; the grant steps are then skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            HostRuntime.print("login", "permission asked: " + String.join(", ", request.requestedPermissions) + "; the player allows it");
            shadowOf(HostRuntime.app()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted; the shadow grant above makes
            // later permission checks agree.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Lets the work the grant callback posts to the main looper run before the inserts are
            // read.
            HostRuntime.idle(200);
        }
        List<String> images = new ArrayList<>();
        // Every insert the activity's content resolver recorded; only those under the external
        // images URI are kept, each as display name with MIME type.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                images.add(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME) + " (" + insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE) + ")");
        }
        HostRuntime.print("login", "images saved to the gallery: " + images);
        HostRuntime.print("login", "open dialogs: " + openDialogs());

        // LG5: eye toggle, back key, outside tap
        login = openLogin();
        EditText pwd = login.findViewById(R.id.password_edit);
        // The transformation method's class, printed after each of the two taps, shows whether the
        // password's display changed each time.
        tap(login, R.id.pwd_open_img, "eye");
        HostRuntime.print("login", "password shown as " + pwd.getTransformationMethod().getClass().getSimpleName());
        tap(login, R.id.pwd_open_img, "eye again");
        HostRuntime.print("login", "password shown as " + pwd.getTransformationMethod().getClass().getSimpleName());
        ((DialogFragment) fm.findFragmentByTag("login")).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key went in as a key-down only; the idle lets any dismissal it causes finish
        // before the open dialogs are listed.
        HostRuntime.idle(200);
        HostRuntime.print("login", "back key -> open dialogs: " + openDialogs());
        login = openLogin();
        tap(login, R.id.register_btn, "register");
        tap(view("GameRegisterDialogFragment"), R.id.bg_frame, "outside the register dialog");

        // the login results the SDK reported to its stats
        for (EventEntity event : BeylaCollector.getInstance().getEvents(1000))
            if ("game_logresult".equals(event.getName()))
                HostRuntime.print("login", "stats event game_logresult " + BeylaCollector.toJson(event).get("params"));
    }

    private View openLogin() {
        // show only schedules the fragment transaction; the idle runs it, so view("login") then
        // finds the new dialog's view.
        GameLoginDialogFragment.getInstance().show(fm, "login");
        HostRuntime.idle(200);
        HostRuntime.print("login", "game opens the login dialog -> open dialogs: " + openDialogs());
        return view("login");
    }

    private View view(String tag) {
        // Throws NullPointerException when no fragment has that tag.
        return fm.findFragmentByTag(tag).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the field's whole text, so typing again overwrites rather than appends.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Opens a picker, prints its choices and picks one. */
    private void pick(View root, int lineId, int popId, int position, int textId) {
        // The line click is expected to show the pop-up list; after 100 ms of looper time the
        // picker's visibility is printed with every item's string form.
        root.findViewById(lineId).performClick();
        HostRuntime.idle(100);
        View pop = root.findViewById(popId);
        ListView list = pop.findViewById(R.id.my_listview);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        HostRuntime.print("login", "picker " + (pop.getVisibility() == View.VISIBLE ? "open" : "closed") + ": " + items);
        // Fires the list's item listener with the adapter's view for that position, passing the
        // position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        HostRuntime.idle(100);
        HostRuntime.print("login", "picked '" + text(root, textId) + "', picker " + (pop.getVisibility() == View.VISIBLE ? "open" : "closed"));
    }

    /** Taps a view, waits up to 5 s for a toast and prints the toasts and the open dialogs. */
    private void tap(View root, int id, String what) throws InterruptedException {
        root.findViewById(id).performClick();
        List<String> toasts = new ArrayList<>();
        // Runs at least four rounds, then stops after the first round that has a toast, or after
        // 120 rounds with none. E.g. a toast seen in round 1 ends the loop after round 3 (four
        // rounds, 200 ms looper time); a toast first seen in round 10 ends it after round 10.
        for (int i = 0; i < 120 && (toasts.isEmpty() || i < 4); i++) {
            HostRuntime.idle(50);
            // Only the latest toast's text is read, so if several toasts appear in one round the
            // count moves past all of them but only the last text is added.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                toasts.add("\"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            // A short real sleep lets the SDK's background requests to the stub server progress
            // between looper steps.
            Thread.sleep(10);
        }
        HostRuntime.print("login", "tap " + what + " -> toast " + (toasts.isEmpty() ? "none" : String.join(" ", toasts)) + "; open dialogs: " + openDialogs());
    }

    private List<String> openDialogs() {
        List<String> tags = new ArrayList<>();
        // Lists class simple names, not tags, and counts only dialogs that exist and are showing,
        // so dismissed dialogs still held by the manager are left out.
        for (Fragment f : fm.getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                tags.add(f.getClass().getSimpleName());
        return tags;
    }
}
