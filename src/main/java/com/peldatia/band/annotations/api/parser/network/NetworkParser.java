/*
 * Turns a Volley network response into text, as PlainNetworkParser does.
 */
package com.peldatia.band.annotations.api.parser.network;

import com.android.volley.NetworkResponse;

import java.io.IOException;

public interface NetworkParser {
    String parse(NetworkResponse response) throws IOException;
}
