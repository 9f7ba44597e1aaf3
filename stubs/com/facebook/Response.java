/*
 * Stand-in for the Facebook SDK 3.x Graph response (com.facebook.Response): a graph object or an
 * error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + graphObject + ", error: " + error + "}";
    }
}
