/*
 * Stand-in for the game's API server (the host network/HttpClient.java posts to). It answers the
 * paths network/HttpRequest.java posts with JSON whose "result" is 1000 on success, computed from
 * what it receives and from what earlier calls stored; wrong input gets an error answer with an
 * "error" text. Only the paths and fields the plug-in reads are served.
 */
package com.solmelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameApiStandIn implements StandInServer.Host {

    public static final int OK = 1000;
    /** What /login answers for an account whose user asked to unregister (the login's onUnregistered). */
    public static final int UNREGISTERED = -1005;
    /** What /link answers when the social id is linked to another user, and when it is already this user's. */
    public static final int LINKED_ELSEWHERE = -1001;
    public static final int LINKED_ALREADY = -1002;

    /** One path of the API: what it answers for a request. */
    public interface Route {
        JSONObject answer(StandInServer.Request request) throws Exception;
    }

    private final String gameToken;
    private final Map<String, Route> routes = new HashMap<>();
    /** Every request the stand-in took, in order: its path and form fields. */
    public final List<StandInServer.Request> received = Collections.synchronizedList(new ArrayList<>());
    /** The settings /init hands out; a test may change them before the SDK starts. */
    public final JSONObject settings = new JSONObject();

    GameApiStandIn(String gameToken) throws Exception {
        this.gameToken = gameToken;
        String site = "https://" + StandInServer.GAME_HOST + "/page/";
        settings.put("game_id", 7);
        settings.put("sender_id", "1066309925001");
        settings.put("sdkversion", "3.0");
        settings.put("homepagesite", site + "homepage");
        settings.put("introsite", site + "intro");
        settings.put("introsite_count", 1);
        settings.put("eventsite", site + "event");
        settings.put("helpsite", site + "help");
        settings.put("rulesite", site + "rule");
        settings.put("privacysite", site + "privacy");
        settings.put("agreementsite", site + "agreement");
        settings.put("pushsite", site + "push");
        settings.put("ticketsite", site + "ticket");
        settings.put("surveysite", new JSONArray());
        settings.put("productLists", new JSONArray().put("flyff.gem.100").put("flyff.gem.500"));
        settings.put("priceLists", new JSONArray().put("1100").put("5500"));
        routes.put("/init", this::init);
        routes.put("/event/log", request -> ok());
        routes.put("/register", this::register);
        routes.put("/login", this::login);
        routes.put("/logout", this::logout);
        routes.put("/unregister", this::unregister);
        routes.put("/unregister_cancel", this::unregisterCancel);
        routes.put("/link", this::link);
    }

    /** Adds or replaces the answer of a path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests taken for a path, oldest first. */
    public List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        synchronized (received) {
            for (StandInServer.Request request : received) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        Route route = routes.get(request.path);
        if (route == null) {
            return StandInServer.Reply.status(404, "no such path " + request.path);
        }
        received.add(request);
        if (!gameToken.equals(request.header("Token")) && session(request) == null && !request.path.startsWith("/page/")) {
            return StandInServer.Reply.json(error(-100, "invalid game token"));
        }
        return StandInServer.Reply.json(route.answer(request));
    }

    private JSONObject init(StandInServer.Request request) throws Exception {
        JSONObject answer = new JSONObject(settings.toString());
        answer.put("result", OK);
        return answer;
    }

    // ---- accounts: guest accounts, the users they log in as, user tokens and social links ----

    /** A guest account: its password and the user it logs in as. */
    private static final class Account {
        final String password;
        String user;

        Account(String password, String user) {
            this.password = password;
            this.user = user;
        }
    }

    /** A game user; leaving while its unregistration is pending. */
    private static final class User {
        final String name;
        final String privateKey = random(16);
        int level = 1;
        boolean leaving;

        User(String name) {
            this.name = name;
        }
    }

    /** Who a user token stands for: the account that logged in and its user. */
    private static final class Session {
        final String account;
        final String user;

        Session(String account, String user) {
            this.account = account;
            this.user = user;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** "social/id" to the user it is linked to, and to its link key. */
    private final Map<String, String> links = new HashMap<>();
    private final Map<String, String> linkKeys = new HashMap<>();
    private int userCount;

    /** Registers a guest account with a new user; null when the id is taken. */
    public synchronized String register(String id, String password) {
        if (accounts.containsKey(id)) {
            return null;
        }
        User user = newUser();
        accounts.put(id, new Account(password, user.name));
        return user.name;
    }

    /** The user an account logs in as ("username", "private_key", "level", "leaving"), or null. */
    public synchronized JSONObject account(String id) throws Exception {
        Account account = accounts.get(id);
        if (account == null) {
            return null;
        }
        User user = users.get(account.user);
        return new JSONObject().put("username", user.name).put("private_key", user.privateKey)
                .put("level", user.level).put("leaving", user.leaving);
    }

    private User newUser() {
        User user = new User("flyff" + (100001 + userCount++));
        users.put(user.name, user);
        return user;
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, value));
    }

    /** The login a request's user token stands for, or null. */
    private synchronized Session session(StandInServer.Request request) {
        String token = request.header("Token");
        return token == null ? null : sessions.get(token);
    }

    /** The client percent-encodes the register fields before the form does. */
    private static String field(StandInServer.Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private synchronized JSONObject register(StandInServer.Request request) throws Exception {
        String id = field(request, "username");
        String password = field(request, "password");
        if (id.isEmpty() || password.isEmpty() || !password.equals(field(request, "repassword"))) {
            return error(-1, "아이디와 비밀번호를 확인해 주세요.");
        }
        String user = register(id, password);
        return user == null ? error(-1004, "이미 가입된 아이디입니다.") : ok().put("username", user);
    }

    private synchronized JSONObject login(StandInServer.Request request) throws Exception {
        String id = String.valueOf(request.param("username"));
        Account account = accounts.get(id);
        if (account == null || !account.password.equals(request.param("password"))) {
            return error(-1003, "아이디 또는 비밀번호가 올바르지 않습니다.");
        }
        User user = users.get(account.user);
        if (user.leaving) {
            return error(UNREGISTERED, "탈퇴 신청한 계정입니다.").put("username", user.name);
        }
        String token = random(16);
        sessions.put(token, new Session(id, user.name));
        return ok().put("username", user.name).put("private_key", user.privateKey).put("token", token);
    }

    private synchronized JSONObject logout(StandInServer.Request request) throws Exception {
        Session session = session(request);
        if (session == null) {
            return error(-101, "로그인이 필요합니다.");
        }
        sessions.remove(request.header("Token"));
        return ok();
    }

    /** Marks the user as leaving and ends its logins; its next login answers UNREGISTERED. */
    private synchronized JSONObject unregister(StandInServer.Request request) throws Exception {
        Session session = session(request);
        if (session == null || !session.user.equals(request.param("usersid"))) {
            return error(-101, "로그인이 필요합니다.");
        }
        users.get(session.user).leaving = true;
        sessions.values().removeIf(other -> other.user.equals(session.user));
        return ok();
    }

    /** "N" keeps the leaving user; "Y" ends it and gives its accounts a new user. */
    private synchronized JSONObject unregisterCancel(StandInServer.Request request) throws Exception {
        User user = users.get(request.param("usersid"));
        if (user == null || !user.leaving) {
            return error(-1, "탈퇴 신청한 계정이 아닙니다.");
        }
        if (!"Y".equals(request.param("unregister"))) {
            user.leaving = false;
            return ok();
        }
        users.remove(user.name);
        links.values().removeIf(name -> name.equals(user.name));
        linkKeys.keySet().retainAll(links.keySet());
        User fresh = newUser();
        for (Account account : accounts.values()) {
            if (account.user.equals(user.name)) {
                account.user = fresh.name;
            }
        }
        return ok().put("username", fresh.name);
    }

    /**
     * Links a social id to the logged-in user. An id linked to another user answers LINKED_ELSEWHERE
     * with that user's name and level unless overwrite says "Y" (the id moves to this user) or "N"
     * (this login's account moves to that user).
     */
    private synchronized JSONObject link(StandInServer.Request request) throws Exception {
        Session session = session(request);
        String social = request.param("social");
        String id = request.param("id");
        if (session == null) {
            return error(-101, "로그인이 필요합니다.");
        }
        if (social == null || id == null) {
            return error(-1, "연동할 계정 정보가 없습니다.");
        }
        String key = social + "/" + id;
        String owner = links.get(key);
        String overwrite = String.valueOf(request.param("overwrite"));
        if (session.user.equals(owner)) {
            return error(LINKED_ALREADY, "이미 연동된 계정입니다.").put("mb_link_key", linkKeys.get(key));
        }
        if (owner != null && overwrite.equals("N")) {
            accounts.get(session.account).user = owner;
            return ok().put("mb_link_key", linkKeys.get(key)).put("error", "연동된 계정으로 이동합니다.");
        }
        if (owner != null && !overwrite.equals("Y")) {
            User other = users.get(owner);
            return error(LINKED_ELSEWHERE, "이 계정은 이미 %s (Lv.%s) 캐릭터에 연동되어 있습니다.")
                    .put("name", other.name).put("level", other.level).put("mb_link_key", linkKeys.get(key));
        }
        for (Iterator<Map.Entry<String, String>> it = links.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> link = it.next();
            if (link.getValue().equals(session.user) && link.getKey().startsWith(social + "/")) {
                it.remove();
                linkKeys.remove(link.getKey());
            }
        }
        links.put(key, session.user);
        linkKeys.put(key, random(12));
        return ok().put("mb_link_key", linkKeys.get(key)).put("error", "계정이 연동되었습니다.");
    }

    /** A field the client sent URL-encoded, then Base64-encoded (HttpRequest.encodeUrlEncodeAndBase64). */
    public static String decoded(String field) {
        byte[] urlEncoded = Base64.getMimeDecoder().decode(field == null ? "" : field);
        return URLDecoder.decode(new String(urlEncoded, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("result", OK);
    }

    public static JSONObject error(int code, String text) throws Exception {
        return new JSONObject().put("result", code).put("error", text);
    }
}
