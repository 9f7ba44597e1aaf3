/*
 * Stand-in for the Facebook SDK 3.x graph user (com.facebook.model.GraphUser).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return (String) getProperty("id");
    }
}
