package com.solmelin.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solmelin.ilovegamesdk.R;

/**
 * The picker's list: it holds every loaded contact, shows those that match the filter text, and
 * keeps the selection across filtering. The Done button is enabled once the contacts are in.
 */
public class ContactsListAdapter extends BaseAdapter {

	private final Context context;
	private final Button btnDone;
	/** Every contact loaded. */
	ContactsList contactsList;
	/** The contacts shown (those matching the filter). */
	ContactsList filteredContactsList = new ContactsList();
	/** The contacts the user picked. */
	ContactsList selectedContactsList = new ContactsList();
	private String filterText = "";

	public ContactsListAdapter(Context context, ContactsList contactsList, Button btnDone) {
		this.context = context;
		this.contactsList = contactsList;
		this.btnDone = btnDone;
		filter(filterText);
	}

	/** Takes the loaded contacts and lets the user finish. */
	public void addContacts(Iterable<Contact> contacts) {
		for (Contact contact : contacts) {
			contactsList.addContact(contact);
		}
		filter(filterText);
		if (btnDone != null) {
			btnDone.setEnabled(true);
		}
	}

	/** Shows only the contacts whose name or number contains text. */
	public void filter(String text) {
		filterText = text == null ? "" : text;
		filteredContactsList.clear();
		for (Contact contact : contactsList.contactArrayList) {
			if (contact.matches(filterText)) {
				filteredContactsList.addContact(contact);
			}
		}
		notifyDataSetChanged();
	}

	/** Picks the contact, or drops it when it was picked. */
	public void toggle(Contact contact) {
		if (selectedContactsList.contains(contact)) {
			selectedContactsList.removeContact(contact);
		} else {
			selectedContactsList.addContact(contact);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredContactsList.size();
	}

	@Override
	public Contact getItem(int position) {
		return filteredContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.ilovecontacts_item, parent, false);
		final Contact contact = getItem(position);
		CheckBox check = (CheckBox) row.findViewById(R.id.chk_contact);
		check.setText(contact.getName());
		check.setChecked(selectedContactsList.contains(contact));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(contact);
			}
		});
		((TextView) row.findViewById(R.id.txt_phone)).setText(contact.getPhoneNumber());
		return row;
	}
}
