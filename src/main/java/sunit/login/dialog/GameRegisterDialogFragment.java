/*
 * Registration dialog that collects a username, a password typed twice, a security question and
 * answer, and an optional phone and email. On the register button it validates the fields in
 * order, packs the question and answer into a JSON tip string and calls the register API on a
 * background task. Success saves the user, closes the dialog and tells the listener. The question
 * is picked from a popup whose selection writes into questionText, and each password field has its
 * own visibility toggle.
 */
package sunit.login.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

import sunit.login.api.GameLoginApi;
import sunit.login.base.GameBaseDialogFragment;
import sunit.login.selectpop.SelectQuestionPopManager;

public class GameRegisterDialogFragment extends GameBaseDialogFragment implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView answerEdit;
    private TextView phoneNumberEdit;
    private TextView emailEdit;

    private ImageView pwdOpenImg;
    private ImageView confirmPwdOpenImg;
    private ImageView questionUpDownImage;

    private Button registerBtn;

    private TextView questionText;

    private LinearLayout questionLine;
    private LinearLayout questionPop;

    private RegisterListener listener;

    private boolean pwdVisible;
    private boolean confirmPwdVisible;

    /**
     * Created in initViews, so question clicks must come after the view is built.
     */
    private SelectQuestionPopManager questionPopup;

    /**
     * Popup host: the activity when there is one, otherwise the context stored in onAttach.
     */
    private Context context;
    private String username = "";
    private String password = "";
    private String confirmPassword = "";
    /**
     * JSON of the chosen question and answer, rebuilt on each register attempt.
     */
    private String tipJson = "";
    private String phoneNumber = "";
    private String email = "";
    private String selectedQuestion = "";
    private String answer = "";

    /**
     * Indexed by the position the popup reports; the popup is shown with this same array.
     */
    private String[] questions = new String[]{"Where was my born?", "What's my father's name?", "What's my mother's name?", "What's my brother's name?"};
    /**
     * Only updates the displayed question, and attemptRegister reads it back from questionText.
     */
    private SelectQuestionPopManager.ItemSelectListener questionSelectListener = new SelectQuestionPopManager.ItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            questionText.setText(questions[position]);
        }
    };

    /**
     * Separate from the first password's toggle, so each field keeps its own visible state and eye
     * icon.
     */
    private void toggleConfirmPwdVisibility() {
        confirmPwdVisible = !confirmPwdVisible;
        confirmPwdOpenImg.setImageResource(confirmPwdVisible ? R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        confirmPasswordEdit.setTransformationMethod(confirmPwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Moves the cursor back to the end after the transformation changes.
        confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
    }


    /**
     * Reads all fields, then stops at the first failed check with a toast. The order is username,
     * password format, confirm format, equality, question, answer. Phone and email are not checked
     * and are sent as typed, even when empty.
     */
    private void attemptRegister() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        selectedQuestion = questionText.getText().toString().trim();
        answer = answerEdit.getText().toString().trim();
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            SafeToast.showToast("Username cannot be empty", Toast.LENGTH_LONG);
            return;
        }

        boolean isPwdValid = Utils.isPwdValid(password).first;
        if (!isPwdValid) {
            SafeToast.showToast(Utils.isPwdValid(password).second, Toast.LENGTH_LONG);
            return;
        }

        // The confirmation is format-checked before the equality test, so an invalid confirmation
        // shows the format message rather than the mismatch one.
        boolean isConfirmPwdValid = Utils.isPwdValid(confirmPassword).first;
        if (!isConfirmPwdValid) {
            SafeToast.showToast(Utils.isPwdValid(confirmPassword).second, Toast.LENGTH_LONG);
            return;
        }

        if (!password.equals(confirmPassword)) {
            SafeToast.showToast("Confirmation password is not identical", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(selectedQuestion)) {
            SafeToast.showToast("Question cannot be empty", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(answer)) {
            SafeToast.showToast("Answer cannot be empty", Toast.LENGTH_LONG);
            return;
        }

        // Produces, for example, {"question":"What's my father's name?","answer":"Sam"}. If a
        // JSONException is thrown, tipJson keeps its previous value, which is "" on the first
        // attempt.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("question", selectedQuestion);
            jsonObject.put("answer", answer);
            tipJson = jsonObject.toString();
        } catch (JSONException ignore) {
        }

        // Sends the request only when GameLoginHelper reports a network connection.
        if (GameLoginHelper.getInstance().isNetworkConnected()) {
            doRegister();
        }
    }

    private void doRegister() {
        // execute() stores the model in the task's field for callback(). The event carries the
        // user id only on success with data.
        TaskHelper.execZForSDK(new TaskHelper.Task() {
            GameLoginModel loginModel = null;

            @Override
            public void callback(Exception exception) {
                boolean success = exception == null;
                BeylaEventUtil.uploadLoginResultBeylaEvent("register", success, exception == null && loginModel != null && loginModel.getData() != null ? loginModel.getData().getUserId() : "");

                if (exception != null) {
                    Logger.e("GameRegisterDialogFragment", "Register fail：" + exception.getMessage());
                    String errorMsg = exception.getMessage();
                    if (errorMsg != null && errorMsg.contains("errorMsg : ")) {
                        int index = errorMsg.indexOf("errorMsg : ");
                        // Shows the text after the 11-character "errorMsg : " marker; unlike quick
                        // login, no result code is parsed here.
                        SafeToast.showToast(errorMsg.substring(index + 11), Toast.LENGTH_LONG);
                    } else {
                        SafeToast.showToast("Register fail:" + exception.getMessage(), Toast.LENGTH_LONG);
                    }
                    return;
                }
                handleRegisterResult(loginModel);
            }

            @Override
            public void execute() throws Exception {
                // The password, tip JSON, phone and email stay out of the log.
                Logger.d("GameRegisterDialogFragment", "request params：username=" + username + "&password=***");
                loginModel = GameLoginApi.register("1", username, password, tipJson, phoneNumber, email);
            }
        });
    }

    private void handleRegisterResult(GameLoginModel registerModel) {
        // With a null model or null data nothing happens and the dialog stays open. On success the
        // dialog closes before the listener runs. The login dialog's listener then delivers the
        // data and closes itself.
        if (registerModel != null && registerModel.getData() != null) {
            GameLoginHelper.getInstance().saveUserModelInfo(registerModel);
            dismiss();
            Logger.d("GameRegisterDialogFragment","Register success：" + registerModel.getData().toString());
            SafeToast.showToast("Register success", Toast.LENGTH_LONG);
            if (listener != null) {
                listener.onRegisterSuccess();
            }
        }
    }

    private void togglePwdVisibility() {
        pwdVisible = !pwdVisible;
        pwdOpenImg.setImageResource(pwdVisible ? R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        passwordEdit.setTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Keeps the cursor at the end of the text after switching visibility.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    @Override
    protected void initViews(View view) {
        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        confirmPasswordEdit = view.findViewById(R.id.confirm_password_edit);
        answerEdit = view.findViewById(R.id.answer_edit);
        phoneNumberEdit = view.findViewById(R.id.phone_number_edit);
        emailEdit = view.findViewById(R.id.email_edit);
        pwdOpenImg = view.findViewById(R.id.pwd_open_img);
        confirmPwdOpenImg = view.findViewById(R.id.confirm_pwd_open_img);
        questionLine = view.findViewById(R.id.question_line);
        questionPop = view.findViewById(R.id.question_pop);
        questionText = view.findViewById(R.id.question_text);
        registerBtn = view.findViewById(R.id.register_btn);
        questionUpDownImage = view.findViewById(R.id.question_up_down_image);
        pwdOpenImg.setOnClickListener(this);
        confirmPwdOpenImg.setOnClickListener(this);
        questionLine.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        view.findViewById(R.id.bg_frame).setOnClickListener(this);
        view.findViewById(R.id.dialog_rela).setOnClickListener(this);

        questionPopup = new SelectQuestionPopManager();
        // Resolved once when views are bound, falling back to hostContext if no activity is
        // available yet.
        context = getActivity() == null ? hostContext : getActivity();

    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_register;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.bizgame_game_register);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pwd_open_img) {
            togglePwdVisibility();
        } else if (viewId == R.id.confirm_pwd_open_img) {
            toggleConfirmPwdVisibility();
        } else if (viewId == R.id.question_line) {
            questionPopup.show(context, 0, questionPop, questionUpDownImage, questions, questionSelectListener);
        } else if (viewId == R.id.register_btn) {
            attemptRegister();
        } else if (viewId == R.id.bg_frame) {
            // Closes this dialog and then reports a cancel, which makes the login dialog close
            // too.
            dismiss();
            if (listener != null) {
                listener.onRegisterCancel();
            }
        }
    }

    public interface RegisterListener {
        void onRegisterSuccess();

        void onRegisterCancel();
    }
}
