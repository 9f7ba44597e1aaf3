/*
 * Maps each scheme to its lowercase URL prefix; CONDITIONAL uses https on Wi-Fi and http
 * otherwise.
 */
package com.peldatia.band.annotations.api;

public enum Scheme {
    HTTP, HTTPS, CONDITIONAL;

    public String getSchemeString(boolean isWifiNetwork) {
        return this == CONDITIONAL ? (isWifiNetwork ? HTTPS.name().toLowerCase() : HTTP.name().toLowerCase()) : name().toLowerCase();
    }
}
