/*
 * Stand-in for the band's API server: its game host and its auth host (the REAL hosts of
 * bandsdk/HostAddress.java), at the paths the apis.*Apis_ classes name. It keeps the game's client
 * registration, users and their friends, the codes and tokens it hands out, bands with their
 * members and posts, invitations and each user's daily quota, and computes every answer from them.
 * The auth host serves the sign-in page (its form sends the browser to /auth/callback with a code
 * or an error) and issues, refreshes and acknowledges tokens: a token itself, or
 * {"error_code", "message"}. The game host wants a live bearer token (else HTTP 401) and answers
 * {"result_code": 1, "result_data": ...}; its errors carry the codes of constant/ApiSpecificError.
 */
package com.solmelin.standin;

import com.peldatia.android.bandsdk.constant.ApiSpecificError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.peldatia.android.bandsdk.constant.ApiSpecificError.*;

public class BandApiStandIn implements StandInServer.Host {

    public static final String GAME_HOST = "gapi.band.us";
    public static final String AUTH_HOST = "auth.band.us";
    /** The game's registration with the band. */
    public static final String CLIENT_ID = "flyff-band";
    public static final String CLIENT_SECRET = "flyff-band-secret";
    /** A token's lifetime in seconds. */
    public static final int EXPIRES_IN = 3600;
    /** What each user may do a day. */
    private static final Map<String, Integer> QUOTA_TOTALS = Map.of("message", 10, "invite", 3, "post", 2);
    private static final int MAX_NAME_LENGTH = 30;
    private static final int MAX_LED_BANDS = 3;

    static class User {
        final String key;
        final String name;
        final Set<String> friends = new HashSet<>();
        final Map<String, Integer> used = new HashMap<>();

