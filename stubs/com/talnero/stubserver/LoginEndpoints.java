/*
 * Stand-in for the game login server (sign-in service), which can't be had here: POST JSON
 * {loginType, username, password, tip, phoneNumber, email} to <base>/game/user/login, /register and
 * /resetPassword. Accounts live in memory while the server runs. Replies
 * {"resultCode":0,"data":{userId,username,email}} or {"resultCode":N,"errorMsg":text}; a taken
 * username is refused with 4307.
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEndpoints implements HttpHandler {
    public static final String PATH = "/game/user/";

    static final int EMPTY_FIELD = 4301;
    static final int NO_ACCOUNT = 4302;
    static final int WRONG_PASSWORD = 4303;
    static final int NAME_TAKEN = 4307;
    static final int WRONG_ANSWER = 4308;

    private static class Account {
        String userId, username, password, question, answer, phoneNumber, email;
    }

    /** username -> account */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextUserId = 10001;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(StubServer.readBody(exchange));
            synchronized (this) {
                if ("login".equals(action))
                    reply = login(req);
                else if ("register".equals(action))
                    reply = register(req);
                else if ("resetPassword".equals(action))
                    reply = reset(req);
                else {
                    StubServer.send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendJson(exchange, reply.toString());
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String username = req.optString("username");
        String password = req.optString("password");
        if (username.isEmpty() || password.isEmpty())
            return error(EMPTY_FIELD, "Username or password cannot be empty");
        if (accounts.containsKey(username))
            return error(NAME_TAKEN, "Username already exists");
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.username = username;
        account.password = password;
        account.phoneNumber = req.optString("phoneNumber");
        account.email = req.optString("email");
        String tip = req.optString("tip");
        if (!tip.isEmpty()) {
            JSONObject tipJson = new JSONObject(tip);
            account.question = tipJson.optString("question");
            account.answer = tipJson.optString("answer");
        }
        accounts.put(username, account);
        return success(account);
    }

    private JSONObject login(JSONObject req) throws JSONException {
        Account account = find(req);
        if (account == null)
            return error(NO_ACCOUNT, "Account does not exist");
        if (!account.password.equals(req.optString("password")))
            return error(WRONG_PASSWORD, "Incorrect password");
        return success(account);
    }

    private JSONObject reset(JSONObject req) throws JSONException {
        Account account = find(req);
        if (account == null)
            return error(NO_ACCOUNT, "Account does not exist");
        String tip = req.optString("tip");
        JSONObject tipJson = tip.isEmpty() ? new JSONObject() : new JSONObject(tip);
        if (account.question == null || !account.question.equals(tipJson.optString("question"))
                || !account.answer.equals(tipJson.optString("answer")))
            return error(WRONG_ANSWER, "Security question or answer is wrong");
        String password = req.optString("password");
        if (password.isEmpty())
            return error(EMPTY_FIELD, "Password cannot be empty");
        account.password = password;
        return success(account);
    }

    /** loginType "3" names the account by email, otherwise by username. */
    private Account find(JSONObject req) {
        if ("3".equals(req.optString("loginType"))) {
            String email = req.optString("email");
            for (Account account : accounts.values())
                if (!email.isEmpty() && email.equalsIgnoreCase(account.email))
                    return account;
            return null;
        }
        return accounts.get(req.optString("username"));
    }

    private static JSONObject success(Account account) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userId", account.userId);
        data.put("username", account.username);
        data.put("email", account.email);
        return new JSONObject().put("resultCode", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("resultCode", code).put("errorMsg", msg);
    }
}
