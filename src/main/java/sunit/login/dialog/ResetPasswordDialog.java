/*
 * Presents a reset-password form where the user picks a recovery mode (username or email) and a
 * security question, types the answer and a new password twice, then submits. Every tappable view
 * goes through the one onClick, which opens one of two drop-down lists through a shared
 * SelectQuestionPopManager, toggles password masking, submits, or dismisses. submitReset copies
 * the widget text into fields, validates in a fixed order and stops at the first failure with a
 * toast. sendResetRequest then reads those same fields inside a TaskHelper task, so submitReset
 * must fill them first. initViews must run before any click, since it looks up every view and
 * creates the pop manager.
 */
package sunit.login.dialog;

import android.content.Context;
import android.text.InputType;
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

import org.json.JSONException;
import org.json.JSONObject;

import sunit.login.api.GameLoginApi;
import sunit.login.base.GameBaseDialogFragment;
import sunit.login.selectpop.SelectQuestionPopManager;

public class ResetPasswordDialog extends GameBaseDialogFragment implements View.OnClickListener{
    private TextView questionText; //当前选择的问题
    private TextView answerEdit; //安全问题的答案
    private EditText passwordEdit; //密码输入框
    private EditText confirmPasswordEdit; //重复密码
    /**
     * Holds the username or the email, depending on findWayType; findWaySelectListener switches
     * its hint and input type.
     */
    private EditText findWayEdit;

    private LinearLayout questionLine; //跳出选择安全问题的区域
    private LinearLayout findWayLine;
    private LinearLayout questionPop; //点击选择安全问题后跳出的区域
    private LinearLayout findWayPop;
    private TextView findWayText;
    private Button resetBtn; //找回密码按钮
    private ImageView pwdOpenImg; //密码的眼睛开关
    private ImageView confirmPwdOpenImg; //确认密码的开关
    private ImageView questionUpDownImage; //安全问题的上下键
    private ImageView findWayUpDownImage; //找回方式的上下键

    /**
     * In the toggle methods, false pairs with the closed-eye icon and
     * PasswordTransformationMethod; each toggle flips its flag and then applies the matching icon
     * and transformation.
     */
    private boolean pwdVisible;
    private boolean confirmPwdVisible;

    private String question = ""; //安全问题
    private String usernameValue = ""; //找回密码的用户名
    private String password = "";
    private String confirmPassword = "";
    private String tipJson = "";
    private String answer = "";
    /**
     * Recovery mode code passed to GameLoginApi.resetPassword: "1" for username, "3" for email. It
     * is set by findWaySelectListener and starts in username mode to match findWayType 0.
     */
    private String loginType = "1";
    private String inputText = "";

    private String phoneNumber = ""; // 手机号码
    private String email = ""; // 邮箱
    /**
     * Index into findWayOptions, where 0 is username and 1 is email; submitReset uses it to decide
     * which request field receives the typed text.
     */
    private int findWayType = 0; // 找回方式

    /**
     * Context handed to the pop manager; it is set at the end of initViews.
     */
    private Context context;



    //找回方式的选项
    private String[] findWayOptions = new String[]{
            "By username", "By email"
    };

    /**
     * Shown in the question drop-down; the chosen string itself, not its index, is what gets sent
     * as the question.
     */
    private String[] questionOptions = new String[]{
            "Where was my born?","What's my father's name?","What's my mother's name?","What's my brother's name?"
    };

