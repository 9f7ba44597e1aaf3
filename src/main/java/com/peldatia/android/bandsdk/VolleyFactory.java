/*
 * Builds the started Volley queue ApiRunner keeps: no response cache (every answer depends on
 * the token sent), and MockableNetwork over Volley's HurlStack as the network.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

class VolleyFactory {
    static RequestQueue newRequestQueue(Context context) {
        RequestQueue requestQueue = new RequestQueue(new NoCache(), new MockableNetwork(new HurlStack(), context.getApplicationContext()));
        requestQueue.start();
        return requestQueue;
    }
}
