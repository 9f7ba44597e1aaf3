/*
 * A Volley network layer that can answer an ApiRequest from a bundled raw resource instead of the
 * network. When the request is marked mockable and a raw resource named after its URL path exists,
 * that resource's bytes are returned as the response. Every other case, including any exception
 * during the lookup, falls through to BasicNetwork.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

class MockableNetwork extends BasicNetwork {
    private final Context context;

    public MockableNetwork(HttpStack httpStack, Context context) {
        super(httpStack);
        this.context = context;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        if (request instanceof ApiRequest) {
            boolean isMockable = ((ApiRequest) request).isMockable();

            if (isMockable) {
                try {
                    URI uri = new URI(request.getUrl());
                    // drop the leading "/" and map the path to a raw resource name
                    String path = uri.getPath().substring(1).replace("/", "_").replace(".", "_");
                    // The lookup uses a fixed package name rather than the context's own. An id of
                    // 0 means no match, and the real request proceeds.
                    int id = context.getResources().getIdentifier(path, "raw", "com.nhn.android.band");

                    if (id != 0) {
                        try (InputStream in = context.getResources().openRawResource(id)) {
                            return new NetworkResponse(convert(in));
                        }
                    }
                } catch (Exception e) {
                    new VolleyError(e);
                }
            }
        }
        return super.performRequest(request);
    }

    /**
     * Reads the whole stream into memory in 8192-byte chunks.
     */
    private byte[] convert(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[8192];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();
        return buffer.toByteArray();
    }
}
