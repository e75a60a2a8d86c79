/*
 * Base for records read from a database row: holds an int id, a last-update timestamp, the
 * updating user's name and a persisted flag, filled from the id, timestamp and updtUser columns.
 * Equality and hashing use the id once it differs from UNDEFINED_ID, and object identity before
 * then.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class PersistableObject implements Serializable {

	private static final long serialVersionUID = 3351445383619541582L;

	/**
	 * Numeric format for object ids.
	 */
	public static final String ID_FORMATTER = "#######";

	/**
	 * Date format for object dates.
	 */
	public static final String DATE_FORMATTER = "yyyy/MM/dd";

	public static int UNDEFINED_ID = -1;

	/**
	 * Starts at UNDEFINED_ID (-1), which equals and hashCode treat as not yet stored.
	 */
	private int _id = UNDEFINED_ID;
	private Timestamp _timestamp;
	private String _updatedByUsername;
	private boolean _persisted = false;

	protected PersistableObject() {

	}

	/**
	 * Reads the row the cursor is on, so the caller must have advanced rs first; JDBC getInt
	 * yields 0 for a NULL id.
	 */
	protected PersistableObject(ResultSet rs) throws Exception {
		int id = rs.getInt("id");
		setId(id);
		Timestamp timestamp = rs.getTimestamp("timestamp");
		setTimestamp(timestamp);
		String updtUser = rs.getString("updtUser");
		setUpdatedByUsername(updtUser);
		setPersisted(true);

	}

	/**
	 * Copies the base fields from the argument into this object and returns this, so subclasses
	 * call it before copying their own fields.
	 */
	public PersistableObject clone(PersistableObject persistableObject) {
		setId(persistableObject.getId());
		setPersisted(persistableObject.isPersisted());
		setTimestamp(persistableObject.getTimestamp());
		setUpdatedByUsername(persistableObject.getUpdatedByUsername());
		return this;
	}

	public boolean equals(Object obj) {
		boolean result = false;
		if(!(obj instanceof PersistableObject)) {
			return result;
		}
		// The classes must match exactly: a User and a UserGroupLink that both have id 5 are not
		// equal.
		if(getClass().equals(obj.getClass())) {
			if(getId() == ((PersistableObject)obj).getId()) {
				// Two unsaved objects, both at -1, are equal only when they are the same instance.
				if(getId() == UNDEFINED_ID) {
					result = super.equals(obj);
				}
				else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Follows equals: the id of a stored object, the identity of an unsaved one.
	 */
	public int hashCode() {
		return getId() == UNDEFINED_ID ? super.hashCode() : getId();
	}

	public int getId() {
		return _id;
	}

	public Timestamp getTimestamp() {
		return _timestamp;
	}

	public String getUpdatedByUsername() {
		return _updatedByUsername;
	}

	public boolean isPersisted() {
		return _persisted;
	}

	public void setId(int id) {
		_id = id;
	}

	public void setPersisted(boolean persisted) {
		_persisted = persisted;
	}

	public void setTimestamp(Timestamp timestamp) {
		_timestamp = timestamp;
	}

	public void setUpdatedByUsername(String updatedByUsername) {
		_updatedByUsername = updatedByUsername;
	}

}
