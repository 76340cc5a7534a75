/*
 * Quick registration dialog. It makes a random username and password, shows them, and registers
 * that account when the button is pressed. On success it saves the user and tells its listener
 * first. It then tries to save a screenshot of the dialog to the gallery, asking for storage
 * permission if needed, and shows a warning when permission is refused. The bg_frame click closes
 * the dialog and reports a cancel.
 */
package sunit.login.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;


import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.PermissionsUtils;
import com.talnero.common.utils.StringUtils;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.Utils;
import com.talnero.common.widget.SafeToast;
import com.talnero.gamecommon.R;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.openapi.BeylaEventUtil;

import sunit.login.api.GameLoginApi;
import sunit.login.base.GameBaseDialogFragment;

public class GameQuickLoginDialogFragment extends GameBaseDialogFragment implements View.OnClickListener {

    private TextView usernameText;
    private TextView passwordText;
    private TextView saveScreenshotDescText;

    private Button quickLoginBtn;

    private View rootView;

    private QuickLoginListener listener;

    private String generatedUsername = "";
    private String generatedPassword = "";

    /**
     * The 6-character username is taken as is. The 8-character password is drawn again until
     * Utils.isValidPwdFormat accepts it, so the loop runs as long as the random strings keep
     * failing.
     */
    private void generateCredentials() {
        generatedUsername = StringUtils.randomString(6);
        generatedPassword = StringUtils.randomString(8);
        while (!Utils.isValidPwdFormat(generatedPassword)) {
            generatedPassword = StringUtils.randomString(8);
        }
        usernameText.setText(generatedUsername);
        passwordText.setText(generatedPassword);
    }

    private void doQuickLogin() {
        // Uses the register API with empty tip, phone and email, and reports the result under the
        // "register" event name.
        TaskHelper.execZForSDK(new TaskHelper.Task() {
            GameLoginModel loginModel = null;

            @Override
            public void callback(Exception exception) {
                boolean success = exception == null;
                BeylaEventUtil.uploadLoginResultBeylaEvent("register", success, exception == null && loginModel != null && loginModel.getData() != null ? loginModel.getData().getUserId() : "");
                if (exception != null) {
                    Logger.e("GameQuickLoginDialogFragment", "Quick login fail：" + exception.getMessage());
                    String errorMsg = exception.getMessage();
                    if (errorMsg != null && errorMsg.contains("errorMsg : ")) {
                        int index = errorMsg.indexOf("errorMsg : ");
                        // Shows the text after the 11-character "errorMsg : " marker followed by a
                        // retry hint.
                        SafeToast.showToast( errorMsg.substring(index + 11) + " , please try again!", Toast.LENGTH_LONG);
                        // result code 4307: generate a new set of credentials
                        if (4307 == Integer.parseInt(errorMsg.substring(errorMsg.indexOf("resultCode = ") + 13, index - 1))) {
                            generateCredentials();
                        }
                    } else {
                        SafeToast.showToast("Quick login fail:" + exception.getMessage(), Toast.LENGTH_LONG);
                    }

                    return;
                }
                handleLoginResult(loginModel);
            }

            @Override
            public void execute() throws Exception {
                Logger.d("GameQuickLoginDialogFragment", "request params：username=" + generatedUsername + "&password=***");
                loginModel = GameLoginApi.register("1", generatedUsername, generatedPassword, "", "", "");
            }
        });
    }

    private void handleLoginResult(GameLoginModel loginModel) {
        if (loginModel != null && loginModel.getData() != null) {
            GameLoginHelper.getInstance().saveUserModelInfo(loginModel);
            Logger.d("GameQuickLoginDialogFragment", "Quick login success：" + loginModel.getData().toString());
            SafeToast.showToast("Quick login success", Toast.LENGTH_LONG);
            // The listener runs first, so the login dialog closes and delivers the data before the
            // screenshot step.
            if (listener != null) {
                listener.onQuickLoginSuccess();
            }
            requestStoragePermission();
        }
    }

    private void saveScreenshotAndDismiss() {
        // Captures rootView, the whole inflated dialog with the shown credentials, before
        // dismissing.
        Utils.saveImageToGallery(getActivity(), rootView);
        dismiss();
    }

    private void requestStoragePermission() {
        // Both storage permissions must already be held. Otherwise a request is made on API 23 and
        // up, and the dialog stays open below that.
        if (PermissionsUtils.hasPermission(ObjectStore.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionsUtils.hasPermission(ObjectStore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            saveScreenshotAndDismiss();
        } else {
            Logger.d("GameQuickLoginDialogFragment", "no write permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 10001 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_quick_login;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.bizgame_game_quick_login);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.quick_login_btn) {
            if (GameLoginHelper.getInstance().isNetworkConnected()) {
                doQuickLogin();
            }
        } else if (viewId == R.id.bg_frame) {
            dismiss();
            if (listener != null) {
                listener.onQuickLoginCancel();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d("GameQuickLoginDialogFragment", "grant result" + grantResults.toString());
        if (10001 == requestCode) {
            // Only the first result, write storage, decides between saving and the warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshotAndDismiss();
            } else {
                showPermissionDeniedMessage();
            }
        }
    }

    private void showPermissionDeniedMessage() {
        // Hides the button so the already-registered credentials are not sent again; the user
        // leaves with back or the bg_frame click.
        quickLoginBtn.setVisibility(View.GONE);
        saveScreenshotDescText.setText("Quick login successfully , but the permission of accessing to album is denied , please save the screen yourself for remembering the account. And then press the back button or click the screen out of the dialog to go to the next step.");
        saveScreenshotDescText.setTextColor(getResources().getColor(R.color.red_color));
    }

    @Override
    protected void initViews(View view) {
        // Kept for saveScreenshotAndDismiss, which captures this view.
        rootView = view;
        usernameText = view.findViewById(R.id.username_text);
        passwordText = view.findViewById(R.id.password_text);
        saveScreenshotDescText = view.findViewById(R.id.save_screenshot_desc_text);
        quickLoginBtn = view.findViewById(R.id.quick_login_btn);
        quickLoginBtn.setOnClickListener(this);
        view.findViewById(R.id.bg_frame).setOnClickListener(this);
        view.findViewById(R.id.dialog_rela).setOnClickListener(this);

        // Runs after the text views are bound, because generateCredentials writes into them.
        generateCredentials();
    }

    public void setListener(QuickLoginListener listener) {
        this.listener = listener;
    }

    public interface QuickLoginListener {
        void onQuickLoginSuccess();

        void onQuickLoginCancel();
    }
}
