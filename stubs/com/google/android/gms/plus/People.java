/*
 * Stand-in for the Google+ people API (com.google.android.gms.plus.People): the signed-in person,
 * whose id the app and the account always give, and the people visible to them (none: the stand-in
 * account has no circles).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public final class People {

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    People() {
    }

    /** The signed-in person, or null while the client is not signed in. */
    public Person getCurrentPerson(GoogleApiClient client) {
        String account = client.isConnected() ? client.standInAccount() : null;
        return account == null ? null : new Person(client.standInNumber("plus", 21), account.replaceFirst("@.*", ""));
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        final Status status = new Status(getCurrentPerson(client) == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS);
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return new PersonBuffer(new ArrayList<Person>());
            }
        });
    }
}
