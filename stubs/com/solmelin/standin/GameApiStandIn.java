/*
 * Stand-in for the game's API server (the host network/HttpClient.java posts to). It answers the
 * paths network/HttpRequest.java posts with JSON whose "result" is 1000 on success, computed from
 * what it receives and from what earlier calls stored; wrong input gets an error answer with an
 * "error" text. Only the paths and fields the plug-in reads are served.
 */
package com.solmelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
