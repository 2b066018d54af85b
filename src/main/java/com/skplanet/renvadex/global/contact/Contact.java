package com.skplanet.renvadex.global.contact;

import android.net.Uri;

/**
 * One person of the phone's contacts: name, phone number (digits only) and photo.
 */
public class Contact {
	private String name;
	private String phone;
	private Uri photo;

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

	public Uri getPhoto() {
		return photo;
	}

	public void setPhoto(Uri photo) {
		this.photo = photo;
	}
}