        User(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    static class Token {
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        final long issuedAt = System.currentTimeMillis();
        final User user;
        /** The token this one replaced; it stays usable until the client acknowledges this one. */
        Token previous;
        boolean revoked;

        Token(User user) {
            this.user = user;
        }

        boolean live() {
            return !revoked && System.currentTimeMillis() < issuedAt + EXPIRES_IN * 1000L;
        }
    }

    static class Band {
        final String key;
        final String name;
        final boolean guild;
        final String leader;
        /** Member key to the name and profile image the member joined with. */
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, byte[]> images = new HashMap<>();
        final Map<String, String> posts = new LinkedHashMap<>();

        Band(String key, String name, boolean guild, User leader) {
            this.key = key;
            this.name = name;
            this.guild = guild;
            this.leader = leader.key;
            members.put(leader.key, leader.name);
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Band> bands = new LinkedHashMap<>();
    private final Set<String> invitations = new HashSet<>();
    private int nextKey = 1;

    /** Serves the band's two hosts on the given server. */
    public static void serve(StandInServer server) {
        BandApiStandIn band = new BandApiStandIn();
        server.register(GAME_HOST, band);
        server.register(AUTH_HOST, band);
    }

    private BandApiStandIn() {
        User alice = user("alice");
        User bob = user("bob");
        User carol = user("carol");
        user("dave");
        befriend(alice, bob);
        befriend(alice, carol);
        Band guild = band("Flyff Guild", true, bob);
        guild.members.put(alice.key, alice.name);
        band("Bob's Family", false, bob);
    }

    private User user(String name) {
        User user = new User("u" + nextKey++, name);
        users.put(user.key, user);
        return user;
    }

    private static void befriend(User one, User other) {
        one.friends.add(other.key);
        other.friends.add(one.key);
    }

    private Band band(String name, boolean guild, User leader) {
        Band band = new Band("b" + nextKey++, name, guild, leader);
        bands.put(band.key, band);
        return band;
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.host.equals(AUTH_HOST)) {
            return auth(request);
        }
        String authorization = request.header("Authorization");
        Token token = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (token == null || !token.live()) {
            return StandInServer.Reply.status(401, "no live access token");
        }
        JSONObject answer = game(request, token.user);
        return answer == null ? StandInServer.Reply.status(404, "no such path " + request.path) : StandInServer.Reply.json(answer);
    }

    // ---- auth host ----

    private StandInServer.Reply auth(StandInServer.Request request) throws Exception {
        switch (request.path) {
            case "/auth/authorize":
                return authorize(request);
            case "/auth/token":
            case "/auth/token/refresh":
                if (!CLIENT_ID.equals(request.param("client_id")) || !CLIENT_SECRET.equals(request.param("client_secret"))) {
                    return StandInServer.Reply.status(401, "unknown client");
                }
                String grant = request.path.endsWith("refresh") ? request.param("refresh_token") : request.param("code");
                if (grant == null || request.param("client_grant_time") == null) {
                    return StandInServer.Reply.json(authError(INVALID_PARAMETER, "code or refresh_token, and client_grant_time are needed"));
                }
                return request.path.endsWith("refresh") ? refresh(grant) : issue(grant);
            case "/auth/token/ack":
                Token acknowledged = byRefresh(request.param("refresh_token"));
                if (acknowledged == null) {
                    return StandInServer.Reply.json(authError(INVALID_PARAMETER, "no such refresh token"));
                }
                if (acknowledged.previous != null) {
                    acknowledged.previous.revoked = true;
                }
                return StandInServer.Reply.json(new JSONObject());
            default:
                return StandInServer.Reply.status(404, "no such path " + request.path);
        }
    }

    /** GET: the sign-in form; POST: signs the named user in and sends the browser to the callback. */
    private StandInServer.Reply authorize(StandInServer.Request request) {
        if (!CLIENT_ID.equals(request.param("client_id")) || request.param("key_hash") == null || request.param("key_hash").isBlank()) {
            return StandInServer.Reply.status(400, "unknown client or no key hash");
        }
        if (request.method.equals("GET")) {
            return StandInServer.Reply.html("<html><body><form method=\"post\">Band user <input name=\"user\">"
                    + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
        }
        String callback = "https://" + AUTH_HOST + "/auth/callback?";
        User user = users.values().stream().filter(u -> u.name.equals(request.param("user"))).findFirst().orElse(null);
        if (user == null) {
            callback += "error=access_denied&amp;error_description=" + URLEncoder.encode("no such user " + request.param("user"), StandardCharsets.UTF_8);
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, user);
            callback += "code=" + code;
        }
        return StandInServer.Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + callback + "\"></head></html>");
    }

    private StandInServer.Reply issue(String code) throws Exception {
        User user = codes.remove(code);
        return user == null ? StandInServer.Reply.status(401, "no such code") : tokenReply(new Token(user));
    }

    private StandInServer.Reply refresh(String refreshToken) throws Exception {
        Token old = byRefresh(refreshToken);
        if (old == null || old.revoked) {
            return StandInServer.Reply.status(401, "no such refresh token");
        }
        Token renewed = new Token(old.user);
        renewed.previous = old;
        return tokenReply(renewed);
    }

    private StandInServer.Reply tokenReply(Token token) throws Exception {
        tokens.put(token.access, token);
        return StandInServer.Reply.json(new JSONObject().put("access_token", token.access).put("refresh_token", token.refresh)
                .put("token_type", "bearer").put("expires_in", EXPIRES_IN).put("user_key", token.user.key));
    }

    private Token byRefresh(String refreshToken) {
        return tokens.values().stream().filter(t -> t.refresh.equals(refreshToken)).findFirst().orElse(null);
    }

    private static JSONObject authError(ApiSpecificError error, String message) throws Exception {
        return new JSONObject().put("error_code", error.getErrorCode()).put("message", message);
    }

    // ---- game host ----

    /** The answer to a game host path, or null for an unknown path. */
    private JSONObject game(StandInServer.Request request, User me) throws Exception {
        switch (request.path) {
            case "/game/token":
                return ok(new JSONObject());
            case "/game/profile":
                return ok(profile(me));
            case "/game/disconnect":
                tokens.values().stream().filter(t -> t.user == me).forEach(t -> t.revoked = true);
                return ok(new JSONObject());
            case "/game/quotas":
                JSONObject quota = new JSONObject();
                long expiredIn = LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay(), ChronoUnit.SECONDS);
                for (Map.Entry<String, Integer> total : QUOTA_TOTALS.entrySet()) {
                    quota.put(total.getKey(), new JSONObject().put("total", total.getValue())
                            .put("remaining", total.getValue() - me.used.getOrDefault(total.getKey(), 0)).put("expired_in", expiredIn));
                }
                return ok(new JSONObject().put("quota", quota));
            case "/game/bands":
                JSONArray mine = new JSONArray();
                for (Band band : bands.values()) {
                    if (band.members.containsKey(me.key)) {
                        mine.put(new JSONObject().put("band_key", band.key).put("name", band.name));
                    }
                }
                return ok(new JSONObject().put("bands", mine));
            case "/game/friends":
                JSONArray friends = new JSONArray();
                for (User user : users.values()) {
                    if (me.friends.contains(user.key)) {
                        friends.put(profile(user));
                    }
                }
                return ok(new JSONObject().put("friends", friends));
            case "/game/guild_bands":
                return create(me, text(request, "name"));
            default:
                return inBand(request, me);
        }
    }

