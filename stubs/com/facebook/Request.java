/*
 * Stand-in for the Facebook SDK 3.x Graph request (com.facebook.Request). It answers from the
 * session's stand-in account: "me" gives the signed-in user with only the fields asked for, and the
 * friend lists are empty, since the stand-in account has no friends; a closed session gets the Graph
 * API's error. Answers reach the callback later on the main thread.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The HTTP method is ignored in this stub, whereas the SDK sends the request with it.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject me = response.getGraphObject();
                callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = new ArrayList<GraphUser>();
                if (response.getGraphObject() != null) {
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new GraphUser(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Each request runs on its own here, whereas the SDK sends them to the Graph API as one batch
     * call.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public final void executeAsync() {
        // The request itself also runs on the main thread here, while the SDK does its network
        // work in a background task and only calls back afterwards.
        Session.post(new Runnable() {
            @Override
            public void run() {
                Response response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(2500, "An active access token must be used to query information about the current user."));
        }
        try {
            if (graphPath.equals("me")) {
                JSONObject me = session.me();
                String fields = parameters.getString("fields");
                if (fields != null) {
                    JSONObject asked = new JSONObject();
                    for (String field : Arrays.asList(fields.split(","))) {
                        if (me.has(field.trim())) {
                            asked.put(field.trim(), me.get(field.trim()));
                        }
                    }
                    me = asked;
                }
                return new Response(new GraphObject(me), null);
            }
            if (graphPath.equals("me/friends") || graphPath.equals("me/invitable_friends")) {
                return new Response(new GraphObject(new JSONObject().put("data", new JSONArray())), null);
            }
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(1, e.toString()));
        }
        return new Response(null, new FacebookRequestError(803, "(#803) Some of the aliases you requested do not exist: " + graphPath));
    }
}
