/*
 * Returns a Volley response body as it came, decoded with the charset its headers name.
 */
package com.peldatia.band.annotations.api.parser.network;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;

public class PlainNetworkParser implements NetworkParser {

    @Override
    public String parse(NetworkResponse response) throws IOException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }
}
