/*
 * Maps content-encoding names to shared parser instances, seeded with "gzip" and "plain" when the
 * class loads and extendable through addParser. A null encoding is looked up as "plain".
 */
package com.peldatia.band.annotations.api.parser.network;

import java.util.HashMap;

/**
 * Holds a static map of network parsers keyed by content encoding.
 */
public class NetworkParserFactory {
    private static HashMap<String, NetworkParser> parserMap;

    static {
        parserMap = new HashMap<String, NetworkParser>();
        parserMap.put("gzip", new GzipNetworkParser());
        parserMap.put("plain", new PlainNetworkParser());
    }

    /**
     * @param contentEncoding
     * @return The parser of input contentEncoding.
     */
    public static NetworkParser getNetworkParser(String contentEncoding) {
        // set missing header
        contentEncoding = contentEncoding == null ? "plain" : contentEncoding;
        // An encoding with no registered parser returns null; for example "deflate" gives null
        // until someone registers it.
        return parserMap.get(contentEncoding);
    }

    /**
     * Registers a parser for an additional content encoding.
     * @param contentEncoding
     * @param customNetworkParser
     */
    public static void addParser(String contentEncoding, NetworkParser customNetworkParser) {
        // Overwrites any existing entry, so registering "gzip" replaces the built-in gzip parser
        // for every later lookup.
        parserMap.put(contentEncoding, customNetworkParser);
    }
}