    /**
     * 点击找回密码方式后的监听，点击后替换所显示的选项并保存
     */
    private SelectQuestionPopManager.ItemSelectListener findWaySelectListener  = new SelectQuestionPopManager.ItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // position indexes findWayOptions, so only 0 and 1 can arrive. loginType, input type
            // and hint are switched together so the request mode matches what the user is prompted
            // to type.
            findWayType = position;
            findWayText.setText(findWayOptions[position]);
            if(position == 0){
                loginType = "1";
                findWayEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                findWayEdit.setHint(getString(R.string.bizgame_hint_input_username));
            }else if(position ==1){
                loginType = "3";
                findWayEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                findWayEdit.setHint(getString(R.string.bizgame_hint_input_email));
            }
        }
    };

    /**
     * 点击问题后的监听，点击后替换所显示的问题并保存
     */
    private SelectQuestionPopManager.ItemSelectListener questionSelectListener  = new SelectQuestionPopManager.ItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Only the label changes; submitReset later reads the question back from this
            // TextView, so the label is the only record of the selected question.
            questionText.setText(questionOptions[position]);
        }
    };


    /**
     * 点击事件的监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        //密码可见设置
        if(id == R.id.pwd_open_img){
            togglePwdVisibility();
        } else if(id == R.id.confirm_pwd_open_img){
            toggleConfirmPwdVisibility();
        } else if(id == R.id.question_line){
            // Both lists share one manager. The second argument (0 or 1) identifies the list, so
            // opening one while the other shows hides the other first, and tapping the same line
            // again closes it.
            questionPopManager.show(context,0,questionPop,questionUpDownImage,questionOptions,questionSelectListener);
        } else if(id == R.id.find_way_line){
            questionPopManager.show(context,1,findWayPop,findWayUpDownImage,findWayOptions,findWaySelectListener);
        }
        else if(id == R.id.reset_btn){
            submitReset();
        }else if(id == R.id.bg_frame){
            // Tapping the background frame closes the dialog and then notifies the optional owner
            // listener; dialog_rela also reaches onClick but has no branch, so its taps do
            // nothing.
            dismiss();
            if(dismissListener!=null){
                dismissListener.onDismiss();
            }
        }
    }

    private void toggleConfirmPwdVisibility() {
        confirmPwdVisible = !confirmPwdVisible;
        confirmPwdOpenImg.setImageResource(confirmPwdVisible?R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        confirmPasswordEdit.setTransformationMethod(confirmPwdVisible?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
    }

    private void submitReset(){
        // Every input is trimmed, so a password made only of spaces becomes empty before
        // validation.
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        question = questionText.getText().toString().trim();
        answer = answerEdit.getText().toString().trim();
        inputText = findWayEdit.getText().toString().trim();
        // Checks run in this order: recovery text, question, answer, password, confirmation,
        // match. The first failure shows a toast and returns.
        if(TextUtils.isEmpty(inputText)){
            SafeToast.showToast("Username cannot be empty",Toast.LENGTH_LONG);
            return;
        }else{
            if(findWayType ==0){
                usernameValue = inputText;
                phoneNumber = "";
                email = "";
            }else if(findWayType ==1){
                email = inputText;
                phoneNumber="";
                usernameValue = "";
            }
        }
        if(TextUtils.isEmpty(question)){
            SafeToast.showToast("Question cannot be empty",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(answer)){
            SafeToast.showToast("Answer cannot be empty",Toast.LENGTH_LONG);
            return;
        }
        try {
            // Question and answer travel together as one JSON string kept in tipJson, e.g.
            // {"question":"Where was my born?","answer":"Paris"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("question",question);
            jsonObject.put("answer",answer);
            tipJson = jsonObject.toString();
        }catch (JSONException e){

        }
        // Utils.isPwdValid returns a pair whose first element is the verdict and second the
        // message shown on failure; on failure it is called a second time to fetch that message.
        if(!Utils.isPwdValid(password).first){
            SafeToast.showToast(Utils.isPwdValid(password).second,Toast.LENGTH_LONG);
            return;
        }
        if(!Utils.isPwdValid(confirmPassword).first){
            SafeToast.showToast(Utils.isPwdValid(confirmPassword).second,Toast.LENGTH_LONG);
            return;
        }else if(!password.equals(confirmPassword)){
            SafeToast.showToast("Confirmation password is not identical",Toast.LENGTH_LONG);
            return;
        }

        //网络判断
        if(GameLoginHelper.getInstance().isNetworkConnected()){
            sendResetRequest();
        }

    }

    private void sendResetRequest(){
        // execute makes the API call and stores its result in loginResult; callback receives the
        // exception thrown by execute, or null, and handles the outcome.
        TaskHelper.execZForSDK(new TaskHelper.Task() {
            private GameLoginModel loginResult = null;
            @Override
            public void callback(Exception e) {

                if (e != null) {
                    Logger.e("GameResetPwdDialogFragment", "Find password fail：" + e.getMessage());
                    String errorMsg = e.getMessage();
                    // Server errors carry their text after the marker "errorMsg : ", which is 11
                    // characters long, so only what follows is shown. For example, "code 12
                    // errorMsg : Wrong answer" yields "Wrong answer"; other messages are shown
                    // whole after a prefix.
                    if(errorMsg != null && errorMsg.contains("errorMsg : ")){
                        errorMsg = errorMsg.substring(errorMsg.indexOf("errorMsg : ")+11);
                        SafeToast.showToast(errorMsg,Toast.LENGTH_LONG);
                    }else{
                        SafeToast.showToast("Find password fail:" + e.getMessage(),Toast.LENGTH_LONG);
                    }
                    return;
                }

                onResetSuccess(loginResult);
            }
            @Override
            public void execute() throws Exception {
                Logger.d("GameResetPwdDialogFragment","request params: username=" + usernameValue + "&phoneNumber=" + phoneNumber + "&email=" + email);
                // Uses the fields set by submitReset: the username or email, the JSON tip, the new
                // password, and loginType.
                loginResult = GameLoginApi.resetPassword(usernameValue,tipJson,password,phoneNumber,email,loginType);
            }
        });
    }

    private void togglePwdVisibility(){
        pwdVisible = !pwdVisible;
        pwdOpenImg.setImageResource(pwdVisible?R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        passwordEdit.setTransformationMethod(pwdVisible?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }


    private DismissListener dismissListener;
    private SelectQuestionPopManager questionPopManager;

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_reset_password;
    }

    @Override
    protected String getTitleText(){
        return getString(R.string.bizgame_game_reset_pwd_title);
    }

    @Override
    protected void initViews(View rootView) {

        findWayEdit = rootView.findViewById(R.id.find_way_edit);
        passwordEdit = rootView.findViewById(R.id.password_edit);
        confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit);
        answerEdit = rootView.findViewById(R.id.answer_edit);

        pwdOpenImg = rootView.findViewById(R.id.pwd_open_img);
        confirmPwdOpenImg = rootView.findViewById(R.id.confirm_pwd_open_img);
        questionLine = rootView.findViewById(R.id.question_line);
        findWayLine = rootView.findViewById(R.id.find_way_line);
        questionPop = rootView.findViewById(R.id.question_pop);
        findWayPop = rootView.findViewById(R.id.find_way_pop);
        questionText = rootView.findViewById(R.id.question_text);
        findWayText = rootView.findViewById(R.id.find_way_text);
        resetBtn = rootView.findViewById(R.id.reset_btn);
        questionUpDownImage = rootView.findViewById(R.id.question_up_down_image);
        findWayUpDownImage = rootView.findViewById(R.id.find_way_up_down_image);

        pwdOpenImg.setOnClickListener(this);
        confirmPwdOpenImg.setOnClickListener(this);
        questionLine.setOnClickListener(this);
        findWayLine.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        rootView.findViewById(R.id.bg_frame).setOnClickListener(this);
        // Giving the dialog body its own listener makes it take its taps, so they do not fall
        // through to bg_frame and close the dialog.
        rootView.findViewById(R.id.dialog_rela).setOnClickListener(this);


        questionPopManager = new SelectQuestionPopManager();

        // Falls back to hostContext from the base class when the fragment has no activity.
        context = (getActivity() == null) ? hostContext : getActivity();
    }

    public void setDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * Implemented by the owner to learn that the user closed the dialog by tapping the background.
     */
    public interface DismissListener{
        void onDismiss();
    }

    private void onResetSuccess(GameLoginModel resetResult) {
        // A null result with no exception ends quietly: no toast, and the dialog stays open.
        if (resetResult == null) {
            return;
        }
        Logger.d("GameResetPwdDialogFragment", "Find password success：" + resetResult.getData());
        SafeToast.showToast("Find password success", Toast.LENGTH_LONG);
        dismiss();
    }
}
