/*
 * Holds paging query parameters as string pairs, read from a JSON object or a map, and appends
 * them to a URL as a query string.
 */
package com.peldatia.band.annotations.api;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Page extends ConcurrentHashMap<String, String> {
    private static final long serialVersionUID = 8699616543749757791L;

    /**
     * A shared empty page; addPageQuery returns the URL unchanged for it.
     */
    public static final Page FIRST_PAGE = new Page();

    private Page(){}

    public Page(HashMap pageHashMap) {
        super(pageHashMap);
    }

    public Page(JSONObject pageJson) {
        if (pageJson != null) {
            Iterator<String> itor = pageJson.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                put(key, pageJson.optString(key));
            }
        }
    }

    /**
     * This call changes the page: keys already present in the URL's query are removed first.
     * Example: url /v1/x?a=1 with {a:2,b:3} gives /v1/x?a=1&b=3 and leaves the page holding only
     * {b:3}.
     */
    public String addPageQuery(String url) {
        if (!((AbstractMap) this).keySet().isEmpty()) {
            removeDuplicatedFields(url);
            url = generateQueryString(url);
            // Cuts off the trailing & after the last pair, or the lone separator if every key was
            // removed.
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private String generateQueryString(String url) {
        StringBuilder sb = new StringBuilder(url);

        sb.append(url.contains("?") ? "&" : "?");
        for (String key : ((AbstractMap<String, String>) this).keySet()) {
            sb.append(key).append("=").append(get(key)).append("&");
        }
        return sb.toString();
    }

    private void removeDuplicatedFields(String url) {
        Iterator<String> itor = ((AbstractMap<String, String>) this).keySet().iterator();
        while (itor.hasNext()) {
            String key = itor.next();
            if (url.matches(".*[?&]" + key + "=.*")) {
                remove(key);
            }
        }
    }
}
