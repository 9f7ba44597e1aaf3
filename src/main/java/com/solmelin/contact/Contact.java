/*
 * Holds one contact number, finds it by filter text, compares contacts by id and number, and
 * passes between components as a Parcelable.
 */
package com.solmelin.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact in the device's address book, as the picker shows and returns it.
 */
public class Contact implements Parcelable {

	private final String id;
	private final String name;
	private final String phoneNumber;

	public Contact(String id, String name, String phoneNumber) {
		this.id = id;
		// A null name or number becomes empty, so matches and hashCode never meet null there; the
		// id may stay null.
		this.name = name == null ? "" : name;
		this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/** Whether this contact's name or number contains text, ignoring case. */
	public boolean matches(String text) {
		String t = text == null ? "" : text.trim().toLowerCase();
		// Only the name is lower-cased: text "ab" finds "Abby".
		return name.toLowerCase().contains(t) || phoneNumber.contains(t);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Contact)) {
			return false;
		}
		Contact c = (Contact) o;
		// String.valueOf turns a null id into "null", so null ids still compare; the name is
		// ignored.
		return String.valueOf(id).equals(String.valueOf(c.id)) && phoneNumber.equals(c.phoneNumber);
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode() * 31 + phoneNumber.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phoneNumber);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			// Reads back in the write order: id, name, number.
			return new Contact(in.readString(), in.readString(), in.readString());
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
