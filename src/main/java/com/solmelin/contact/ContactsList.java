package com.solmelin.contact;

import java.util.ArrayList;

/**
 * A list of contacts without doubles: the whole address book, the shown part of it, or the
 * selection.
 */
public class ContactsList {

	public ArrayList<Contact> contactArrayList = new ArrayList<Contact>();

	public int size() {
		return contactArrayList.size();
	}

	public Contact get(int position) {
		return contactArrayList.get(position);
	}

	public boolean contains(Contact contact) {
		return contactArrayList.contains(contact);
	}

	/** Adds the contact unless it is in the list already. */
	public void addContact(Contact contact) {
		if (!contains(contact)) {
			contactArrayList.add(contact);
		}
	}

	public void removeContact(Contact contact) {
		contactArrayList.remove(contact);
	}

	public void clear() {
		contactArrayList.clear();
	}
}
