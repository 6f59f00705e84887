package com.telteto.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telteto.android.dto.ContactInfo;

/**
 * Picks a phone contact from the address book and reads back its name and number.
 */
public class ContactUtil {

	/**
	 * Opens the contact picker restricted to entries with a phone number; the result comes back to
	 * the activity's onActivityResult under requestCode.
	 */
	public static void startActivityContactPhone(Activity activity, int requestCode) {
		// Picking from the phone data URI returns one number's row, not a whole contact with
		// several numbers.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads the picked entry's display name and phone number; null when the result has no data or
	 * the entry cannot be read.
	 */
	public static ContactInfo getPhonContactInfo(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}

		Uri contactUri = data.getData();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		Cursor cursor = null;
		// Any exception from the query or the reads is logged and gives null; the cursor is closed
		// in every case.
		try {
			cursor = activity.getContentResolver().query(contactUri, projection, null, null, null);
			// Only the first row is read; a null cursor or an empty result gives null.
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				return new ContactInfo(name, phone);
			}
		} catch (Exception e) {
			CustomLog.e("getPhonContactInfo() " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
