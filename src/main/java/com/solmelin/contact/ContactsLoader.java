package com.solmelin.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.solmelin.ilovegamesdk.R;

import java.util.ArrayList;

/**
 * Reads the phone numbers of the address book through the ContactsContract provider, off the main
 * thread, and hands them to the picker's adapter. The argument narrows the names read ("" reads
 * all); the progress view counts the numbers read.
 */
public class ContactsLoader extends AsyncTask<String, Integer, ArrayList<Contact>> {

	private final Context context;
	private final ContactsListAdapter adapter;
	/** Where the count of numbers read shows; may stay null. */
	public TextView txtProgress;

	public ContactsLoader(Context context, ContactsListAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	protected ArrayList<Contact> doInBackground(String... names) {
		String name = names.length > 0 && names[0] != null ? names[0] : "";
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		String selection = name.isEmpty() ? null : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
		String[] args = name.isEmpty() ? null : new String[] { "%" + name + "%" };

		ArrayList<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, args,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			while (cursor != null && cursor.moveToNext() && !isCancelled()) {
				String number = cursor.getString(2);
				if (number == null || number.trim().isEmpty()) {
					continue;
				}
				Contact contact = new Contact(cursor.getString(0), cursor.getString(1), number.replaceAll("[^0-9+]", ""));
				if (!contacts.contains(contact)) {
					contacts.add(contact);
					publishProgress(contacts.size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	@Override
	protected void onProgressUpdate(Integer... count) {
		if (txtProgress != null) {
			txtProgress.setText(context.getString(R.string.ilove_msg_contact_loading, count[0]));
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Contact> contacts) {
		if (txtProgress != null) {
			txtProgress.setVisibility(View.GONE);
		}
		adapter.addContacts(contacts);
	}
}
