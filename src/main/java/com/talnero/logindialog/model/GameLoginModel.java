package com.talnero.logindialog.model;

import org.json.JSONObject;

/**
 * Reply of the login server to login, register and reset password: the account the dialogs save
 * and hand on to the game.
 */
public class GameLoginModel {

    /**
     * Null only when the model was built from null JSON.
     */
    private UserData data;

    public GameLoginModel(UserData data) {
        this.data = data;
    }

    /**
     * Builds the model from the "data" object of the server reply; null data gives a model without
     * data, which the dialogs treat as no login.
     */
    public static GameLoginModel fromJson(JSONObject json) {
        if (json == null) {
            return new GameLoginModel(null);
        }
        // optString gives an empty string for a missing key, never null, so a partial reply still
        // yields data with empty fields.
        return new GameLoginModel(new UserData(json.optString("userId"), json.optString("username"), json.optString("email")));
    }

    public UserData getData() {
        return data;
    }

    public static class UserData {
        private String userId;
        private String username;
        private String email;

        public UserData(String userId, String username, String email) {
            this.userId = userId;
            this.username = username;
            this.email = email;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            // Used in the dialogs' logs.
            return "UserData{userId=" + userId + ", username=" + username + ", email=" + email + "}";
        }
    }
}
