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
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class GameApiStandIn implements StandInServer.Host {

    public static final int OK = 1000;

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
        if (!gameToken.equals(request.header("Token")) && !request.path.startsWith("/page/")) {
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
