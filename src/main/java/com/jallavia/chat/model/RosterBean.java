/*
 * Plain holder for one roster entry: four subscription and presence flags plus name, jid, type,
 * phone, email, profile and last-seen strings, all set through setters. Unlike the message and
 * user types, it is not Parcelable.
 */
package com.jallavia.chat.model;

public class RosterBean {
	/**
	 * Flags default to false. A new entry therefore reads as not approved, with no pending
	 * subscription and no presence visibility either way, until set.
	 */
	private boolean isApproved;
	private boolean isSubcriptionPending;
	private boolean canSeeHisPresence;
	private boolean canSeeMyPresence;
	

	private String name;
	private String jid;
	private String type;
	private String mobileNumber;
	private String email;
	private String profile ;
	/**
	 * Kept as a String; no parsing or date format is applied in this class.
	 */
	private String lastseen;

	public RosterBean() {
	}

	public boolean isApproved() {
		return isApproved;
	}

	/**
	 * The parameter shares the field's name, so this.isApproved is what writes the field.
	 */
	public void setApproved(boolean isApproved) {
		this.isApproved = isApproved;
	}

	public boolean isSubcriptionPending() {
		return isSubcriptionPending;
	}

	public void setSubcriptionPending(boolean isSubcriptionPending) {
		this.isSubcriptionPending = isSubcriptionPending;
	}

	public boolean isCanSeeHisPresence() {
		return canSeeHisPresence;
	}

	public void setCanSeeHisPresence(boolean canSeeHisPresence) {
		this.canSeeHisPresence = canSeeHisPresence;
	}

	public boolean isCanSeeMyPresence() {
		return canSeeMyPresence;
	}

	public void setCanSeeMyPresence(boolean canSeeMyPresence) {
		this.canSeeMyPresence = canSeeMyPresence;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getLastseen() {
		return lastseen;
	}

	public void setLastseen(String lastseen) {
		this.lastseen = lastseen;
	}
}
