package com.telteto.android.dto;

/**
 * A phone contact picked from the address book: display name and phone number.
 */
public class ContactInfo {

	public String name;
	public String phone;

	/**
	 * Leaves both fields null, to be filled in through the setters.
	 */
	public ContactInfo() { }

	public ContactInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
