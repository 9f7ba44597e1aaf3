/*
 * Stand-in for a buffer of Google+ people (com.google.android.gms.plus.model.people.PersonBuffer).
 */
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.List;

/**
 * Wraps a plain list, unlike Play services' DataHolder-backed buffer.
 */
public final class PersonBuffer {

    private List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int position) {
        return people.get(position);
    }

    public void release() {
        people = Collections.emptyList();
    }
}
