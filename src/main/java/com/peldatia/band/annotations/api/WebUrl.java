/*
 * Stores the scheme, host and path of a web page and builds the full address from them.
 */
package com.peldatia.band.annotations.api;

import java.io.Serializable;

/**
 * Band server url spec for accessing web pages
 */
public class WebUrl implements Serializable {
    private static final long serialVersionUID = 6019061007922151454L;

    private Scheme scheme;
    private String host;
    private String url;

    public WebUrl(Scheme scheme, String host, String url) {
        this.scheme = scheme;
        this.host = host;
        this.url = url;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    /**
     * Uses the scheme's URL prefix (CONDITIONAL gives https, as Api's callers ask for) and takes the
     * host from hostAdress, not from the stored host field; url is appended as is.
     */
    public String getUrl(String hostAdress) {
        String schemeString = scheme.getSchemeString(true);
        return new StringBuilder(schemeString)
                .append("://")
                .append(hostAdress)
                .append(url).toString();
    }

    @Override
    public String toString() {
        return WebUrl.class.getName()
                + "@"
                + String.format("[scheme=%s, host=%s, url=%s]", scheme.name(), host, url);
    }
}
