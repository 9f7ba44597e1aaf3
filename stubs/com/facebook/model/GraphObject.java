/*
 * Stand-in for the Facebook SDK 3.x graph object (com.facebook.model.GraphObject): a JSON object
 * from the Graph API.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
