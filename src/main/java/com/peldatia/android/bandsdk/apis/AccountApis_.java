/*
 * Written by hand as the annotation processor would generate it from AccountApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

public class AccountApis_ implements AccountApis {
    private static final String HOST = "game";

    @Override
    public Api<Void> validateAccessToken() {
        return new Api<Void>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/token", null, null, false, Void.class, Void.class);
    }

    @Override
    public Api<Profile> getProfile() {
        return new Api<Profile>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/profile", null, null, false, Profile.class, Profile.class);
    }

    @Override
    public Api<Void> disconnect() {
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/disconnect", null, null, false, Void.class, Void.class);
    }

    @Override
    public Api<Quotas> getQuotas() {
        return new Api<Quotas>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/quotas", null, null, false, Quotas.class, Quotas.class);
    }
}
