package sunit.login.api;

import com.talnero.common.appertizers.Logger;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Calls of the login server. Each runs on a worker thread and returns the account on success; a
 * refusal is thrown as an Exception whose message is "resultCode = N,errorMsg : text", the form
 * the dialogs parse (the server text after "errorMsg : ", the code between "resultCode = " and the
 * single character before "errorMsg").
 * loginType "1" names the account by username, "3" by email.
 */
public class GameLoginApi {
    private static final String TAG = "GameLoginApi";

    public static String apiUrl = "https://api.gamelogin.example/game/user";

    public static GameLoginModel login(String loginType, String username, String password) throws Exception {
        JSONObject params = new JSONObject();
        params.put("loginType", loginType);
        params.put("username", username);
        params.put("password", password);
        return request("/login", params);
    }

    public static GameLoginModel register(String loginType, String username, String password, String tip, String phoneNumber, String email) throws Exception {
        JSONObject params = new JSONObject();
        params.put("loginType", loginType);
        params.put("username", username);
        params.put("password", password);
        params.put("tip", tip);
        params.put("phoneNumber", phoneNumber);
        params.put("email", email);
        return request("/register", params);
    }

    /**
     * The new password is sent under the same "password" key as a login.
     */
    public static GameLoginModel resetPassword(String username, String tip, String newPassword, String phoneNumber, String email, String loginType) throws Exception {
        JSONObject params = new JSONObject();
        params.put("loginType", loginType);
        params.put("username", username);
        params.put("password", newPassword);
        params.put("tip", tip);
        params.put("phoneNumber", phoneNumber);
        params.put("email", email);
        return request("/resetPassword", params);
    }

    private static GameLoginModel request(String path, JSONObject params) throws Exception {
        // The body is the params' JSON encoded as UTF-8.
        UrlResponse response = HttpUtils.postJSON(apiUrl + path, params.toString().getBytes("UTF-8"), 15000, 15000);
        // A status other than 200 is thrown as an IOException, without the resultCode form the
        // dialogs parse.
        if (response.getStatusCode() != 200) {
            throw new IOException("http status " + response.getStatusCode());
        }
        JSONObject json = new JSONObject(response.getContent());
        // A body with no resultCode counts as -1, so it is treated as a refusal.
        int resultCode = json.optInt("resultCode", -1);
        if (resultCode != 0) {
            Logger.d(TAG, path + " refused: " + resultCode);
            // Keep this exact form, e.g. "resultCode = 2,errorMsg : text"; the dialogs cut the
            // code and text out of it by these markers.
            throw new Exception("resultCode = " + resultCode + ",errorMsg : " + json.optString("errorMsg"));
        }
        // optJSONObject gives null when data is absent or is not an object, and that null is
        // passed to fromJson.
        return GameLoginModel.fromJson(json.optJSONObject("data"));
    }
}
