/*
 * A user record built either empty or from a result row; row construction also asks LDAP for the
 * department and another accessor for the company group. Group membership sits in a list that
 * setGroups refills in place and clone copies into a new list. The department Group is looked up
 * on the first getDepartmentGroup call and then kept. toString renders the fields through one
 * MessageFormat pattern.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.opsconsolepermissions.client.OpsConsolePermissionsClient;
import com.evdafen.sa.opsconsolepermissions.server.ClarifyDatabaseAccessor;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import level3.clarify.ticketingservices.utilities.LDAPUtils;

public class User extends PersistableObject {

	private static final long serialVersionUID = 5835060580063695802L;

	/**
	 * Argument 0 uses the number pattern #######, which has no grouping, so id 1234567 prints as
	 * 1234567; argument 7 formats the timestamp as year/month/day.
	 */
	private static final String STRING_FORMAT = "User id: {0, number, "
		+ ID_FORMATTER + "}\nlogin: {1}\nfirstName: {2}\nlastName: {3}\ndepartment: {4}\nupdateByUsername: {5}\nsuperuser: {6}\nlastUpdate: {7, date, "
		+ DATE_FORMATTER + "}";

	private int[] groupIds;
	private List<Group> _groups = new ArrayList<Group>(1);
	private String firstName;
	private String lastName;
	private String userName;
	private String department;
	private Group _departmentGroup;
	private Group _companyGroup;
	private boolean superUser = false;

	public User() {

	}

	public User(ResultSet rs) throws Exception {
		super(rs);

		String firstName = rs.getString("firstName");
		setFirstName(firstName);
		String lastName = rs.getString("lastName");
		setLastName(lastName);
		String userName = rs.getString("userName");
		// The userName column must be non-null, since it is lowercased here; a stored "JSmith"
		// becomes "jsmith" before the LDAP and company-group lookups.
		setUserName(userName.toLowerCase());

		String lvl3LdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment(
				"LVL3_LDAP_URL.");
		String ctlLdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment("CTL_LDAP_URL.");
		String departmentTitle = LDAPUtils.findDepartmentForUser(getUserName(), lvl3LdapUrl, ctlLdapUrl);
		// The department is set only when LDAP returns text; otherwise it stays null, and
		// getDepartmentGroup will query LDAP again later.
		if(StringHelper.hasText(departmentTitle)) {
			setDepartment(departmentTitle);
		}
		_companyGroup = ClarifyDatabaseAccessor.getInstance().getCompanyGroupForUser(getUserName());
		_groups = new ArrayList<Group>(1);
	}

	public void clone(User user) {
		super.clone(user);
		setFirstName(user.getFirstName());
		setLastName(user.getLastName());
		setUserName(user.getUserName());
		setDepartment(user.getDepartment());
		setSuperUser(user.isSuperUser());
		// A fresh list is used so that a later setGroups on either user, which clears in place,
		// leaves the other's list alone; the Group objects themselves are shared.
		_groups = new ArrayList<Group>();
		_groups.addAll(user.getGroups());
		_departmentGroup = user.getDepartmentGroup();
		_companyGroup = user.getCompanyGroup();
	}

	@Deprecated
	public int[] getGroupIds() {
		return groupIds;
	}

	@Deprecated
	public void setGroupIds(int[] groupIds) {
		this.groupIds = groupIds;
	}
	
	/**
	 * Returns the cached group if one is set. Otherwise it fetches the department name from LDAP
	 * when the department is still unset, returning null when there is also no user name, then
	 * asks the client for the group of that name.
	 */
	public Group getDepartmentGroup() {
		// If the reference has never been set, do a one-time lookup.
		if(_departmentGroup == null) {
			if(getDepartment() == null) {
				if(getUserName() == null) {
					return null;
				}
				String lvl3LdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment("LVL3_LDAP_URL.");
				String ctlLdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment("CTL_LDAP_URL.");
				String department = LDAPUtils.findDepartmentForUser(getUserName(), lvl3LdapUrl, ctlLdapUrl);
				setDepartment(department);
			}
			try {
				_departmentGroup = OpsConsolePermissionsClient.getInstance().getDepartmentGroupForName(getDepartment());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _departmentGroup;
	}

	public Group getCompanyGroup() {
		return _companyGroup;
	}

	public void setCompanyGroup(Group companyGroup) {
		this._companyGroup = companyGroup;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * An empty or null department or updater prints as <null>, and superuser prints as True or
	 * False.
	 */
	public String toString() {
		String result = MessageFormat.format(STRING_FORMAT, new Object[] { Integer.valueOf(
			getId()), getUserName(), getFirstName(), getLastName(),
			StringHelper.hasText(getDepartment()) ? getDepartment() : "<null>",
				StringHelper.hasText(getUpdatedByUsername()) ? getUpdatedByUsername()
					: "<null>", isSuperUser() ? "True" : "False", getTimestamp() });
		return result;
	}

	public List<Group> getGroups() {
		// Hands out the live list, so changes by the caller change this user's groups.
		return _groups;
	}

	public void setGroups(Collection<Group> groups) {
		// Refills the existing list rather than replacing it, so a list obtained earlier from
		// getGroups shows the new contents.
		_groups.clear();
		_groups.addAll(groups);
	}

	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

}
