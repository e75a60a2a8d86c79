/*
 * A row that links a user id to a group id, read from the groupId and userId columns on top of the
 * base fields. Both ids stay 0 on the no-argument constructor until they are set.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;

public class UserGroupLink extends PersistableObject {

	private static final long serialVersionUID = 4051231319737310265L;

	private int _userId;
	private int _groupId;

	public UserGroupLink() {

	}

	/**
	 * The base constructor reads id, timestamp and updtUser first, then this adds the two link
	 * columns.
	 */
	public UserGroupLink(ResultSet rs) throws Exception {
		super(rs);
		int groupId = rs.getInt("groupId");
		setGroupId(groupId);
		int userId = rs.getInt("userId");
		setUserId(userId);
	}

	public int getGroupId() {
		return _groupId;
	}

	public void setGroupId(int groupId) {
		_groupId = groupId;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userId) {
		_userId = userId;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder(50);
		// An empty or null updater prints as <null>.
		buffer.append("UserGroupLink id: ").append(getId()).append(", groupId: ").append(
			getGroupId()).append(", userId: ").append(getUserId()).append(
			", updateByUsername: ").append(
			StringHelper.hasText(getUpdatedByUsername()) ? getUpdatedByUsername()
				: "<null>");
		return buffer.toString();
	}
}
