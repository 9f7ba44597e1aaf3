/*
 * Stand-in for the game's API server (the host network/HttpClient.java posts to). It answers the
 * paths network/HttpRequest.java posts with JSON whose "result" is 1000 on success, computed from
 * what it receives and from what earlier calls stored; wrong input gets an error answer with an
 * "error" text. Only the paths and fields the plug-in reads are served.
 */
package com.solmelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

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
    /** The push registration ids the game's devices reported (/gcm_register), which pushes go to. */
    public final Set<String> pushIds = Collections.synchronizedSet(new LinkedHashSet<>());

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
        settings.put("menusHelp", menu(site + "help/", "faq", "qna"));
        settings.put("menusEvent", menu(site + "event/", "notice", "coupon"));
        settings.put("cafeKey", new JSONObject().put("id", "flyffcafe").put("clientId", "cafe-client-7")
                .put("clientSecret", "cafe-secret-7").put("cafeId", 28901).put("widget", "1"));
        routes.put("/init", this::init);
        routes.put("/event/log", request -> ok());
        routes.put("/coupon", this::coupon);
        routes.put("/deep/invite", this::deepInvite);
        routes.put("/cafe/log", this::cafeLog);
        settings.put("pushEnabled", true);
        routes.put("/gcm_register", this::gcmRegister);
        routes.put("/gcm_unregister", this::gcmUnregister);
        routes.put("/pushstate", this::pushState);
        routes.put("/register", this::register);
        routes.put("/login", this::login);
        routes.put("/logout", this::logout);
        routes.put("/unregister", this::unregister);
        routes.put("/unregister_cancel", this::unregisterCancel);
        routes.put("/link", this::link);
        settings.put("awsS3", new JSONObject().put("endpoint", "https://" + StandInServer.GAME_HOST + STORAGE).put("bucket", "flyff-share")
                .put("folder", "share/").put("accessKey", "FLYFF7SHAREUPLOAD").put("secretKey", "share-secret-7c41"));
        settings.put("socialLandingUrl", new JSONObject().put("android", site + "landing?os=android").put("message", "플라이프에서 함께 모험해요!"));
        settings.getJSONObject("cafeKey").put("sharemenuid", "5");
        routes.put("/upload", this::upload);
        routes.put("/post", this::post);
        settings.put("inappkey", Base64.getEncoder().encodeToString(new BigInteger(384, RANDOM).toByteArray()));
        servers.put(new JSONObject().put("id", 1).put("name", "Mars")).put(new JSONObject().put("id", 2).put("name", "Venus"));
        routes.put("/serverlist", this::serverList);
        routes.put("/servercheck", this::serverCheck);
        routes.put("/playerinfo", this::playerInfo);
        routes.put("/check", this::checkPurchase);
        routes.put("/purchase", this::purchase);
        routes.put("/verifypurchase", this::verifyPurchase);
        settings.put("linkingMessage", linkingMessage());
        settings.put("adjustAppToken", "f1yffadj2024");
        settings.put("adjustData", new JSONObject().put("debug", "1").put("application_start", "a5t4rt").put("login_complete", "l0g1nc")
                .put("level", new JSONObject().put("5", "lv5up0")).put("buy", new JSONObject().put("flyff.gem.100", "gem100")));
        settings.put("useAppsFlyer", "Y");
        settings.put("appsFlyerAppID", "FlyffAfDevKey7");
        settings.put("cashslide", "cs-flyff-launch");
        settings.put("cashslide_login", "cs-flyff-login");
        routes.put("/tracking/log", this::trackingLog);
        routes.put("/deep/link", this::deepLink);
        routes.put("/user/refresh_token", this::refreshToken);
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
        if (request.path.startsWith(STORAGE + "/")) {
            return storage(request);
        }
        if (request.path.startsWith("/image/")) {
            return image(request);
        }
        if (request.path.startsWith("/page/")) {
            received.add(request);
            return StandInServer.Reply.html(page(request));
        }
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

    // ---- web pages, coupons, invitations, cafe log ----

    /** Coupon codes issued and not yet used: code -> what it gives. */
    private final Map<String, String> coupons = new HashMap<>();
    private final Map<String, String> usedCoupons = new HashMap<>();
    /** Invitations sent: key -> phone number. */
    public final Map<String, String> invitations = Collections.synchronizedMap(new HashMap<>());

    /** A menu of /init (the tabbed menu dialog's JSON): one tab per page under base. */
    private static JSONObject menu(String base, String... pages) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < pages.length; i++) {
            list.put(new JSONObject().put("resourceId", "ilovemoa_menu").put("badge", i == 0).put("url", base + pages[i]));
        }
        return new JSONObject().put("defaultIndex", 0).put("defaultBackgroundColor", "#333333")
                .put("pressedBackgroundColor", "#F76215").put("defaultIconColor", "#AAAAAA")
                .put("pressedIconColor", "#FFFFFF").put("list", list);
    }

    /** A plain page whose buttons call the SDK's page bridge (HybridApp); its title is its path and view. */
    private static String page(StandInServer.Request request) {
        String name = request.path.substring("/page/".length());
        String view = request.param("view") != null ? request.param("view") : request.param("type");
        String title = view == null ? name : name + " (" + view + ")";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
                + "function onClose(){HybridApp.closeWindow();}"
                + "function onIgnore(){document.getElementById('note').innerHTML='hidden for today';}"
                + "function receivePath(p){document.getElementById('note').innerHTML=p;}"
                + "</script></head><body><h1>" + title + "</h1><p id=\"note\"></p>"
                + "<p><input id=\"code\"><button onclick=\"HybridApp.OpenCoupon(document.getElementById('code').value)\">coupon</button></p>"
                + "<p><button onclick=\"HybridApp.OpenHelp('0')\">help</button>"
                + "<button onclick=\"HybridApp.OpenEvent('0')\">event</button>"
                + "<button onclick=\"HybridApp.OpenInvite('Play Flyff with me','https://" + StandInServer.GAME_HOST + "/page/invite','','')\">invite</button>"
                + "<button onclick=\"HybridApp.OpenCafe('1')\">cafe</button>"
                + "<button onclick=\"HybridApp.closeWindow()\">close</button></p></body></html>";
    }

    /** Issues a coupon code that gives reward once, and answers the code. */
    public synchronized String issueCoupon(String reward) {
        String code = String.format("FLY%05d", coupons.size() + usedCoupons.size() + 1);
        coupons.put(code, reward);
        return code;
    }

    private synchronized JSONObject coupon(StandInServer.Request request) throws Exception {
        String code = String.valueOf(request.param("number")).trim().toUpperCase();
        if (usedCoupons.containsKey(code)) {
            return error(-1102, "이미 사용한 쿠폰입니다.");
        }
        String reward = coupons.remove(code);
        if (reward == null) {
            return error(-1101, "없는 쿠폰 번호입니다.");
        }
        usedCoupons.put(code, request.param("serverid"));
        return ok().put("error", reward + " 쿠폰 보상을 우편함으로 보냈습니다.");
    }

    /** {"to":[{"id":phone}, ...]} -> an invitation text with {{k}} and a key per number. */
    private JSONObject deepInvite(StandInServer.Request request) throws Exception {
        JSONArray to = new JSONObject(String.valueOf(request.param("to"))).optJSONArray("to");
        JSONArray answer = new JSONArray();
        for (int i = 0; to != null && i < to.length(); i++) {
            String phone = to.getJSONObject(i).optString("id").replaceAll("[^0-9+]", "");
            if (!phone.isEmpty()) {
                String key = Integer.toString(Math.abs((phone + invitations.size()).hashCode()), 36);
                invitations.put(key, phone);
                answer.put(new JSONObject().put("k", key).put("u", phone));
            }
        }
        if (answer.length() == 0) {
            return error(-1201, "초대할 번호가 없습니다.");
        }
        return ok().put("message", "플라이프에 초대합니다: https://" + StandInServer.GAME_HOST + "/page/invite?k={{k}}").put("to", answer);
    }

    private JSONObject cafeLog(StandInServer.Request request) throws Exception {
        String action = String.valueOf(request.param("action"));
        if (!action.matches("[1-4]")) {
            return error(-1301, "unknown cafe action " + action);
        }
        return ok();
    }

    private JSONObject gcmRegister(StandInServer.Request request) throws Exception {
        String regId = cp1252Base64(request.param("regid"));
        if (regId.isEmpty()) {
            return error(-1, "regid is missing");
        }
        pushIds.add(regId);
        return ok();
    }

    private JSONObject gcmUnregister(StandInServer.Request request) throws Exception {
        if (!pushIds.remove(cp1252Base64(request.param("regid")))) {
            return error(-2, "regid is not registered");
        }
        return ok();
    }

    /** Turns the push setting on ("1") or off ("0"); /init reports it from then on. */
    private JSONObject pushState(StandInServer.Request request) throws Exception {
        String enable = request.param("enable");
        if (!"1".equals(enable) && !"0".equals(enable)) {
            return error(-1, "enable must be 1 or 0");
        }
        settings.put("pushEnabled", "1".equals(enable));
        return ok().put("pushEnabled", "1".equals(enable));
    }

    /** An image for a push, e.g. /image/banner.png?w=40&h=24&color=3366ff: a PNG of that size and colour. */
    private static StandInServer.Reply image(StandInServer.Request request) throws Exception {
        if (request.param("w") == null || request.param("h") == null) {
            return StandInServer.Reply.status(404, "no such image " + request.path);
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(request.param("w")), Integer.parseInt(request.param("h")), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(request.params.getOrDefault("color", "808080"), 16)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    /** A field the client sent as Base64 of its CP1252 bytes (HttpRequest.doGCMRegister). */
    private static String cp1252Base64(String field) {
        return new String(Base64.getMimeDecoder().decode(field == null ? "" : field), Charset.forName("windows-1252"));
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

    // ---- servers, player info and purchases ----

    /** The game's servers ({"id", "name"}); a test may add to them before the SDK asks. */
    public final JSONArray servers = new JSONArray();
    /** The player info /playerinfo took, by "serverid/playerid". */
    public final Map<String, JSONObject> players = Collections.synchronizedMap(new HashMap<>());
    /** The receipts /verifypurchase found signed by the store, oldest first. */
    public final List<String> verifiedReceipts = Collections.synchronizedList(new ArrayList<>());

    /** An order /check registered: whose it is and for which product; paid once /purchase took its receipt. */
    private static final class Order {
        final String user;
        final String product;
        boolean paid;

        Order(String user, String product) {
            this.user = user;
            this.product = product;
        }
    }

    private final Map<String, Order> orders = new HashMap<>();

    /** "asc" or "desc" by id, or "" as kept. */
    private JSONObject serverList(StandInServer.Request request) throws Exception {
        String sort = request.params.getOrDefault("sort", "");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < servers.length(); i++) {
            list.add(servers.getJSONObject(i));
        }
        if (sort.equals("asc") || sort.equals("desc")) {
            list.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")) * (sort.equals("asc") ? 1 : -1));
        } else if (!sort.isEmpty()) {
            return error(-1, "sort must be asc or desc");
        }
        return ok().put("serverlist", new JSONArray(list));
    }

    private JSONObject server(String id) {
        for (int i = 0; i < servers.length(); i++) {
            if (String.valueOf(servers.optJSONObject(i).optInt("id")).equals(id)) {
                return servers.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject serverCheck(StandInServer.Request request) throws Exception {
        String id = request.param("server_id");
        return server(id) == null ? error(-1501, "없는 서버입니다: " + id) : ok();
    }

    /** Keeps a character's info (Base64 of its UTF-8 JSON); its level becomes the logged-in user's. */
    private synchronized JSONObject playerInfo(StandInServer.Request request) throws Exception {
        JSONObject info;
        try {
            info = new JSONObject(new String(Base64.getMimeDecoder().decode(String.valueOf(request.param("playerinfo"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return error(-1601, "플레이어 정보를 읽을 수 없습니다.");
        }
        for (String key : new String[]{"playerid", "name", "serverid", "level", "exp", "vip", "gold"}) {
            if (info.optString(key).isEmpty()) {
                return error(-1602, "'" + key + "' 값이 없습니다.");
            }
        }
        if (server(info.getString("serverid")) == null) {
            return error(-1501, "없는 서버입니다: " + info.getString("serverid"));
        }
        Session session = session(request);
        if (session != null && users.containsKey(session.user) && info.getString("level").matches("[0-9]{1,9}")) {
            users.get(session.user).level = Integer.parseInt(info.getString("level"));
        }
        players.put(info.getString("serverid") + "/" + info.getString("playerid"), info);
        return ok();
    }

    /** The user a request comes from: the logged-in user, or "" with the game's own token. */
    private String user(StandInServer.Request request) {
        Session session = session(request);
        return session == null ? "" : session.user;
    }

    /** The store product ids /init hands out. */
    private Set<String> products() {
        Set<String> products = new LinkedHashSet<>();
        JSONArray list = settings.optJSONArray("productLists");
        for (int i = 0; list != null && i < list.length(); i++) {
            products.add(list.optString(i));
        }
        JSONObject keyed = settings.optJSONObject("inappProducts");
        for (Iterator<String> it = keyed == null ? Collections.emptyIterator() : keyed.keys(); it.hasNext(); ) {
            products.add(keyed.optJSONObject(it.next()).optString("pd_id"));
        }
        return products;
    }

    /** Registers an order id for the user and a product, once. */
    private synchronized JSONObject checkPurchase(StandInServer.Request request) throws Exception {
        String product = request.params.getOrDefault("productid", "");
        String orderId = request.params.getOrDefault("orderid", "");
        if (product.isEmpty() || orderId.isEmpty()) {
            return error(-1400, "주문 정보가 없습니다.");
        }
        if (!products().contains(product)) {
            return error(-1401, "없는 상품입니다: " + product);
        }
        if (orders.containsKey(orderId)) {
            return error(-1402, "이미 사용한 주문 번호입니다.");
        }
        orders.put(orderId, new Order(user(request), product));
        return ok().put("orderid", orderId);
    }

    /**
     * Takes a store receipt for an order /check registered: the same user, the receipt's product
     * and developer payload (the order id) those of the order, and the store's signature right.
     */
    private synchronized JSONObject purchase(StandInServer.Request request) throws Exception {
        String orderId = cp1252Base64(request.param("order_id"));
        String receipt = cp1252Base64(request.param("receipt"));
        Order order = orders.get(orderId);
        if (order == null || !order.user.equals(user(request))) {
            return error(-1403, "확인되지 않은 주문입니다.");
        }
        if (order.paid) {
            return error(-1404, "이미 처리된 주문입니다.");
        }
        JSONObject data;
        try {
            data = new JSONObject(receipt);
        } catch (Exception e) {
            return error(-1405, "영수증을 읽을 수 없습니다.");
        }
        if (!order.product.equals(data.optString("productId")) || !order.product.equals(request.param("productid"))
                || !orderId.equals(data.optString("developerPayload"))) {
            return error(-1405, "영수증이 주문과 맞지 않습니다.");
        }
        if (!cp1252Base64(request.param("signature")).equals(storeSignature(receipt))) {
            return error(-1406, "영수증 서명이 맞지 않습니다.");
        }
        String to = request.params.getOrDefault("username", "");
        if (!to.isEmpty() && !users.containsKey(to)) {
            return error(-1407, "선물 받을 사용자가 없습니다: " + to);
        }
        order.paid = true;
        return ok().put("orderid", orderId).put("productid", order.product);
    }

    private synchronized JSONObject verifyPurchase(StandInServer.Request request) throws Exception {
        String data = cp1252Base64(request.param("signeddata"));
        if (data.isEmpty() || !cp1252Base64(request.param("signature")).equals(storeSignature(data))) {
            return error(-1406, "영수증 서명이 맞지 않습니다.");
        }
        verifiedReceipts.add(data);
        return ok();
    }

    /** The store's signature of purchase data, made with the app's billing key /init hands out. */
    private String storeSignature(String data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((settings.getString("inappkey") + "\n" + data).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    /** The texts of the linking screen, by the keys it reads (/init's linkingMessage). */
    private static JSONObject linkingMessage() throws Exception {
        return new JSONObject()
                .put("linking_message_not_link", "계정을 연동하면 기기를 바꿔도 이어서 플레이할 수 있습니다.")
                .put("linking_message_guide_link", "계정이 연동되어 있습니다. 다시 누르면 연동을 해제합니다.")
                .put("linking_message_account_cancel", "게스트로 플레이합니다. 연동은 나중에 설정에서 할 수 있습니다.")
                .put("linking_message_open", "그 계정으로 이동")
                .put("linking_message_overwrite", "이 캐릭터에 연동")
                .put("linking_message_ok", "확인")
                .put("linking_message_open_account", "연동된 계정으로 이동하면 지금 캐릭터로는 돌아올 수 없습니다. 이동할까요?")
                .put("linking_message_overwrite_account", "연동을 이 캐릭터로 옮길까요?")
                .put("linking_message_connected", "연동됨")
                .put("linking_message_cancel", "취소");
    }

    // ---- sharing: the image storage, /upload and /post ----

    /** The image storage's path; its objects are at STORAGE + bucket + "/" + key. */
    private static final String STORAGE = "/s3";
    /** The objects stored: "bucket/key" -> the bytes uploaded (and their type). */
    public final Map<String, byte[]> stored = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> storedTypes = Collections.synchronizedMap(new HashMap<>());
    /** The posting rewards granted: "user/post type" -> the server id of the post. */
    public final Map<String, String> postRewards = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * The storage awsS3 of /init describes: a PUT signed with its keys as S3's REST API signs one
     * (Content-MD5, Content-Type, Date, "/bucket/key", HMAC-SHA1) stores the bytes and answers their
     * url; a GET of that url serves them.
     */
    private StandInServer.Reply storage(StandInServer.Request request) throws Exception {
        String object = request.path.substring(STORAGE.length() + 1);
        if (request.method.equals("GET")) {
            byte[] bytes = stored.get(object);
            return bytes == null ? StandInServer.Reply.status(404, "NoSuchKey " + object) : new StandInServer.Reply(200, storedTypes.get(object), bytes);
        }
        JSONObject s3 = settings.getJSONObject("awsS3");
        if (!request.method.equals("PUT") || !object.startsWith(s3.getString("bucket") + "/")) {
            return StandInServer.Reply.status(404, "NoSuchBucket " + object);
        }
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(request.body));
        if (!md5.equals(request.header("Content-MD5"))) {
            return StandInServer.Reply.status(400, "BadDigest");
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s3.getString("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signed = "PUT\n" + md5 + "\n" + request.header("Content-Type") + "\n" + request.header("Date") + "\n/" + object;
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        if (!("AWS " + s3.getString("accessKey") + ":" + signature).equals(request.header("Authorization"))) {
            return StandInServer.Reply.status(403, "SignatureDoesNotMatch");
        }
        stored.put(object, request.body);
        storedTypes.put(object, request.header("Content-Type"));
        return StandInServer.Reply.json(new JSONObject().put("url", s3.getString("endpoint") + "/" + object));
    }

    /** An uploaded image checked before it is shared: the uri must name an object the storage holds. */
    private JSONObject upload(StandInServer.Request request) throws Exception {
        String base = settings.getJSONObject("awsS3").getString("endpoint") + "/";
        String uri = String.valueOf(request.param("uri"));
        if (String.valueOf(request.param("ty")).isEmpty() || !uri.startsWith(base) || !stored.containsKey(uri.substring(base.length()))) {
            return error(-1401, "업로드한 이미지를 찾을 수 없습니다.");
        }
        return ok().put("uri", uri);
    }

    /** The reward of a post, once per post type and user. */
    private synchronized JSONObject post(StandInServer.Request request) throws Exception {
        Session session = session(request);
        String type = request.param("post_type");
        if (session == null) {
            return error(-101, "로그인이 필요합니다.");
        }
        if (type == null || type.isEmpty() || postRewards.containsKey(session.user + "/" + type)) {
            return error(-1501, "이미 보상을 받은 포스팅입니다.");
        }
        postRewards.put(session.user + "/" + type, String.valueOf(request.param("serverid")));
        return ok().put("error", "포스팅 보상을 우편함으로 보냈습니다.");
    }

    // ---- trackers: attribution logs, install referrals, realtime tokens ----

    /** The attributions the tracking services reported, by channel ("adjust", "appsflyer", "adbrix"), oldest first. */
    public final Map<String, List<Map<String, String>>> trackingLogs = Collections.synchronizedMap(new HashMap<>());
    /** The install referrals /deep/link took, each once. */
    public final Set<String> referrals = Collections.synchronizedSet(new LinkedHashSet<>());
    /** The key the realtime tokens are signed with. */
    private final byte[] realtimeKey = random(32).getBytes(StandardCharsets.US_ASCII);

    /** Keeps what a channel reported; adjust must name its tracker, appsflyer its conversion, adbrix its key. */
    private JSONObject trackingLog(StandInServer.Request request) throws Exception {
        String channel = request.params.getOrDefault("channel", "");
        String needed = Map.of("adjust", "trackertoken", "appsflyer", "conversion", "adbrix", "ck").get(channel);
        if (needed == null) {
            return error(-1801, "unknown channel " + channel);
        }
        if (request.params.getOrDefault(needed, "").isEmpty()) {
            return error(-1802, "'" + needed + "' 값이 없습니다.");
        }
        Map<String, String> log = new HashMap<>(request.params);
        log.remove("channel");
        trackingLogs.computeIfAbsent(channel, key -> Collections.synchronizedList(new ArrayList<>())).add(log);
        return ok();
    }

    /** Takes an install referral once. */
    private JSONObject deepLink(StandInServer.Request request) throws Exception {
        String referral = request.params.getOrDefault("tk", "");
        if (referral.isEmpty()) {
            return error(-1701, "추천 정보가 없습니다.");
        }
        if (!referrals.add(referral)) {
            return error(-1702, "이미 받은 추천 정보입니다.");
        }
        return ok();
    }

    /** A Firebase custom token (a JWT for an hour, HS256) for the logged-in user, its uid the user's name. */
    private JSONObject refreshToken(StandInServer.Request request) throws Exception {
        Session session = session(request);
        if (session == null) {
            return error(-101, "로그인이 필요합니다.");
        }
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String account = "firebase-adminsdk@flyff-standin.iam.gserviceaccount.com";
        String header = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = base64.encodeToString(new JSONObject().put("iss", account).put("sub", account)
                .put("aud", "https://identitytoolkit.googleapis.com/google.identity.identitytoolkit.v1.IdentityToolkit")
                .put("iat", now).put("exp", now + 3600).put("uid", session.user).toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(realtimeKey, "HmacSHA256"));
        String signature = base64.encodeToString(mac.doFinal((header + "." + claims).getBytes(StandardCharsets.US_ASCII)));
        return ok().put("jwt_token", header + "." + claims + "." + signature);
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