    /** The paths about one band, named by band_key. */
    private JSONObject inBand(StandInServer.Request request, User me) throws Exception {
        Band band = bands.get(text(request, "band_key"));
        if (band == null) {
            return error(INVALID_BAND, "no such band " + text(request, "band_key"));
        }
        boolean member = band.members.containsKey(me.key);
        switch (request.path) {
            case "/game/members":
                if (!member) {
                    return error(NOT_JOINED_BAND, "not a member of " + band.name);
                }
                JSONArray members = new JSONArray();
                for (Map.Entry<String, String> each : band.members.entrySet()) {
                    if (!each.getKey().equals(me.key) || !"true".equals(request.param("exclude_myself"))) {
                        members.put(new JSONObject().put("user_key", each.getKey()).put("name", each.getValue()));
                    }
                }
                return ok(new JSONObject().put("members", members));
            case "/game/guild_bands/join":
                if (!band.guild) {
                    return error(NOT_GUILD_BAND, band.name + " is not a guild band");
                }
                if (member) {
                    return error(ALREADY_JOINED_BAND, "already a member of " + band.name);
                }
                byte[] image = request.files.get("image_file");
                if (image != null && image.length == 0) {
                    return error(INVALID_IMAGE_URL, "the profile image is empty");
                }
                String name = text(request, "name");
                band.members.put(me.key, name == null || name.isEmpty() ? me.name : name);
                band.images.put(me.key, image);
                return ok(new JSONObject());
            case "/game/guild_bands/leave":
                if (!member) {
                    return error(NOT_JOINED_BAND, "not a member of " + band.name);
                }
                if (band.leader.equals(me.key)) {
                    return error(BAND_LEADER_CANNOT_LEAVE, "the leader cannot leave " + band.name);
                }
                band.members.remove(me.key);
                band.images.remove(me.key);
                return ok(new JSONObject());
            case "/game/posts":
                if (!member) {
                    return error(NOT_JOINED_BAND, "not a member of " + band.name);
                }
                String body = text(request, "post_body");
                if (body == null || body.isBlank()) {
                    return error(INVALID_MESSAGE, "the post has no text");
                }
                JSONObject noPost = spend(me, "post");
                if (noPost != null) {
                    return noPost;
                }
                band.posts.put("p" + nextKey++, body);
                return ok(new JSONObject());
            case "/game/chat/invite":
                User receiver = users.get(text(request, "receiver_key"));
                if (receiver == null) {
                    return error(UNREGISTERED_USER, "no such user " + text(request, "receiver_key"));
                }
                if (receiver == me) {
                    return error(MESSAGE_SENT_TO_SELF, "an invitation to oneself");
                }
                if (!me.friends.contains(receiver.key)) {
                    return error(NOT_FRIEND, receiver.name + " is not a friend");
                }
                if (!member) {
                    return error(NOT_JOINED_BAND, "not a member of " + band.name);
                }
                if (invitations.contains(me.key + "/" + receiver.key + "/" + band.key)) {
                    return error(COOL_TIME_EXCEEDED, receiver.name + " was invited to " + band.name + " already");
                }
                JSONObject noInvite = spend(me, "invite");
                if (noInvite != null) {
                    return noInvite;
                }
                invitations.add(me.key + "/" + receiver.key + "/" + band.key);
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    private JSONObject create(User me, String name) throws Exception {
        if (name == null || name.isBlank()) {
            return error(INVALID_PARAMETER, "a band needs a name");
        }
        if (name.length() > MAX_NAME_LENGTH) {
            return error(TEXT_PARAMETER_MAX_LENGTH_EXCEEDED, "a band name has at most " + MAX_NAME_LENGTH + " characters");
        }
        if (bands.values().stream().filter(b -> b.leader.equals(me.key)).count() >= MAX_LED_BANDS) {
            return error(BAND_MAX_COUNT_EXCEEDED, "a user leads at most " + MAX_LED_BANDS + " bands");
        }
        Band band = band(name, true, me);
        return ok(new JSONObject().put("band_key", band.key).put("name", band.name));
    }

    /** Takes one of the user's quota of a kind: null when there was one left, else the error. */
    private JSONObject spend(User me, String kind) throws Exception {
        int used = me.used.getOrDefault(kind, 0);
        if (used >= QUOTA_TOTALS.get(kind)) {
            return error(USER_QUOTA_EXCEEDED, "no " + kind + " left today");
        }
        me.used.put(kind, used + 1);
        return null;
    }

    /** A text field; a multipart body carries its text URL-encoded (MultipartRequest). */
    private static String text(StandInServer.Request request, String name) {
        String value = request.param(name);
        String type = request.header("Content-Type");
        return value != null && type != null && type.startsWith("multipart/") ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value;
    }

    private static JSONObject profile(User user) throws Exception {
        return new JSONObject().put("user_key", user.key).put("name", user.name);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result_code", 1).put("result_data", data);
    }

    private static JSONObject error(ApiSpecificError error, String message) throws Exception {
        return new JSONObject().put("result_code", error.getErrorCode()).put("result_data", new JSONObject().put("message", message));
    }
}
