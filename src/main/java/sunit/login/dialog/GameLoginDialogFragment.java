/*
 * Main login dialog: it checks the typed username and password, then logs in on a background task.
 * It can also open the quick-login, register and reset-password dialogs and listens to them. A
 * successful login here, or a success reported by a child dialog, saves or delivers the login data
 * through GameLoginHelper and closes this dialog. Cancelling a child, or closing the reset dialog,
 * closes this one too. A static instance is handed out by getInstance() and cleared on dismiss or
 * destroy.
 */
package sunit.login.dialog;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.Utils;
import com.talnero.common.widget.SafeToast;
import com.talnero.gamecommon.R;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.openapi.BeylaEventUtil;

import sunit.login.api.GameLoginApi;
import sunit.login.base.GameBaseDialogFragment;

public class GameLoginDialogFragment extends GameBaseDialogFragment implements View.OnClickListener, GameQuickLoginDialogFragment.QuickLoginListener, ResetPasswordDialog.DismissListener, GameRegisterDialogFragment.RegisterListener {

    private EditText usernameEdit;
    private EditText passwordEdit;

    private TextView resetPwdText;

    private Button loginBtn;
    private Button quickLoginBtn;
    private Button registerBtn;

    private ImageView pwdOpenImg;
    private FrameLayout bgFrame;
    private boolean pwdVisible;

    /**
     * Shared instance handed out by getInstance(); dismiss() and onDestroy() clear it so the next
     * call builds a fresh dialog.
     */
    private static GameLoginDialogFragment instance;
    /**
     * Kept in fields so the background task's execute() reads the values captured by
     * attemptLogin().
     */
    private String username = "";
    private String password = "";

    /**
     * Checks run in order and the first failure shows a toast and stops. The request is sent only
     * when GameLoginHelper reports a network connection.
     */
    private void attemptLogin() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            SafeToast.showToast("Username cannot be empty", Toast.LENGTH_LONG);
            return;
        }

        // isPwdValid returns a pair: first is the verdict and second is the message shown when it
        // fails.
        boolean isPwdValid = Utils.isPwdValid(password).first;
        if (!isPwdValid) {
            SafeToast.showToast(Utils.isPwdValid(password).second, Toast.LENGTH_LONG);
            return;
        }

        if (GameLoginHelper.getInstance().isNetworkConnected()) {
            doLogin();
        }
    }

    private void doLogin() {
        // execute() runs the request and stores the model in the task's own field, and callback()
        // reads it afterwards. The event reports the user id only when there was no exception and
        // the model carries data; otherwise it reports an empty string.
        TaskHelper.execZForSDK(new TaskHelper.Task() {
            GameLoginModel loginModel = null;

            @Override
            public void callback(Exception exception) {
                boolean success = exception == null;
                BeylaEventUtil.uploadLoginResultBeylaEvent("login", success, exception == null && loginModel != null && loginModel.getData() != null ? loginModel.getData().getUserId() : "");
                if (exception != null) {
                    Logger.e("GameLoginDialogFragment", "Login fail：" + exception.getMessage());
                    String errorMsg = exception.getMessage();
                    // Shows only the text after the 11-character marker "errorMsg : ". For
                    // example, "... errorMsg : Wrong password" gives the toast "Wrong password".
                    if (errorMsg != null && errorMsg.contains("errorMsg : ")) {
                        SafeToast.showToast(errorMsg.substring(errorMsg.indexOf("errorMsg : ") + 11), Toast.LENGTH_LONG);
                    } else {
                        SafeToast.showToast("Login fail:" + exception.getMessage(), Toast.LENGTH_LONG);
                    }
                    return;
                }
                // A null model or null data ends here with no toast and the dialog stays open.
                handleLoginResult(loginModel);
            }

            @Override
            public void execute() throws Exception {
                Logger.d("GameLoginDialogFragment", "request params：username=" + username + "&password=***");
                loginModel = GameLoginApi.login("1", username, password);
            }
        });
    }

    private void handleLoginResult(GameLoginModel loginModel) {
        if (loginModel != null && loginModel.getData() != null) {
            GameLoginHelper.getInstance().saveUserModelInfo(loginModel);
            Logger.d("GameLoginDialogFragment", "Login success：" + loginModel.getData().toString());
            SafeToast.showToast("Login success", Toast.LENGTH_LONG);
            dismissWithLoginData();
        }
    }

    /**
     * Lazily creates the shared dialog; after dismiss() or onDestroy() clears it, the next call
     * builds a new one.
     */
    public static GameLoginDialogFragment getInstance() {
        if (instance == null) {
            instance = new GameLoginDialogFragment();
        }
        return instance;
    }

    private void dismissWithLoginData() {
        // dismiss() also clears the shared instance before the login data is handed on.
        dismiss();
        // deliver login data
        GameLoginHelper.getInstance().setReturnLoginData();
    }

    private void togglePwdVisibility() {
        pwdVisible = !pwdVisible;
        pwdOpenImg.setImageResource(pwdVisible ? R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        passwordEdit.setTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    private void showQuickLogin() {
        GameQuickLoginDialogFragment dialogFragment = new GameQuickLoginDialogFragment();
        // The listener is set right after show(); the child only reads it when the user clicks,
        // which happens later.
        dialogFragment.show(getFragmentManager(), "GameQuickLoginDialogFragment");
        dialogFragment.setListener(this);
    }

    private void showRegister() {
        GameRegisterDialogFragment dialogFragment = new GameRegisterDialogFragment();
        dialogFragment.show(getFragmentManager(), "GameRegisterDialogFragment");
        dialogFragment.setListener(this);
    }

    private void showResetPwd() {
        ResetPasswordDialog dialogFragment = new ResetPasswordDialog();
        dialogFragment.show(getFragmentManager(), "GameResetPwdDialogFragment");
        dialogFragment.setDismissListener(this);
    }

    @Override
    public void onQuickLoginSuccess() {
        dismissWithLoginData();
    }

    @Override
    public void onDismiss() {
        // reset pwd dialog
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the static unconditionally, including when dismiss() is reached from a child
        // dialog's callback.
        instance = null;
    }

    @Override
    public void onRegisterCancel() {
        this.dismiss();
    }

    @Override
    public void onQuickLoginCancel() {
        this.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_login;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.bizgame_game_login);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // dialog_rela is registered as a click target but matches no branch, so clicks on it do
        // nothing.
        if (viewId == R.id.login_btn) {
            attemptLogin();
        } else if (viewId == R.id.quick_login_btn){
            showQuickLogin();
        } else if (viewId == R.id.reset_pwd_text) {
            showResetPwd();
        } else if (viewId == R.id.register_btn) {
            showRegister();
        } else if (viewId == R.id.pwd_open_img) {
            togglePwdVisibility();
        } else if (viewId == R.id.bg_frame) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is cleared only if it still points at this fragment, so a newer dialog
        // created meanwhile is kept.
        GameLoginHelper.getInstance().resetLoginFlag();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onRegisterSuccess() {
        dismissWithLoginData();
    }

    @Override
    protected void initViews(View view) {
        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        resetPwdText = view.findViewById(R.id.reset_pwd_text);
        loginBtn = view.findViewById(R.id.login_btn);
        quickLoginBtn = view.findViewById(R.id.quick_login_btn);
        registerBtn = view.findViewById(R.id.register_btn);
        pwdOpenImg = view.findViewById(R.id.pwd_open_img);
        bgFrame = view.findViewById(R.id.bg_frame);
        pwdOpenImg.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        quickLoginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        bgFrame.setOnClickListener(this);
        view.findViewById(R.id.dialog_rela).setOnClickListener(this);
    }
}
