/*
 * Stores and reads a permission model in tables of the tktserv schema: applications, permission
 * definitions, groups, users, user-to-group links, permission overrides and department-group audit
 * rows. It also assembles a full User with its groups and super-user flag. Nearly every public
 * method takes its own connection from ConnectionsUtils, runs one or a few statements, and maps
 * each row through the data object's ResultSet constructor. Every opened connection is closed in a
 * finally block. Overrides for groups and users share one links table, where link_Type 2 marks a
 * group row and 3 a user row. buildUser ties the pieces together: database lookup by name,
 * department title from LDAP, department group creation plus audit, company group from two static
 * caches, then the group list and super-user flag.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.DeptGroupAudit;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.dataobjects.UserGroupLink;
import com.evdafen.sa.opsconsolepermissions.exceptions.GroupNotFoundException;
import com.evdafen.sa.opsconsolepermissions.exceptions.InvalidGroupException;
import com.evdafen.sa.opsconsolepermissions.exceptions.ObjectWithSameNameExistsException;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;
import com.evdafen.sa.utils.StringHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import level3.clarify.ticketingservices.utilities.LDAPUtils;

import org.apache.log4j.Logger;

/**
 * Each method works on its own connection, so a method that calls another accessor method holds
 * two connections at once: putGroup re-reads by name, getAllUsers builds the super-user set,
 * replaceDepartmentGroupPermissions reads the source links. Whether the statements of a multi-step
 * method commit as one unit depends on the commit mode of the connections ConnectionsUtils hands
 * out, which is set outside this class.
 */
public class ClarifyDatabaseAccessor extends PermissionsAccessor {

	private static final Logger LOGGER = Logger.getLogger(ClarifyDatabaseAccessor.class);

	/**
	 * MessageFormat pattern for the mod_by value of auto-created department groups; with
	 * updateUserName "abc1" it yields "abc1 (Service)".
	 */
	private static final String CREATE_DEPARTMENT_UPDATE_USER_MESSAGE = "{0} (Service)";
	/**
	 * Cache from the first two characters of a user name to the company name read from the
	 * configuration table. It is static, so it is shared by every instance and filled at most once
	 * per prefix for the life of the class. A prefix that resolves to no name is never stored, so
	 * it is queried again on every call.
	 */
	private static Map<String, String> prefixToCompanyNameMap = new HashMap<String, String>();

	/**
	 * Cache from company name to its department group. A lookup that finds no group stores null,
	 * and containsKey then keeps returning that null without querying again.
	 */
	private static Map<String, Group> companyNameToGroupMap = new HashMap<String, Group>();

	/**
	 * The delete statements below are run children first by the delete methods: override rows and
	 * permission definitions that point at a row are removed before the row itself.
	 */
	private static final String SQL_DELETE_APPLICATION_FROM_ALL_APPLICATIONS = "DELETE FROM tktserv.ocperms_applications WHERE id = ?";
	private static final String SQL_DELETE_APPLICATION_FROM_ALL_PERMISSION_OVERRIDES = "DELETE FROM tktserv.ocperms_permission_links WHERE application_Id = ?";
	private static final String SQL_DELETE_APPLICATION_PERMISSIONS = "DELETE FROM tktserv.ocperms_permission_defs WHERE application_Id = ?";
	private static final String SQL_DELETE_GROUP_FROM_ALL_GROUPS = "DELETE FROM tktserv.ocperms_groups WHERE id = ?";
	/**
	 * Link type 2 marks an override row owned by a group; link_Id then holds the group id.
	 */
	private static final String SQL_DELETE_GROUP_FROM_ALL_PERMISSION_OVERRIDES = "DELETE FROM tktserv.ocperms_permission_links WHERE link_Type = 2 AND link_Id = ?";
	private static final String SQL_DELETE_GROUP_FROM_ALL_USER_GROUP_LINKS = "DELETE FROM tktserv.ocperms_user_group_links WHERE group_Id = ?";
	private static final String SQL_DELETE_PERMISSION = "DELETE FROM tktserv.ocperms_permission_defs WHERE id = ?";
	private static final String SQL_DELETE_PERMISSION_FROM_ALL_PERMISSION_OVERRIDES = "DELETE FROM tktserv.ocperms_permission_links WHERE permission_Def_Id =  ?";
	private static final String SQL_DELETE_PERMISSIONLINK = "DELETE FROM tktserv.ocperms_permission_links WHERE id = ?";
	private static final String SQL_DELETE_USER_FROM_ALL_GROUPS = "DELETE FROM tktserv.ocperms_user_group_links WHERE user_Id = ?";
	/**
	 * Link type 3 marks an override row owned by a user; link_Id then holds the user id.
	 */
	private static final String SQL_DELETE_USER_FROM_ALL_PERMISSION_OVERRIDES = "DELETE FROM tktserv.ocperms_permission_links WHERE link_Type = 3 AND link_Id = ?";
	private static final String SQL_DELETE_USER_FROM_ALL_USERS = "DELETE FROM tktserv.ocperms_users WHERE id = ?";
	private static final String SQL_DELETE_USERGROUPLINK = "DELETE FROM tktserv.ocperms_user_group_links WHERE id = ?";
	/**
	 * Same statement text as the group-override delete; replaceDepartmentGroupPermissions uses it
	 * to clear the target group before copying.
	 */
	private static final String SQL_DELETE_ALL_GROUP_PERMISSION_OVERRIDES = "DELETE FROM tktserv.ocperms_permission_links WHERE link_Type = 2 AND link_Id = ?";
	/**
	 * Joins each application to its permission definition named 'Access'; an application without
	 * such a definition does not appear in the result.
	 */
	private static final String SQL_GET_ACCESS_PERMISSION_FOR_ALL_APPLICATIONS = "SELECT a.id, a.mod_dt as timestamp, a.application_Name as applicationName, a.description, a.mod_by as updtUser, p.allowed FROM tktserv.ocperms_applications a, tktserv.ocperms_permission_defs p WHERE a.id = p.application_Id AND p.permission='Access'";
	private static final String SQL_GET_ACCESS_PERMISSIONS = "SELECT id, allowed, application_id as applicationId, description, permission, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_permission_defs p WHERE p.permission='Access'";
	/**
	 * Restricted through the join to overrides whose definition is the 'Access' permission; the
	 * one parameter is the group id.
	 */
	private static final String SQL_GET_ACCESS_PERMISSION_OVERRIDES_FOR_GROUP = "SELECT l.allowed, l.application_id as applicationId, l.id, l.link_id as linkId, l.link_type as linkType, l.permission_def_id as permissionDefId, l.mod_by as updtUser, l.mod_dt as timestamp FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.permission_Def_Id = p.id AND l.link_Type = 2 AND l.link_Id = ? AND p.permission='Access'";
	private static final String SQL_GET_ACCESS_PERMISSION_OVERRIDES_FOR_USER = "SELECT l.allowed, l.application_id as applicationId, l.id, l.link_id as linkId, l.link_type as linkType, l.permission_def_id as permissionDefId, l.mod_by as updtUser, l.mod_dt as timestamp FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.permission_Def_Id = p.id AND l.link_Type = 3 AND l.link_Id = ? AND p.permission='Access'";
	/**
	 * The list queries order by name in SQL, so callers receive applications, groups, permissions
	 * and users already sorted.
	 */
	private static final String SQL_GET_ALL_APPLICATIONS = "SELECT a.id, a.mod_dt as timestamp, a.application_Name as applicationName, a.description, a.mod_by as updtUser FROM tktserv.ocperms_applications a ORDER BY application_Name";
	private static final String SQL_GET_ALL_GROUPS = "SELECT dept_group as deptGroup, description, group_name as name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups ORDER BY group_name";
	private static final String SQL_GET_ALL_NON_DEPARTMENT_GROUPS = "SELECT dept_group as deptGroup, description, group_name as name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups WHERE dept_Group = 0 ORDER BY group_name";
	private static final String SQL_GET_ALL_DEPARTMENT_GROUPS = "SELECT dept_group as deptGroup, description, group_name as name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups WHERE dept_Group = 1 ORDER BY group_name";
	private static final String SQL_GET_ALL_PERMISSIONS = "SELECT allowed, application_id as applicationId, description, id, mod_by as updtUser, mod_dt as timestamp, permission FROM tktserv.ocperms_permission_defs ORDER BY permission";
	private static final String SQL_GET_ALL_USERS = "SELECT department, first_name as firstName, id, last_name as lastName, mod_by as updtUser, mod_dt as timestamp, user_name as userName FROM tktserv.ocperms_users ORDER BY user_Name";
	private static final String SQL_GET_APPLICATION_FOR_ID = "SELECT application_name as applicationName, description, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_applications WHERE id = ?";
	private static final String SQL_GET_APPLICATION_FOR_NAME = "SELECT application_name as applicationName, description, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_applications WHERE application_Name = ?";
	/**
	 * Before preparing, the %s slot is filled with a comma-separated list of group ids. The three
	 * parameters are permission id, user id, permission id. The first branch sums allowed over the
	 * groups' overrides. The second yields 100 plus ten times the sum over the user's overrides,
	 * so any user row lands at 100 or more. The outer query adds the branches for the permission,
	 * giving one indicator row, or no row when neither branch matches.
	 */
	private static final String SQL_GET_GROUP_AND_USER_OVERRIDE_INDICATOR_FOR_PERMISSION = "select sum(myInner.allowed) indicator from (SELECT sum(l.allowed) allowed, l.permission_Def_Id pId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 2 AND l.link_Id IN ( %s ) AND l.permission_Def_Id = ? GROUP BY l.permission_Def_Id UNION SELECT sum(l.allowed)*10+100 allowed, l.permission_Def_Id pId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 3 AND l.link_Id = ? AND l.permission_Def_Id = ? GROUP BY l.permission_Def_Id ) myInner GROUP BY myInner.pId";
	private static final String SQL_GET_GROUP_FOR_ID = "SELECT dept_group as deptGroup, description, group_name name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups WHERE id = ?";
	private static final String SQL_GET_GROUP_FOR_NAME = "SELECT dept_group as deptGroup, description, group_name name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups WHERE group_name = ?";
	private static final String SQL_GET_GROUP_OVERRIDES_FOR_APPLICATION = "SELECT p.permission, l.allowed FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 2 AND l.link_Id = ? AND l.application_Id = ? AND l.permission_Def_Id = p.id";
	private static final String SQL_GET_GROUPS_ACCESS_OVERRIDES_FOR_ALL_APPLICATIONS = "SELECT l.allowed, l.application_id as applicationId, p.id as permissionId FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 2 AND l.link_Id IN ( %s ) AND l.permission_Def_Id = p.id AND p.permission='Access'";
	/**
	 * Only stored memberships are returned; department and company groups that are not linked in
	 * ocperms_user_group_links are added in Java by getGroupsForUser.
	 */
	private static final String SQL_GET_GROUPS_FOR_USER_IN_DATABASE = "SELECT dept_group as deptGroup, description, group_name name, id, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_groups WHERE Id IN (SELECT group_Id FROM tktserv.ocperms_user_group_links WHERE user_Id = ?)";
	private static final String SQL_GET_GROUPS_OVERRIDE_FOR_PERMISSION_NAME = "SELECT l.allowed, l.application_id as applicationId, p.id as permissionId FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 2 AND l.link_Id IN ( %s ) AND l.application_Id = ? and l.permission_Def_Id = p.id and p.permission = ?";
	private static final String SQL_GET_GROUPS_OVERRIDES_FOR_APPLICATION = "SELECT p.permission as permission, l.allowed as allowed FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 2 AND l.link_Id IN ( %s ) AND l.application_Id = ? AND l.permission_Def_Id = p.id";
	private static final String SQL_GET_GROUPLINKS_FOR_USER = "SELECT group_id as groupId, id, mod_by as updtUser, mod_dt as timestamp, user_id as userId FROM tktserv.ocperms_user_group_links l WHERE l.user_Id = ?";
	private static final String SQL_GET_OVERRIDES_FOR_PERMISSION = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links p WHERE p.permission_Def_Id = ?";
	private static final String SQL_GET_PERMISSION_FOR_ID = "SELECT allowed, application_id as applicationId, description, id, mod_by as updtUser, mod_dt as timestamp, permission FROM tktserv.ocperms_permission_defs WHERE id = ?";
	private static final String SQL_GET_PERMISSION_FOR_NAME_AND_APPLICATION_ID = "SELECT allowed, application_id as applicationId, description, id, mod_by as updtUser, mod_dt as timestamp, permission FROM tktserv.ocperms_permission_defs WHERE permission = ? AND application_ID = ?";
	private static final String SQL_GET_PERMISSION_FOR_NAME_AND_APPLICATION_NAME = "SELECT p.allowed, p.application_id as applicationId, p.description, p.id, p.mod_by as updtUser, p.mod_dt as timestamp, p.permission FROM tktserv.ocperms_permission_defs p, tktserv.ocperms_applications a WHERE p.permission = ? AND a.application_Name = ? AND p.application_Id = a.id";
	private static final String SQL_GET_PERMISSIONS_FOR_APPLICATION = "SELECT allowed, application_id as applicationId, description, id, mod_by as updtUser, mod_dt as timestamp, permission FROM tktserv.ocperms_permission_defs WHERE application_Id = ? ORDER BY PERMISSION";
	/**
	 * Looks up an override by its natural key of permission, owner id and link type;
	 * putPermissionLink uses it for the duplicate check and the re-read.
	 */
	private static final String SQL_GET_PERMISSIONLINK = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links WHERE permission_Def_Id = ? AND link_Id = ? AND link_Type = ?";
	private static final String SQL_GET_PERMISSIONLINKS_FOR_GROUP = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 2 AND l.link_Id = ? ";
	private static final String SQL_GET_PERMISSIONLINKS_FOR_GROUP_AND_APPLICATION = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 2 AND l.link_Id = ? AND l.application_Id = ?";
	private static final String SQL_GET_PERMISSIONLINKS_FOR_GROUPS_AND_APPLICATION = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 2 AND l.link_Id IN ( %s ) AND l.application_Id = ?";
	private static final String SQL_GET_PERMISSIONLINKS_FOR_USER_AND_APPLICATION = "SELECT allowed, application_id as applicationId, id, link_id as linkId, link_type as linkType, mod_by as updtUser, mod_dt as timestamp, permission_def_id as permissionDefId FROM tktserv.ocperms_permission_links l WHERE l.link_Type = 3 AND l.link_Id = ? AND l.application_Id = ?";
	/**
	 * Group id 1 is the group whose members these two queries report as super users.
	 */
	private static final String SQL_GET_SUPERUSERS = "SELECT u.department, u.first_name as firstName, u.last_name as lastName, u.id, u.mod_by as updtUser, u.mod_dt as timestamp, u.user_name as userName FROM tktserv.ocperms_user_group_links l, tktserv.ocperms_users u WHERE l.group_Id = 1 AND l.user_Id = u.id";
	private static final String SQL_GET_SUPERUSER_IDS = "SELECT user_Id FROM tktserv.ocperms_user_group_links WHERE group_Id = 1";
	private static final String SQL_GET_USER_ACCESS_OVERRIDES_FOR_ALL_APPLICATIONS = "SELECT l.allowed as allowed, l.application_id as applicationId, p.id as permissionId FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 3 AND l.link_Id = ? AND l.permission_def_id = p.id AND p.permission='Access'";
	private static final String SQL_GET_USER_FOR_ID = "SELECT id, first_name as firstName, last_name as lastName, user_name as userName, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_users WHERE id = ?";
	/**
	 * Both sides are lower-cased, so user name lookups ignore case, and putUser's duplicate check
	 * inherits this.
	 */
	private static final String SQL_GET_USER_FOR_NAME = "SELECT id, first_name as firstName, last_name as lastName, user_name as userName,  mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_users WHERE lower(user_Name) = lower(?)";
	private static final String SQL_GET_USER_OVERRIDE_FOR_PERMISSION_NAME = "SELECT l.allowed as allowed, l.application_id as applicationId, p.id as permissionId FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 3 AND l.link_Id = ? AND l.application_Id = ? and l.permission_Def_Id = p.id and p.permission = ?";
	private static final String SQL_GET_USER_OVERRIDES_FOR_APPLICATION = "SELECT p.permission as permission, l.allowed as allowed FROM tktserv.ocperms_permission_links l, tktserv.ocperms_permission_defs p WHERE l.link_Type = 3 AND l.link_Id = ? AND l.application_Id = ? AND l.permission_Def_Id = p.id";
	private static final String SQL_GET_USERGROUPLINK = "SELECT group_id as groupId, id, mod_by as updtUser, mod_dt as timestamp, user_id as userId FROM tktserv.ocperms_user_group_links WHERE group_Id = ? AND user_Id = ?";
	/**
	 * Members are found through the link table and ordered by user name.
	 */
	private static final String SQL_GET_USERS_FOR_GROUP = "SELECT id, first_name as firstName, last_name as lastName, user_name as userName, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_users WHERE id IN (SELECT user_Id FROM tktserv.ocperms_user_group_links WHERE group_Id = ?) ORDER BY user_Name";
	/**
	 * The new id is computed inside the statement as one more than the largest id already in the
	 * table. The other insert statements use the same scheme, apart from the audit insert.
	 */
	private static final String SQL_PUT_APPLICATION_INSERT = "INSERT INTO tktserv.ocperms_applications (application_Name, description, mod_by, mod_dt, id) VALUES(?,?,?,?,(select max(id)+1 from tktserv.ocperms_applications))";
	private static final String SQL_PUT_APPLICATION_UPDATE = "UPDATE tktserv.ocperms_applications SET application_Name = ?, description = ?, mod_by = ?, mod_dt = ? WHERE id = ?";
	private static final String SQL_PUT_GROUP_INSERT = "INSERT INTO tktserv.ocperms_groups (group_name, description, dept_group, mod_by, mod_dt, id) VALUES(?,?,?,?,?,(select max(id)+1 from tktserv.ocperms_groups))";
	private static final String SQL_PUT_GROUP_UPDATE = "UPDATE tktserv.ocperms_groups SET group_name = ?, description = ?, dept_Group = ?, mod_by = ?, mod_dt = ? WHERE id = ?";
	private static final String SQL_PUT_PERMISSION_INSERT = "INSERT INTO tktserv.ocperms_permission_defs (permission, description, application_id, allowed, mod_by, mod_dt, id) VALUES(?,?,?,?,?,?,(select max(id)+1 from tktserv.ocperms_permission_defs))";
	private static final String SQL_PUT_PERMISSION_UPDATE = "UPDATE tktserv.ocperms_permission_defs SET permission = ?, description = ?, application_Id = ?, allowed = ?, mod_by = ?, mod_dt = ? WHERE id = ?";
	/**
	 * Parameter order is shared with the update statement: application, permission, link type,
	 * link id, allowed, mod_by, mod_dt, then id for the update only.
	 * replaceDepartmentGroupPermissions binds the insert in this same order.
	 */
	private static final String SQL_PUT_PERMISSIONLINK_INSERT = "INSERT INTO tktserv.ocperms_permission_links (application_Id, permission_Def_Id, link_Type, link_Id, allowed, mod_by, mod_dt, id) VALUES(?,?,?,?,?,?,?,(select max(id)+1 from tktserv.ocperms_permission_links))";
	private static final String SQL_PUT_PERMISSIONLINK_UPDATE = "UPDATE tktserv.ocperms_permission_links SET application_Id = ?, permission_Def_Id = ?, link_Type = ?, link_Id = ?, allowed = ?, mod_by = ?, mod_dt = ? WHERE id = ?";
	private static final String SQL_PUT_USER_INSERT = "INSERT INTO tktserv.ocperms_users (first_Name, last_Name, user_Name, mod_by, mod_dt, id) VALUES(?,?,?,?,?,(select max(id)+1 from tktserv.ocperms_users))";
	private static final String SQL_PUT_USER_UPDATE = "UPDATE tktserv.ocperms_users SET first_Name = ?, last_Name = ?, user_Name = ?, mod_by = ?, mod_dt = ? WHERE id = ?";
	private static final String SQL_PUT_USERGROUPLINK = "INSERT INTO tktserv.ocperms_user_group_links (group_id, user_id, mod_by, mod_dt, id) VALUES (?,?,?,?,(select max(id)+1 from tktserv.ocperms_user_group_links))";
	/**
	 * Deletes by user and group id rather than by link id, so every link row for that pair goes.
	 */
	private static final String SQL_REMOVE_USER_FROM_GROUP = "DELETE FROM tktserv.ocperms_user_group_links WHERE user_Id = ? AND group_Id = ?";
	/**
	 * Ordered by entry_time and then id, so the last element of the list is the most recent entry;
	 * userDeptGroupAuditExists depends on this order.
	 */
	private static final String SQL_GET_ALL_DEPT_GROUP_AUDIT = "SELECT id, entry_time as entryTime, user_name as userName, group_name as groupName, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_dept_group_audit ORDER BY entry_time, id";
	private static final String SQL_GET_DEPT_GROUP_AUDIT_BY_USER = "SELECT id, entry_time as entryTime, user_name as userName, group_name as groupName, mod_by as updtUser, mod_dt as timestamp FROM tktserv.ocperms_dept_group_audit WHERE lower(user_name) = lower(?) ORDER BY entry_time, id";
	/**
	 * The audit id comes from the database sequence, not from max(id)+1.
	 */
	private static final String SQL_PUT_DEPT_GROUP_AUDIT = "INSERT INTO tktserv.ocperms_dept_group_audit (entry_time, user_name, group_name, mod_by, mod_dt, id) VALUES(?,?,?,?,?,tktserv.ocperms_dept_group_audit_seq.nextval)";

	/**
	 * Returns the department group named departmentTitle, creating it first if absent. It records
	 * an audit entry when the user's latest audit row names another group, or when the user has
	 * none. A blank title skips everything and returns null. Example: latest entry "Dept A", title
	 * "Dept B" gives a new "Dept B" entry; a second call with "Dept B" writes nothing.
	 */
	private Group ensureDepartmentGroupExists(String departmentTitle, String updateUserName) throws Exception {
		Group result = null;
		LOGGER.debug("START ensureDepartmentGroupExists: departmentTitle=[" + departmentTitle + "], updateUserName=["
				+ updateUserName + "]");
		try {

			if (StringHelper.hasText(departmentTitle)) {
				// getDepartmentGroupForName trims the title before the lookup, so surrounding
				// spaces do not stop a match.
				result = getDepartmentGroupForName(departmentTitle);
				if (result == null) {
					// The created row's mod_by names the user on whose behalf it was made; see the
					// pattern constant.
					String updtUser = MessageFormat.format(CREATE_DEPARTMENT_UPDATE_USER_MESSAGE, updateUserName);
					// Goes through putGroup, which throws ObjectWithSameNameExistsException if a
					// row with this name exists by the time of the insert.
					result = createDepartmentGroup(departmentTitle, updtUser);
				}
				// Only the user's most recent entry is compared, so a user moving A to B and back
				// to A ends up with three entries.
				if (! userDeptGroupAuditExists(updateUserName, departmentTitle).booleanValue() ) {
					DeptGroupAudit dga = new DeptGroupAudit();
					dga.setUserName(updateUserName);
					dga.setGroupName(departmentTitle);
					this.createDeptGroupAudit(dga);
				}
			}
		} catch (Exception e) {
			// Logged here and rethrown, so buildUser and its caller still see the failure.
			LOGGER.error("ensureDepartmentGroupExists: " + e.getClass().getName() + " - " + e.getMessage());
			throw e;
		}
		LOGGER.debug("END ensureDepartmentGroupExists: result=" + result);
		return result;
	}

	/**
	 * Reads both LDAP URLs for the active environment from Configurator and asks LDAPUtils for the
	 * department of the user name. The department stored on the User is not consulted.
	 */
	private String getDepartmentTitleForUser(User user) {

		String lvl3LdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment("LVL3_LDAP_URL.");
		String ctlLdapUrl = Configurator.getInstance().getPropertyForActiveEnvironment("CTL_LDAP_URL.");

		String departmentTitle = LDAPUtils.findDepartmentForUser(user.getUserName(), lvl3LdapUrl, ctlLdapUrl);
		return departmentTitle;
	}

	/**
	 * Logs the calling method name and full SQL at info level, then runs the statement. On failure
	 * the same message is logged at error level with the exception, and the exception is rethrown
	 * unchanged.
	 */
	private ResultSet executeQuery(String methodName, Statement statement, String sql) throws Exception {
		String message = methodName + "() " + sql;
		LOGGER.info(message);
		ResultSet result = null;
		try {
			result = statement.executeQuery(sql);
			return result;
		} catch (Exception e) {
			LOGGER.error(message, e);
			throw e;
		}

	}

	/**
	 * Prepared-statement variant: only the method name is logged, not the SQL or the bound
	 * parameters.
	 */
	private ResultSet executeQuery(String methodName, PreparedStatement statement) throws Exception {
		String message = methodName + "() ";
		ResultSet result = null;
		LOGGER.info(message);
		try {
			result = statement.executeQuery();
			return result;
		} catch (Exception e) {
			LOGGER.error(message, e);
			throw e;
		}

	}

	/**
	 * Returns the row count from executeUpdate. Failures are logged at error level and rethrown;
	 * unlike the query helpers, nothing is logged on success.
	 */
	private int executeUpdate(String methodName, PreparedStatement statement) throws Exception {
		String message = methodName + "() ";
		int result = -1;
		try {
			result = statement.executeUpdate();
			return result;
		} catch (Exception e) {
			LOGGER.error(message, e);
			throw e;
		}

	}

	/**
	 * Adds department number to name pairs from ds_people_mvw into the map passed in, and returns
	 * that same map, so the caller's map changes in place. A null map returns null with no query.
	 * Existing keys are overwritten; if one number appears with two names, the row read last wins.
	 */
	@Override
	public Map<String, String> buildDepartmentMap(Map<String, String> inMap) throws Exception {
		if (inMap == null) {
			return null;
		}
		Map<String, String> workingMap = inMap;

		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;

		try {

			// Uses the corp-prod connection rather than
			// getOpsConsolePermissionsDatabaseConnection, which every other database method here
			// uses.
			connection = ConnectionsUtils.getCorpProdDatabaseConnection();
			statement = connection.getConnection().createStatement();
			String sql = "select distinct dept_number, dept_name from ds_people_mvw";
			resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				String number = resultSet.getString("dept_number");
				String description = resultSet.getString("dept_name");
				workingMap.put(number, description);
			}
		} catch (Exception e) {
			String message = "buildDepartmentMap(): Failure to load department information";
			// Logged at fatal level, then rethrown; the caller's map may already hold the rows
			// read before the failure.
			LOGGER.fatal(message, e);
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return workingMap;
	}

	/**
	 * Resolves the user's company group in two cached steps: prefix to company name through
	 * table_x_wfm_new_cfg, then company name to the department group of that name. Returns null
	 * when no company name or group is found, or when the group lookup fails.
	 */
	@Override
	public Group getCompanyGroupForUser(String userName) throws Exception {

		ResultSet resultSet = null;
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		Group group = null;

		String companyName = null;
		// userName must be non-null and at least two characters long, or substring throws before
		// any lookup.
		String cuidPrefix = userName.substring(0, 2);

		// The fast path reads the static cache without taking the lock; a hit skips the database
		// entirely.
		if (prefixToCompanyNameMap.containsKey(cuidPrefix)) {
			companyName = prefixToCompanyNameMap.get(cuidPrefix);
		} else {
			synchronized (this) {
				// Check the prefixToCompanyNameMap again, in case some other
				// thread grabbed the information while this thread was waiting
				// for the lock
				if (!prefixToCompanyNameMap.containsKey(cuidPrefix)) {
					// Only this branch queries, so at most one thread per lock holder reads the
					// configuration rows for a given prefix.
					try {

						connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
						statement = connection.getConnection().createStatement();
						String sql = "select FIELD_NAME, VALUE from table_x_wfm_new_cfg where grouping = 'COMPANY_CUID_PREFIXES'";
						resultSet = statement.executeQuery(sql);
						// Scans every row of the COMPANY_CUID_PREFIXES grouping. An exact,
						// case-insensitive prefix match ends the scan; a DEFAULT row is kept as a
						// fallback and is replaced by a later exact match. Example: rows (DEFAULT,
						// X), (AB, Y) with prefix "ab" give X then Y, result Y; with prefix "cd"
						// the result is X.
						while (resultSet.next()) {
							String fieldName = resultSet.getString("FIELD_NAME");
							if (fieldName.equalsIgnoreCase(cuidPrefix)) {
								companyName = resultSet.getString("VALUE");
								break;
							} else if (resultSet.getString("FIELD_NAME").equalsIgnoreCase("DEFAULT")) {
								companyName = resultSet.getString("VALUE");
							}
						}
						// Only a found name is cached, so a prefix with neither a match nor a
						// DEFAULT row is looked up again on the next call.
						if (companyName != null)
							prefixToCompanyNameMap.put(cuidPrefix, companyName);
					} catch (Exception e) {
						String message = "getCompanyGroupForUser(): Failure to get company name from CUID";
						LOGGER.fatal(message, e);
						// Prefix lookup failures are rethrown, unlike group lookup failures below.
						throw e;
					} finally {
						// Runs even when the scan stopped early at an exact match.
						ConnectionsUtils.closeConnection(resultSet, statement, connection);
					}
				} else {
					companyName = prefixToCompanyNameMap.get(cuidPrefix);
				}

			}

		}

		// Second cache stage. Group lookup errors are logged and swallowed here, so the method
		// returns null instead of throwing.
		try {
			if (companyName != null) {
				if (companyNameToGroupMap.containsKey(companyName)) {
					group = companyNameToGroupMap.get(companyName);
				} else {
					synchronized (this) {
						if (!companyNameToGroupMap.containsKey(companyName)) {
							// getDepartmentGroupForName trims the name and sets the returned
							// group's description to it. A null result for an unknown name is
							// cached as well.
							group = getDepartmentGroupForName(companyName);
							companyNameToGroupMap.put(companyName, group);
						} else {
							group = companyNameToGroupMap.get(companyName);
						}
					}
				}
			}
		} catch (Exception e) {
			// Not rethrown: group stays null and nothing is cached, so the next call tries again.
			LOGGER.fatal("getCompanyGroupForUser(): Failure to get department group for name", e);
		}

		return group;
	}

	/**
	 * Builds a user's group list. It starts with the stored groups when the user is persisted,
	 * then adds departmentGroup and companyGroup when they are non-null. No de-duplication is
	 * done, so a group that is both linked in the table and passed in appears twice. For an
	 * unpersisted user no connection is taken and only the passed groups are returned.
	 */
	@Override
	public List<Group> getGroupsForUser(User user, Group departmentGroup, Group companyGroup) throws Exception {
		List<Group> result = new ArrayList<Group>();

		JDBCConnectionWrapper connection = null;
		try {
			if (user.isPersisted()) {
				int userId = user.getId();
				connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
				PreparedStatement psGroup = connection.getConnection()
						.prepareStatement(SQL_GET_GROUPS_FOR_USER_IN_DATABASE);
				psGroup.setInt(1, userId);
				ResultSet resultSet = executeQuery("getGroupsForUser", psGroup);
				while (resultSet.next()) {
					Group group = new Group(resultSet);
					if (group != null) {
						result.add(group);

					}
				}

				// The result set and statement are closed here on the success path only; the
				// finally block closes just the connection.
				resultSet.close();
				psGroup.close();

			}

			// Appended after the stored groups, department group before company group.
			if (departmentGroup != null)
				result.add(departmentGroup);

			if (companyGroup != null)
				result.add(companyGroup);

		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Assembles the full User for a name. Order matters: the department group must exist or be
	 * created before getGroupsForUser appends it, and the group list must be complete before
	 * isSuperUser reads it. A name missing from ocperms_users yields an unpersisted User, so
	 * getGroupsForUser skips the table query and only the department and company groups end up in
	 * its list.
	 */
	@Override
	public User buildUser(String userName) throws Exception {
		User result = null;

		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		try {

			// Get the user from the database, or build the user if it
			// doesn't exist (including getting the department and
			// department group)
			try {
				// Lookup ignores case, so the stored spelling of the name is what the returned
				// User carries.
				result = this.getUserForName(userName);
				if (result == null) {
					// if user not found in the database
					// create a new user and then try to set the user
					// department
					result = new User();
					result.setUserName(userName);
				}

				Group departmentGroup = null;

				// always set the department looked up for the user
				String departmentTitle = this.getDepartmentTitleForUser(result);
				// The LDAP department always replaces the stored department on the returned
				// object. Nothing here writes it back to ocperms_users, whose insert and update
				// statements have no department column.
				if (StringHelper.hasText(departmentTitle)) {
					// Passing userName makes this user both the audit subject and the mod_by name
					// of any department group created.
					result.setDepartment(departmentTitle);
					// update user department group only if there is a
					// department title
					departmentGroup = this.ensureDepartmentGroupExists(departmentTitle, userName);
				}

				/*
				 * check the company lookup value and set the Group
				 */

				Group groupObj = this.getCompanyGroupForUser(userName);
				// The company is decided by the first two characters of the name passed in; see
				// getCompanyGroupForUser.
				result.setCompanyGroup(groupObj);

				// get user groups (including department and company group if
				// they exist)
				List<Group> groups = this.getGroupsForUser(result, departmentGroup, groupObj);
				// The list may repeat a group if the user is also linked to the department or
				// company group in the table.
				result.setGroups(groups);

				// set superUser if the user is in a super user group
				boolean superUser = this.isSuperUser(groups);
				// One group reporting isSuperUserGroup is enough to set the flag.
				result.setSuperUser(superUser);

			} catch (Exception e) {
				LOGGER.error("Exception building the user", e);
				throw e;
			}

		} finally {
		}
		return result;
	}

	/**
	 * Returns the ids of every user linked to group 1, read with a plain statement; duplicate
	 * links collapse in the set. getAllUsers builds a fresh set on each call and consumes it.
	 */
	@Override
	public Set<Integer> buildSuperUserSet() throws Exception {
		Set<Integer> result = new HashSet<Integer>();

		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = this.executeQuery("buildSuperUserSet", statement, ClarifyDatabaseAccessor.SQL_GET_SUPERUSER_IDS);
			while (resultSet.next()) {
				Integer id = resultSet.getInt("user_Id");
				result.add(id);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	/**
	 * Creates and stores a department group with an empty description. putGroup rejects an
	 * existing name with ObjectWithSameNameExistsException, and returns the row re-read by name
	 * with its database id.
	 */
	@Override
	public Group createDepartmentGroup(String departmentName, String updtUser) throws Exception {
		Group group = null;
		try {
			group = new Group();
			group.setName(departmentName);
			group.setDescription("");
			group.setDepartmentGroup(true);
			group.setUpdatedByUsername(updtUser);
			group = this.putGroup(group);
			return group;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Deletes an application after its overrides and permission definitions, in that order, so no
	 * link or definition is left pointing at a missing row. Returns TRUE only when the application
	 * row itself was removed. There is no persisted check here, so the id is used as it stands.
	 */
	@Override
	public Boolean deleteApplication(Application application) throws Exception {
		Boolean result = Boolean.FALSE;

		JDBCConnectionWrapper connection = null;
		int applicationId = application.getId();
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			PreparedStatement psAllOverride = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_APPLICATION_FROM_ALL_PERMISSION_OVERRIDES);
			psAllOverride.setInt(1, applicationId);
			executeUpdate("deleteApplication", psAllOverride);
			// Statements are closed inline on the success path; the finally closes only the
			// connection.
			psAllOverride.close();

			PreparedStatement psAllAppPerms = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_APPLICATION_PERMISSIONS);
			psAllAppPerms.setInt(1, applicationId);
			executeUpdate("deleteApplication", psAllAppPerms);
			psAllAppPerms.close();

			PreparedStatement psAllApps = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_APPLICATION_FROM_ALL_APPLICATIONS);
			psAllApps.setInt(1, applicationId);
			int numRowsDeleted = executeUpdate("deleteApplication", psAllApps);
			psAllApps.close();

			// The counts from the two child deletes are ignored; an application with no overrides
			// or definitions still returns TRUE if its own row was removed.
			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Removes the group's overrides (link type 2) and memberships before the group row. Returns
	 * TRUE only if the group row was deleted. No persisted check is made.
	 */
	@Override
	public Boolean deleteGroup(Group group) throws Exception {
		Boolean result = Boolean.FALSE;

		int groupId = group.getId();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psAllPerms = null;
		PreparedStatement psAllLinks = null;
		PreparedStatement psAllGroups = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			// delete any permission overrides for this group
			psAllPerms = connection.getConnection().prepareStatement(SQL_DELETE_GROUP_FROM_ALL_PERMISSION_OVERRIDES);
			psAllPerms.setInt(1, groupId);
			executeUpdate("deleteGroup", psAllPerms);
			psAllPerms.close();

			// delete any user-group links for this group
			psAllLinks = connection.getConnection().prepareStatement(SQL_DELETE_GROUP_FROM_ALL_USER_GROUP_LINKS);
			psAllLinks.setInt(1, groupId);
			executeUpdate("deleteGroup", psAllLinks);
			psAllLinks.close();

			// delete group
			psAllGroups = connection.getConnection().prepareStatement(SQL_DELETE_GROUP_FROM_ALL_GROUPS);
			psAllGroups.setInt(1, groupId);
			int numRowsDeleted = executeUpdate("deleteGroup", psAllGroups);
			psAllGroups.close();
			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * An unpersisted permission has no rows and counts as deleted, so it returns TRUE without
	 * touching the database. Otherwise every override of the permission, for groups and users
	 * alike, is removed before the definition.
	 */
	@Override
	public Boolean deletePermission(Permission permission) throws Exception {
		Boolean result = Boolean.FALSE;

		int permissionId = permission.getId();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psAllOverrides = null;
		PreparedStatement psAllPerms = null;

		if (!permission.isPersisted()) {
			return Boolean.TRUE;
		}

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();

			// delete all permission links for this permission
			psAllOverrides = connection.getConnection()
					.prepareStatement(SQL_DELETE_PERMISSION_FROM_ALL_PERMISSION_OVERRIDES);
			psAllOverrides.setInt(1, permissionId);
			executeUpdate("deletePermission", psAllOverrides);
			psAllOverrides.close();

			// delete the permission
			psAllPerms = connection.getConnection().prepareStatement(SQL_DELETE_PERMISSION);
			psAllPerms.setInt(1, permissionId);
			int numRowsDeleted = executeUpdate("deletePermission", psAllPerms);
			psAllPerms.close();
			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Unpersisted links return TRUE without a query; otherwise TRUE means a row with the link's id
	 * was found and deleted.
	 */
	@Override
	public Boolean deletePermissionLink(PermissionLink link) throws Exception {
		Boolean result = Boolean.FALSE;
		JDBCConnectionWrapper connection = null;

		if (!link.isPersisted()) {
			return Boolean.TRUE;
		}

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();

			// delete permission link
			PreparedStatement psPerm = connection.getConnection().prepareStatement(SQL_DELETE_PERMISSIONLINK);
			psPerm.setInt(1, link.getId());
			int numRowsDeleted = executeUpdate("deletePermissionLink", psPerm);
			psPerm.close();

			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Removes user overrides (link type 3) and all memberships before the user row. An unpersisted
	 * user returns true without a query, and the Boolean result is unboxed on return.
	 */
	@Override
	public boolean deleteUser(User user) throws Exception {
		Boolean result = Boolean.FALSE;

		int userId = user.getId();
		JDBCConnectionWrapper connection = null;

		if (!user.isPersisted()) {
			return Boolean.TRUE;
		}

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();

			// delete permission links for this user
			PreparedStatement psOverrides = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_USER_FROM_ALL_PERMISSION_OVERRIDES);
			psOverrides.setInt(1, userId);
			executeUpdate("deleteUser", psOverrides);
			psOverrides.close();

			// remove user from any groups
			PreparedStatement psAllGroups = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_USER_FROM_ALL_GROUPS);
			psAllGroups.setInt(1, userId);
			executeUpdate("deleteUser", psAllGroups);
			psAllGroups.close();

			// delete the user
			PreparedStatement psAllUsers = connection.getConnection()
					.prepareStatement(ClarifyDatabaseAccessor.SQL_DELETE_USER_FROM_ALL_USERS);
			psAllUsers.setInt(1, userId);
			int numRowsDeleted = executeUpdate("deleteUser", psAllUsers);
			psAllUsers.close();
			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Deletes by link id only; removeUserFromGroup deletes by user and group ids instead.
	 */
	@Override
	public Boolean deleteUserGroupLink(UserGroupLink link) throws Exception {
		Boolean result = Boolean.FALSE;

		JDBCConnectionWrapper connection = null;
		if (!link.isPersisted()) {
			return Boolean.TRUE;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();

			// delete user-group link
			PreparedStatement psLink = connection.getConnection().prepareStatement(SQL_DELETE_USERGROUPLINK);
			psLink.setInt(1, link.getId());
			int numRowsDeleted = executeUpdate("deleteUserGroupLink", psLink);
			psLink.close();

			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}
		return result;
	}

	/**
	 * Maps each application to the default allowed value of its 'Access' definition. Overrides are
	 * not applied here.
	 */
	@Override
	public Map<Application, Boolean> getAccessPermissionForAllApplications() throws Exception {
		Map<Application, Boolean> result = new HashMap<Application, Boolean>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAccessPermissionForAllApplications", statement,
					SQL_GET_ACCESS_PERMISSION_FOR_ALL_APPLICATIONS);
			while (resultSet.next()) {
				Application application = new Application(resultSet);
				Boolean allowed = resultSet.getBoolean("allowed");
				result.put(application, allowed);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}
		return result;
	}

	/**
	 * Lists the 'Access' definition of every application, in no particular order.
	 */
	@Override
	public List<Permission> getAccessPermissions() throws Exception {
		List<Permission> result = new ArrayList<Permission>();

		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAccessPermissions", statement, SQL_GET_ACCESS_PERMISSIONS);
			while (resultSet.next()) {
				Permission permission = new Permission(resultSet);
				result.add(permission);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}
		return result;
	}

	/**
	 * Returns the group's overrides whose definition is 'Access', matched by the group id as
	 * link_Id with link type 2.
	 */
	@Override
	public List<PermissionLink> getAccessOverridesForGroup(Group group) throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();

		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(SQL_GET_ACCESS_PERMISSION_OVERRIDES_FOR_GROUP);
			psGroup.setInt(1, group.getId());
			resultSet = executeQuery("getAccessOverridesForGroup", psGroup);
			while (resultSet.next()) {
				PermissionLink override = new PermissionLink(resultSet);
				result.add(override);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psGroup, connection);
		}
		return result;
	}

	/**
	 * Same as the group variant, for link type 3 with the user id as link_Id.
	 */
	@Override
	public List<PermissionLink> getAccessOverridesForUser(User user) throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psOverrides = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psOverrides = connection.getConnection().prepareStatement(SQL_GET_ACCESS_PERMISSION_OVERRIDES_FOR_USER);
			psOverrides.setInt(1, user.getId());
			resultSet = executeQuery("getAccessOverridesForUser", psOverrides);
			while (resultSet.next()) {
				PermissionLink override = new PermissionLink(resultSet);
				result.add(override);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psOverrides, connection);
		}
		return result;
	}

	/**
	 * All applications, sorted by name in SQL.
	 */
	@Override
	public List<Application> getAllApplications() throws Exception {
		List<Application> result = new ArrayList<Application>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllApplications", statement, SQL_GET_ALL_APPLICATIONS);
			while (resultSet.next()) {
				Application application = new Application(resultSet);
				result.add(application);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	/**
	 * For department groups, the description is replaced by the entry that
	 * OpsConsolePermissionsService's department number-to-name map holds for the group's name, so
	 * those names act as department keys. Other groups keep their stored description.
	 */
	@Override
	public List<Group> getAllGroups() throws Exception {
		List<Group> result = new ArrayList<Group>();
		JDBCConnectionWrapper connection = null;

		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllGroups", statement, SQL_GET_ALL_GROUPS);
			// The map is fetched once before the loop and reused for every row.
			Map<String, String> departmentNumberToNameMap = OpsConsolePermissionsService
					.getDepartmentNumberToNameMap();
			while (resultSet.next()) {
				Group group = new Group(resultSet);
				if (group.isDepartmentGroup()) {
					String name = departmentNumberToNameMap.get(group.getName());
					group.setDescription(name);
				}
				result.add(group);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	/**
	 * Only groups stored with dept_Group = 0, with their stored descriptions and no map lookup.
	 */
	@Override
	public List<Group> getAllNonDepartmentGroups() throws Exception {
		List<Group> result = new ArrayList<Group>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllNonDepartmentGroups", statement, SQL_GET_ALL_NON_DEPARTMENT_GROUPS);
			while (resultSet.next()) {
				Group group = new Group(resultSet);

				result.add(group);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	/**
	 * Department groups (dept_Group = 1) with their stored description, which putGroup always
	 * writes as empty.
	 */
	@Override
	public List<Group> getAllDepartmentGroups() throws Exception {
		List<Group> result = new ArrayList<Group>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllDepartmentGroups", statement, SQL_GET_ALL_DEPARTMENT_GROUPS);
			while (resultSet.next()) {
				Group group = new Group(resultSet);
				result.add(group);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	@Override
	public List<Permission> getAllPermissions() throws Exception {
		List<Permission> result = new ArrayList<Permission>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllPermissions", statement, SQL_GET_ALL_PERMISSIONS);
			while (resultSet.next()) {
				Permission permission = new Permission(resultSet);
				result.add(permission);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;
	}

	/**
	 * Super-user flags come from buildSuperUserSet, which opens a second connection while this
	 * result set is still open. Each matched id is removed from the set after use, so the set only
	 * shrinks; it is local to this call.
	 */
	@Override
	public List<User> getAllUsers() throws Exception {
		List<User> result = new ArrayList<User>();

		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getAllUsers", statement, SQL_GET_ALL_USERS);

			Set<Integer> superUserIds = buildSuperUserSet();

			while (resultSet.next()) {
				User user = new User(resultSet);
				if (superUserIds.contains(user.getId())) {
					user.setSuperUser(true);
					superUserIds.remove(user.getId());
				}
				result.add(user);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}

		return result;

	}

	@Override
	public Application getApplicationForId(int id) throws Exception {
		Application result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psApp = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psApp = connection.getConnection().prepareStatement(SQL_GET_APPLICATION_FOR_ID);
			psApp.setInt(1, id);
			resultSet = executeQuery("getApplicationForId", psApp);
			if (resultSet.next()) {
				result = new Application(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApp, connection);
		}
		return result;
	}

	/**
	 * Exact name match; returns the first row or null. putApplication uses it both for the
	 * duplicate check and the re-read after writing.
	 */
	@Override
	public Application getApplicationForName(String name) throws Exception {
		Application result = null;
		JDBCConnectionWrapper connection = null;
		ResultSet resultSet = null;
		PreparedStatement psApp = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psApp = connection.getConnection().prepareStatement(SQL_GET_APPLICATION_FOR_NAME);
			psApp.setString(1, name);
			resultSet = executeQuery("getApplicationForName", psApp);
			if (resultSet.next()) {
				result = new Application(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApp, connection);
		}
		return result;
	}

	/**
	 * Blank names return null without a query. The name is trimmed before the lookup, and on a hit
	 * the returned group's description is set to the trimmed name. This replaces the stored
	 * description on the returned object only.
	 */
	@Override
	public Group getDepartmentGroupForName(String departmentName) throws Exception {
		Group group = null;
		if (!StringHelper.hasText(departmentName))
			return group;
		departmentName = departmentName.trim();
		group = getGroupForName(departmentName);
		if (group != null)
			group.setDescription(departmentName);
		return group;
	}

	@Override
	public Group getGroupForId(int id) throws Exception {
		Group group = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(SQL_GET_GROUP_FOR_ID);
			psGroup.setInt(1, id);
			resultSet = executeQuery("getGroupForId", psGroup);
			if (resultSet.next()) {
				group = new Group(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psGroup, connection);
		}
		return group;
	}

	/**
	 * Blank or null names return null without a query. The comparison is plain equality in SQL,
	 * unlike the lower-cased user name lookup.
	 */
	@Override
	public Group getGroupForName(String name) throws Exception {
		Group group = null;

		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;
		ResultSet resultSet = null;
		if (!StringHelper.hasText(name))
			return group;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(SQL_GET_GROUP_FOR_NAME);
			psGroup.setString(1, name);
			resultSet = executeQuery("getGroupForName", psGroup);
			if (resultSet.next()) {
				group = new Group(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psGroup, connection);
		}
		return group;
	}

	/**
	 * Every membership link of the user, in database order.
	 */
	@Override
	public List<UserGroupLink> getGroupLinksForUser(User user) throws Exception {
		List<UserGroupLink> result = new ArrayList<UserGroupLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psUser = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psUser = connection.getConnection().prepareStatement(SQL_GET_GROUPLINKS_FOR_USER);
			psUser.setInt(1, user.getId());
			resultSet = executeQuery("getGroupLinksForUser", psUser);
			while (resultSet.next()) {
				UserGroupLink link = new UserGroupLink(resultSet);
				result.add(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psUser, connection);
		}

		return result;

	}

	/**
	 * Maps each permission name to the group's override for the application. Both group and
	 * application must be persisted, or an empty map returns without a query.
	 */
	@Override
	public Map<String, Boolean> getGroupOverridesForApplication(Group group, Application application) throws Exception {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psApp = null;
		ResultSet resultSet = null;
		if (group.isPersisted() && application.isPersisted()) {
			try {
				connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
				psApp = connection.getConnection().prepareStatement(SQL_GET_GROUP_OVERRIDES_FOR_APPLICATION);
				psApp.setInt(1, group.getId());
				psApp.setInt(2, application.getId());
				resultSet = executeQuery("getGroupOverridesForApplication", psApp);
				while (resultSet.next()) {
					String permissionName = resultSet.getString("permission");
					Boolean allowed = resultSet.getBoolean("allowed");
					result.put(permissionName, allowed);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				ConnectionsUtils.closeConnection(resultSet, psApp, connection);
			}
			return result;
		}
		return result;
	}

	/**
	 * The groups come from user.getGroups(), so the user's group list must already be filled, as
	 * buildUser does.
	 */
	@Override
	public Boolean getGroupAndUserOverrideForPermission(Permission permission, User user) throws Exception {
		// indicator = (number of allowing group overrides)
		// + (100 + 10 * number of allowing user overrides, if the user has
		// an override)
		Boolean result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psUOIP = null;
		ResultSet resultSet = null;

		StringBuilder buffer = new StringBuilder();
		for (Group group : user.getGroups()) {
			buffer.append(group.getId()).append(",");
		}
		// An empty group list becomes the single id -1, which keeps the IN ( ) clause valid. Ids
		// are appended as integers, for example groups 4 and 9 give "4,9".
		String ids = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "-1";
		String sql = String.format(SQL_GET_GROUP_AND_USER_OVERRIDE_INDICATOR_FOR_PERMISSION, ids);

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psUOIP = connection.getConnection().prepareStatement(sql);

			// Parameter order follows the query: the permission id for the group branch, then the
			// user id and permission id for the user branch.
			psUOIP.setInt(1, permission.getId());
			psUOIP.setInt(2, user.getId());
			psUOIP.setInt(3, permission.getId());

			resultSet = executeQuery("getGroupAndUserOverrideForPermission", psUOIP);

			// No row means neither the groups nor the user have an override for this permission,
			// and the result stays null.
			if (resultSet.next()) {
				// Worked example: one group allows and one denies with no user row gives 1, so
				// TRUE. The same groups with a denying user row give 1 + 100 = 101, so FALSE. With
				// an allowing user row they give 1 + 110 = 111, so TRUE.
				int indicator = resultSet.getInt(1);
				if (indicator >= 110) {
					// user override allows
					result = Boolean.TRUE;
				} else if (indicator >= 100) {
					// user override denies, group overrides are irrelevant
					result = Boolean.FALSE;
				} else if (indicator > 0) {
					// no user override, at least one group override allows
					result = Boolean.TRUE;
				} else {
					// no user override, group overrides all deny
					result = Boolean.FALSE;
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psUOIP, connection);
		}
		return result;
	}

	/**
	 * Delegates with the application's id.
	 */
	@Override
	public Boolean getGroupsOverrideForPermissionName(List<Group> groups, Application application,
			String permissionName) throws Exception {
		return getGroupsOverrideForPermissionName(groups, application.getId(), permissionName);
	}

	/**
	 * Returns null when groups is null or empty, the name is blank, or no override row exists.
	 * Returns TRUE as soon as any group's override allows, and FALSE when rows exist and all deny.
	 * Example: rows false then true set FALSE, then TRUE, and stop.
	 */
	@Override
	public Boolean getGroupsOverrideForPermissionName(List<Group> groups, int applicationId, String permissionName)
			throws Exception {
		Boolean result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psOPN = null;
		ResultSet resultSet = null;
		if (groups == null || groups.size() == 0 || !StringHelper.hasText(permissionName))
			return result;
		StringBuilder buffer = new StringBuilder();
		for (Group group : groups) {
			buffer.append(group.getId()).append(",");
		}
		// Drops the trailing comma; the guard above ensures at least one id was appended.
		String ids = buffer.substring(0, buffer.length() - 1);
		String sql = String.format(SQL_GET_GROUPS_OVERRIDE_FOR_PERMISSION_NAME, ids);
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psOPN = connection.getConnection().prepareStatement(sql);
			psOPN.setInt(1, applicationId);
			psOPN.setString(2, permissionName);
			resultSet = executeQuery("getGroupsOverrideForPermissionName", psOPN);
			while (resultSet.next()) {
				boolean allowed = resultSet.getBoolean("allowed");
				if (allowed) {
					result = Boolean.TRUE;
					break;
				}
				result = Boolean.FALSE;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psOPN, connection);
		}

		return result;
	}

	/**
	 * Per application id, merges the groups' 'Access' overrides so that any allow wins. The first
	 * row sets the value, and later rows can only raise FALSE to TRUE. Null or empty groups return
	 * an empty map without a query.
	 */
	@Override
	public Map<Integer, Boolean> getGroupsOverridesForAccess(List<Group> groups) throws Exception {
		Map<Integer, Boolean> result = new HashMap<Integer, Boolean>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		if (groups == null || groups.size() == 0)
			return result;
		StringBuilder buffer = new StringBuilder();
		for (Group group : groups) {
			buffer.append(group.getId()).append(",");
		}
		String ids = buffer.substring(0, buffer.length() - 1);
		String sql = String.format(SQL_GET_GROUPS_ACCESS_OVERRIDES_FOR_ALL_APPLICATIONS, ids);
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getGroupsOverridesForAccess", statement, sql);
			while (resultSet.next()) {
				Integer applicationId = resultSet.getInt("applicationId");
				Boolean allowed = resultSet.getBoolean("allowed");
				if (result.containsKey(applicationId)) {
					Boolean oldAllowed = result.get(applicationId);
					// Skips when the entry is already TRUE or the new row denies; only a FALSE
					// followed by an allowing row changes the entry. Example for application 5:
					// rows false, false, true give false, false, true.
					if (oldAllowed || !allowed)
						continue;
					result.put(applicationId, Boolean.TRUE);
				} else {
					result.put(applicationId, allowed);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}
		return result;
	}

	/**
	 * Same any-allow merge as getGroupsOverridesForAccess, keyed by permission name within one
	 * application. There is no catch block: failures still close resources in the finally and then
	 * propagate.
	 */
	@Override
	public Map<String, Boolean> getGroupsOverridesForApplication(List<Group> groups, Application application)
			throws Exception {
		Map<String, Boolean> result = new HashMap<String, Boolean>();

		JDBCConnectionWrapper connection = null;
		PreparedStatement psApp = null;
		ResultSet resultSet = null;
		if (groups == null || groups.size() == 0)
			return result;
		StringBuilder buffer = new StringBuilder();
		for (Group group : groups) {
			buffer.append(group.getId()).append(",");
		}
		String ids = buffer.substring(0, buffer.length() - 1);
		String sql = String.format(SQL_GET_GROUPS_OVERRIDES_FOR_APPLICATION, ids);
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psApp = connection.getConnection().prepareStatement(sql);
			psApp.setInt(1, application.getId());
			resultSet = executeQuery("getGroupsOverridesForApplication", psApp);
			while (resultSet.next()) {
				String permissionName = resultSet.getString("permission");
				Boolean allowed = resultSet.getBoolean("allowed");

				if (result.containsKey(permissionName)) {
					Boolean oldAllowed = result.get(permissionName);
					if (oldAllowed || !allowed)
						continue;
					result.put(permissionName, Boolean.TRUE);
				} else {
					result.put(permissionName, allowed);
				}
			}
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApp, connection);
		}

		return result;
	}

	/**
	 * A null user gives an empty list. Otherwise the department group is looked up from the user's
	 * stored department, trimmed, and no company group is added.
	 */
	@Override
	public List<Group> getGroupsForUser(User user) throws Exception {
		List<Group> result = new ArrayList<Group>();
		if (user == null)
			return result;
		Group departmentGroup = this.getDepartmentGroupForName(user.getDepartment());
		result.addAll(getGroupsForUser(user, departmentGroup));
		return result;
	}

	/**
	 * Two-argument form, without a company group. Unlike the three-argument form, it closes the
	 * result set and statement through the finally.
	 */
	@Override
	public List<Group> getGroupsForUser(User user, Group departmentGroup) throws Exception {
		List<Group> result = new ArrayList<Group>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;
		ResultSet resultSet = null;
		try {
			if (user.isPersisted()) {
				int userId = user.getId();
				connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
				psGroup = connection.getConnection()
						.prepareStatement(SQL_GET_GROUPS_FOR_USER_IN_DATABASE);
				psGroup.setInt(1, userId);
				resultSet = executeQuery("getGroupsForUser", psGroup);
				while (resultSet.next()) {
					Group group = new Group(resultSet);
					if (group != null) {
						result.add(group);

					}
				}

			}
			if (departmentGroup != null)
				result.add(departmentGroup);
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psGroup, connection);
		}
		return result;
	}

	/**
	 * All overrides of one permission, group and user rows alike.
	 */
	@Override
	public List<PermissionLink> getOverridesForPermission(Permission permission) throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPerm = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPerm = connection.getConnection().prepareStatement(SQL_GET_OVERRIDES_FOR_PERMISSION);
			psPerm.setInt(1, permission.getId());
			resultSet = executeQuery("getOverridesForPermission", psPerm);
			while (resultSet.next()) {
				PermissionLink link = new PermissionLink(resultSet);
				result.add(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPerm, connection);
		}
		return result;
	}

	/**
	 * Returns the definition with that id, or null.
	 */
	@Override
	public Permission getPermissionForId(int id) throws Exception {
		Permission result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPerm = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPerm = connection.getConnection().prepareStatement(SQL_GET_PERMISSION_FOR_ID);
			psPerm.setInt(1, id);
			resultSet = executeQuery("getPermissionForId", psPerm);
			if (resultSet.next()) {
				result = new Permission(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPerm, connection);
		}
		return result;
	}

	/**
	 * Permission names are unique per application, so at most one row is expected; the first one
	 * is returned.
	 */
	@Override
	public Permission getPermissionForNameAndApplicationId(String name, int applicationId) throws Exception {
		Permission result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPNA = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPNA = connection.getConnection().prepareStatement(SQL_GET_PERMISSION_FOR_NAME_AND_APPLICATION_ID);
			psPNA.setString(1, name);
			psPNA.setInt(2, applicationId);
			resultSet = executeQuery("getPermissionForNameAndApplicationId", psPNA);
			if (resultSet.next()) {
				result = new Permission(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPNA, connection);
		}
		return result;
	}

	/**
	 * Joins on the application name, so a caller needs no application id; returns null when either
	 * name does not match.
	 */
	@Override
	public Permission getPermissionForNameAndApplicationName(String permissionName, String applicationName)
			throws Exception {
		Permission result = null;

		JDBCConnectionWrapper connection = null;
		PreparedStatement psPNA = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPNA = connection.getConnection().prepareStatement(SQL_GET_PERMISSION_FOR_NAME_AND_APPLICATION_NAME);
			psPNA.setString(1, permissionName);
			psPNA.setString(2, applicationName);
			resultSet = executeQuery("getPermissionForNameAndApplicationName", psPNA);
			if (resultSet.next()) {
				result = new Permission(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPNA, connection);
		}
		return result;
	}

	/**
	 * Keyed and sorted by permission name, so iteration order is alphabetical. Each definition is
	 * tagged Source.Application.
	 */
	@Override
	public TreeMap<String, Permission> getPermissionsForApplication(Application application) throws Exception {
		TreeMap<String, Permission> result = new TreeMap<String, Permission>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psApp = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psApp = connection.getConnection().prepareStatement(SQL_GET_PERMISSIONS_FOR_APPLICATION);
			psApp.setInt(1, application.getId());
			resultSet = executeQuery("getPermissionsForApplication", psApp);
			while (resultSet.next()) {
				Permission permission = new Permission(resultSet);
				permission.setSource(Permission.Source.Application);
				result.put(permission.getName(), permission);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApp, connection);
		}
		return result;
	}

	/**
	 * Finds the single override for a permission, owner id and link type (2 for a group, 3 for a
	 * user). The log label is getPermissionForId.
	 */
	@Override
	public PermissionLink getPermissionLink(int permissionDefId, int groupOrUserId, int linkType) throws Exception {
		PermissionLink result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psLink = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psLink = connection.getConnection().prepareStatement(SQL_GET_PERMISSIONLINK);
			psLink.setInt(1, permissionDefId);
			psLink.setInt(2, groupOrUserId);
			psLink.setInt(3, linkType);
			resultSet = executeQuery("getPermissionForId", psLink);
			if (resultSet.next()) {
				result = new PermissionLink(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psLink, connection);
		}
		return result;
	}

	/**
	 * Overrides of one group for one application, by ids.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForGroupAndApplication(int groupId, int applicationId)
			throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPGA = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPGA = connection.getConnection().prepareStatement(SQL_GET_PERMISSIONLINKS_FOR_GROUP_AND_APPLICATION);
			psPGA.setInt(1, groupId);
			psPGA.setInt(2, applicationId);
			resultSet = executeQuery("getPermissionLinksForGroupAndApplication", psPGA);
			while (resultSet.next()) {
				PermissionLink link = new PermissionLink(resultSet);
				result.add(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPGA, connection);
		}
		return result;
	}

	/**
	 * Null entries in groups are skipped; when every entry is null the method returns an empty
	 * list without a query.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForGroupsAndApplication(List<Group> groups, Application application)
			throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPGA = null;
		ResultSet resultSet = null;
		if (groups == null || groups.size() == 0)
			return result;
		StringBuilder buffer = new StringBuilder();
		for (Group group : groups) {
			if (group != null)
				buffer.append(group.getId()).append(",");
		}
		if (buffer.length() == 0)
			return result;
		String ids = buffer.substring(0, buffer.length() - 1);
		String sql = String.format(SQL_GET_PERMISSIONLINKS_FOR_GROUPS_AND_APPLICATION, ids);
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPGA = connection.getConnection().prepareStatement(sql);
			psPGA.setInt(1, application.getId());
			resultSet = executeQuery("getPermissionLinksForGroupsAndApplication", psPGA);
			while (resultSet.next()) {
				PermissionLink link = new PermissionLink(resultSet);
				result.add(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPGA, connection);
		}
		return result;
	}

	/**
	 * Overrides of one user (link type 3) for one application, by ids.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForUserAndApplication(int userId, int applicationId) throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPUA = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPUA = connection.getConnection().prepareStatement(SQL_GET_PERMISSIONLINKS_FOR_USER_AND_APPLICATION);
			psPUA.setInt(1, userId);
			psPUA.setInt(2, applicationId);
			resultSet = executeQuery("getPermissionLinksForUserAndApplication", psPUA);
			while (resultSet.next()) {
				PermissionLink link = new PermissionLink(resultSet);
				result.add(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPUA, connection);

		}
		return result;
	}

	/**
	 * Users linked to group 1, with department read from the table, unlike getUserForId and
	 * getUserForName.
	 */
	@Override
	public List<User> getSuperUsers() throws Exception {
		List<User> result = new ArrayList<User>();
		JDBCConnectionWrapper connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			statement = connection.getConnection().createStatement();
			resultSet = executeQuery("getSuperUsers", statement, SQL_GET_SUPERUSERS);
			while (resultSet.next()) {
				User user = new User(resultSet);
				result.add(user);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, connection);
		}
		return result;
	}

	/**
	 * Returns the user with that id or null; the query reads no department column.
	 */
	@Override
	public User getUserForId(int id) throws Exception {
		User result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psUser = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psUser = connection.getConnection().prepareStatement(SQL_GET_USER_FOR_ID);
			psUser.setInt(1, id);
			resultSet = executeQuery("getUserForId", psUser);
			if (resultSet.next()) {
				result = new User(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psUser, connection);
		}
		return result;
	}

	/**
	 * Returns the first row or null. The lower-cased comparison makes "ABC" and "abc" the same
	 * user.
	 */
	@Override
	public User getUserForName(String name) throws Exception {
		User result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psUser = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psUser = connection.getConnection().prepareStatement(SQL_GET_USER_FOR_NAME);
			psUser.setString(1, name);
			resultSet = executeQuery("getUserForName", psUser);
			if (resultSet.next()) {
				result = new User(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psUser, connection);
		}
		return result;
	}

	/**
	 * Looks up by group id and user id only; the passed link's own id is ignored.
	 */
	@Override
	public UserGroupLink getUserGroupLink(UserGroupLink link) throws Exception {
		UserGroupLink result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psLink = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psLink = connection.getConnection().prepareStatement(SQL_GET_USERGROUPLINK);
			psLink.setInt(1, link.getGroupId());
			psLink.setInt(2, link.getUserId());
			resultSet = executeQuery("getUserGroupLink", psLink);
			if (resultSet.next()) {
				result = new UserGroupLink(resultSet);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psLink, connection);
		}
		return result;
	}

	/**
	 * Delegates with the application's id.
	 */
	@Override
	public Boolean getUserOverrideForPermissionName(User user, Application application, String permissionName)
			throws Exception {
		return getUserOverrideForPermissionName(user, application.getId(), permissionName);
	}

	/**
	 * Returns null when the user has no override for that permission name in that application;
	 * otherwise returns the allowed value of the first row.
	 */
	@Override
	public Boolean getUserOverrideForPermissionName(User user, int applicationId, String permissionName)
			throws Exception {
		Boolean result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPerm = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPerm = connection.getConnection().prepareStatement(SQL_GET_USER_OVERRIDE_FOR_PERMISSION_NAME);
			psPerm.setInt(1, user.getId());
			psPerm.setInt(2, applicationId);
			psPerm.setString(3, permissionName);
			resultSet = executeQuery("getUserOverrideForPermissionName", psPerm);
			if (resultSet.next()) {
				result = resultSet.getBoolean("allowed");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psPerm, connection);
		}
		return result;
	}

	/**
	 * Maps application id to allowed from the user's 'Access' overrides. Unpersisted users get an
	 * empty map with no connection taken.
	 */
	@Override
	public Map<Integer, Boolean> getUserOverridesForAccess(User user) throws Exception {
		Map<Integer, Boolean> result = new HashMap<Integer, Boolean>(1);
		JDBCConnectionWrapper connection = null;
		PreparedStatement psApps = null;
		ResultSet resultSet = null;
		try {
			if (user.isPersisted()) {
				connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
				psApps = connection.getConnection().prepareStatement(SQL_GET_USER_ACCESS_OVERRIDES_FOR_ALL_APPLICATIONS);
				psApps.setInt(1, user.getId());
				resultSet = executeQuery("getUserOverridesForAccess", psApps);
				while (resultSet.next()) {
					int applicationId = resultSet.getInt("applicationId");
					boolean allowed = resultSet.getBoolean("allowed");
					result.put(applicationId, allowed);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApps, connection);
		}
		return result;
	}

	/**
	 * Unpersisted users return an empty map before any connection is opened.
	 */
	@Override
	public Map<String, Boolean> getUserOverridesForApplication(User user, Application application) throws Exception {
		Map<String, Boolean> result = new HashMap<String, Boolean>(1);
		JDBCConnectionWrapper connection = null;
		PreparedStatement psApp = null;
		ResultSet resultSet = null;
		if (!user.isPersisted())
			return result;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psApp = connection.getConnection().prepareStatement(SQL_GET_USER_OVERRIDES_FOR_APPLICATION);
			psApp.setInt(1, user.getId());
			psApp.setInt(2, application.getId());
			resultSet = executeQuery("getUserOverridesForApplication", psApp);
			while (resultSet.next()) {
				String permissionName = resultSet.getString("permission");
				Boolean allowed = resultSet.getBoolean("allowed");
				result.put(permissionName, allowed);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psApp, connection);
		}

		return result;
	}

	/**
	 * Members of the group, ordered by user name. With no catch block, failures propagate after
	 * the finally.
	 */
	@Override
	public List<User> getUsersForGroup(Group group) throws Exception {
		List<User> result = new ArrayList<User>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(SQL_GET_USERS_FOR_GROUP);
			psGroup.setInt(1, group.getId());
			resultSet = executeQuery("getUsersForGroup", psGroup);
			while (resultSet.next()) {
				User user = new User(resultSet);
				result.add(user);
			}

		} finally {
			ConnectionsUtils.closeConnection(resultSet, psGroup, connection);

		}
		return result;
	}

	/**
	 * True when any group reports isSuperUserGroup. An empty list gives false; groups must not be
	 * null.
	 */
	@Override
	public boolean isSuperUser(List<Group> groups) throws Exception {
		boolean result = false;
		for (Group group : groups) {
			if (group.isSuperUserGroup()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Inserts or updates depending on isPersisted. On insert, a same-named application raises
	 * ObjectWithSameNameExistsException; an update makes no name check. The row is re-read by
	 * name, so it carries the database id and timestamp; null if no row was written.
	 */
	@Override
	public Application putApplication(Application application) throws Exception {
		Application result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psIU = null;

		String unformattedSql;
		if (application.isPersisted()) {
			unformattedSql = SQL_PUT_APPLICATION_UPDATE;
		} else {
			// Check name
			Application existingApplication = getApplicationForName(application.getName());
			if (existingApplication != null) {
				String message = String.format("Duplicate application name: \"%s\"", existingApplication.getName());
				LOGGER.error(message);
				throw new ObjectWithSameNameExistsException(message);
			}
			unformattedSql = SQL_PUT_APPLICATION_INSERT;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psIU = connection.getConnection().prepareStatement(unformattedSql);
			psIU.setString(1, application.getName());
			psIU.setString(2, application.getDescription());
			psIU.setString(3, application.getUpdatedByUsername());
			// mod_dt is always the current time, whatever the object holds.
			psIU.setTimestamp(4, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			// Parameters 1 to 4 match both statements; the id is bound only for the update.
			if (application.isPersisted()) {
				psIU.setInt(5, application.getId());
			}
			int numRowsPut = executeUpdate("putApplication", psIU);
			if (numRowsPut > 0) {
				result = getApplicationForName(application.getName());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, psIU, connection);
		}
		return result;
	}

	/**
	 * Same insert-or-update pattern as putApplication, with the duplicate check by exact group
	 * name on insert only.
	 */
	@Override
	public Group putGroup(Group group) throws Exception {
		Group result = null;

		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;

		String unformattedSql;
		if (group.isPersisted()) {
			unformattedSql = SQL_PUT_GROUP_UPDATE;
		} else {
			// Check name
			Group existingGroup = getGroupForName(group.getName());
			if (existingGroup != null) {
				String message = String.format("Duplicate group name: \"%s\"", existingGroup.getName());
				LOGGER.error(message);
				throw new ObjectWithSameNameExistsException(message);
			}
			unformattedSql = SQL_PUT_GROUP_INSERT;
		}
		// Department groups are always stored with an empty description. Their shown description
		// is set later by getAllGroups or getDepartmentGroupForName.
		String description = group.isDepartmentGroup() ? "" : group.getDescription();
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(unformattedSql);
			psGroup.setString(1, group.getName());
			psGroup.setString(2, description);
			psGroup.setBoolean(3, group.isDepartmentGroup());
			psGroup.setString(4, group.getUpdatedByUsername());
			psGroup.setTimestamp(5, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			if (group.isPersisted()) {
				psGroup.setInt(6, group.getId());
			}
			int numRowsPut = executeUpdate("putGroup", psGroup);
			if (numRowsPut > 0) {
				result = getGroupForName(group.getName());
			}

		} finally {
			ConnectionsUtils.closeConnection(null, psGroup, connection);
		}
		return result;
	}

	/**
	 * The insert-time duplicate check uses name plus application id, so the same permission name
	 * may exist in different applications. The re-read uses the same pair.
	 */
	@Override
	public Permission putPermission(Permission permission) throws Exception {
		Permission result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPerm = null;

		String unformattedSql;
		if (permission.isPersisted()) {
			unformattedSql = SQL_PUT_PERMISSION_UPDATE;
		} else {
			// Check name
			Permission existingPermission = getPermissionForNameAndApplicationId(permission.getName(),
					permission.getApplicationId());
			if (existingPermission != null) {
				String message = "Duplicate permission name: \"" + existingPermission.getName() + "\"";
				LOGGER.error(message);
				throw new ObjectWithSameNameExistsException(message);
			}
			unformattedSql = SQL_PUT_PERMISSION_INSERT;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPerm = connection.getConnection().prepareStatement(unformattedSql);
			psPerm.setString(1, permission.getName());
			psPerm.setString(2, permission.getDescription());
			psPerm.setInt(3, permission.getApplicationId());
			psPerm.setBoolean(4, permission.isAllowed());
			psPerm.setString(5, permission.getUpdatedByUsername());
			psPerm.setTimestamp(6, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			if (permission.isPersisted()) {
				psPerm.setInt(7, permission.getId());
			}
			int numRowsPut = executeUpdate("putPermission", psPerm);
			if (numRowsPut > 0) {
				result = getPermissionForNameAndApplicationId(permission.getName(), permission.getApplicationId());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, psPerm, connection);
		}
		return result;
	}

	/**
	 * Duplicate check on permission id, link id and link type, on insert only; the re-read after
	 * writing uses the same three values.
	 */
	@Override
	public PermissionLink putPermissionLink(PermissionLink permissionLink) throws Exception {
		PermissionLink result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psPerm = null;

		String unformattedSql;
		if (permissionLink.isPersisted()) {
			unformattedSql = SQL_PUT_PERMISSIONLINK_UPDATE;
		} else {
			// Check for duplicate entry
			PermissionLink existingPermissionLink = getPermissionLink(permissionLink.getPermissionId(),
					permissionLink.getLinkId(), permissionLink.getLinkTypeAsInt());
			if (existingPermissionLink != null) {
				String message = "Duplicate permission link";
				LOGGER.error(message);
				throw new ObjectWithSameNameExistsException(message);
			}
			unformattedSql = SQL_PUT_PERMISSIONLINK_INSERT;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psPerm = connection.getConnection().prepareStatement(unformattedSql);
			psPerm.setInt(1, permissionLink.getApplicationId());
			psPerm.setInt(2, permissionLink.getPermissionId());
			psPerm.setInt(3, permissionLink.getLinkTypeAsInt());
			psPerm.setInt(4, permissionLink.getLinkId());
			psPerm.setBoolean(5, permissionLink.isAllowed());
			psPerm.setString(6, permissionLink.getUpdatedByUsername());
			psPerm.setTimestamp(7, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			if (permissionLink.isPersisted()) {
				psPerm.setInt(8, permissionLink.getId());
			}
			int numRowsPut = executeUpdate("putPermissionLink", psPerm);
			if (numRowsPut > 0) {
				result = getPermissionLink(permissionLink.getPermissionId(), permissionLink.getLinkId(),
						permissionLink.getLinkTypeAsInt());
			}
		} finally {
			ConnectionsUtils.closeConnection(null, psPerm, connection);
		}
		return result;
	}

	/**
	 * The insert-time duplicate check on user name ignores case. Neither statement writes a
	 * department.
	 */
	@Override
	public User putUser(User user) throws Exception {
		User result = null;

		JDBCConnectionWrapper connection = null;
		PreparedStatement psUser = null;

		String unformattedSql;
		if (user.isPersisted()) {
			unformattedSql = SQL_PUT_USER_UPDATE;
		} else {
			// Check name
			User existingUser = getUserForName(user.getUserName());
			if (existingUser != null) {
				String message = "Duplicate user name: \"" + existingUser.getUserName() + "\"";
				LOGGER.error(message);
				throw new ObjectWithSameNameExistsException(message);
			}
			unformattedSql = SQL_PUT_USER_INSERT;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psUser = connection.getConnection().prepareStatement(unformattedSql);
			psUser.setString(1, user.getFirstName());
			psUser.setString(2, user.getLastName());
			psUser.setString(3, user.getUserName());
			psUser.setString(4, user.getUpdatedByUsername());
			psUser.setTimestamp(5, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			if (user.isPersisted()) {
				psUser.setInt(6, user.getId());
			}
			int numRowsPut = executeUpdate("putUser", psUser);
			if (numRowsPut > 0) {
				result = getUserForName(user.getUserName());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, psUser, connection);
		}
		return result;
	}

	/**
	 * Inserts the link, then re-reads it by group and user id to return it with its database id.
	 */
	@Override
	public UserGroupLink putUserGroupLink(UserGroupLink link) throws Exception {
		UserGroupLink result = null;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psLink = null;

		// A user already in the group keeps the link that exists; no second one is inserted.
		UserGroupLink existing = this.getUserGroupLink(link);
		if (existing != null) {
			return existing;
		}
		try {

			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psLink = connection.getConnection().prepareStatement(SQL_PUT_USERGROUPLINK);
			psLink.setInt(1, link.getGroupId());
			psLink.setInt(2, link.getUserId());
			psLink.setString(3, link.getUpdatedByUsername());
			psLink.setTimestamp(4, new Timestamp(Calendar.getInstance().getTimeInMillis()));
			int numRowsPut = executeUpdate("putUserGroupLink", psLink);
			if (numRowsPut > 0) {
				result = this.getUserGroupLink(link);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, psLink, connection);
		}
		return result;
	}

	/**
	 * Deletes every link row for that user and group pair; TRUE if at least one was removed.
	 */
	@Override
	public Boolean removeUserFromGroup(User user, Group group) throws Exception {
		Boolean result = Boolean.FALSE;
		JDBCConnectionWrapper connection = null;
		PreparedStatement psGroup = null;

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psGroup = connection.getConnection().prepareStatement(SQL_REMOVE_USER_FROM_GROUP);
			psGroup.setInt(1, user.getId());
			psGroup.setInt(2, group.getId());
			int numRowsDeleted = executeUpdate("removeUserFromGroup", psGroup);
			if (numRowsDeleted > 0) {
				result = Boolean.TRUE;
			}
		} finally {
			ConnectionsUtils.closeConnection(null, psGroup, connection);
		}

		return result;
	}

	/**
	 * Returns TRUE only when the user's latest audit entry names deptGroupName exactly, using
	 * case-sensitive equals. Both names blank gives FALSE. A blank user name also gives FALSE,
	 * because getDeptGroupAudit returns an empty list for it.
	 */
	@Override
	public Boolean userDeptGroupAuditExists(String userName, String deptGroupName) throws Exception {
		List<DeptGroupAudit> auditEntries = null;
		Boolean results = Boolean.FALSE;

		if (isBlank(userName) && isBlank(deptGroupName)) {
			return Boolean.FALSE;
		}

		auditEntries = this.getDeptGroupAudit(userName);

		if (auditEntries.isEmpty()) {
			results = Boolean.FALSE;
		} else {
			// The last element is the most recent entry, by the query's order.
			DeptGroupAudit recent = auditEntries.get(auditEntries.size() - 1);
			results = deptGroupName.equals(recent.getGroupName());
		}

		return results;
	}

	/**
	 * Every audit row, oldest first.
	 */
	@Override
	public List<DeptGroupAudit> getDeptGroupAudit() throws Exception {
		List<DeptGroupAudit> result = new ArrayList<DeptGroupAudit>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psDeptGroupAudit = null;
		ResultSet resultSet = null;
		LOGGER.debug("Enter getDeptGroupAudit()");
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psDeptGroupAudit = connection.getConnection().prepareStatement(SQL_GET_ALL_DEPT_GROUP_AUDIT);
			resultSet = executeQuery("getDeptGroupAudit", psDeptGroupAudit);
			while (resultSet.next()) {
				DeptGroupAudit dga = new DeptGroupAudit(resultSet);
				result.add(dga);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psDeptGroupAudit, connection);
		}

		LOGGER.debug("Exit getDeptGroupAudit() - result.size=" + result.size());
		return result;
	}

	/**
	 * The user name is compared in lower case; blank names return an empty list without a query.
	 */
	@Override
	public List<DeptGroupAudit> getDeptGroupAudit(String userName) throws Exception {
		List<DeptGroupAudit> result = new ArrayList<DeptGroupAudit>();
		JDBCConnectionWrapper connection = null;
		PreparedStatement psDeptGroupAudit = null;
		ResultSet resultSet = null;

		if (isBlank(userName)) {
			return result;
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psDeptGroupAudit = connection.getConnection().prepareStatement(SQL_GET_DEPT_GROUP_AUDIT_BY_USER);
			psDeptGroupAudit.setString(1, userName);
			resultSet = executeQuery("getDeptGroupAudit_User", psDeptGroupAudit);
			while (resultSet.next()) {
				DeptGroupAudit dga = new DeptGroupAudit(resultSet);
				result.add(dga);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psDeptGroupAudit, connection);
		}

		return result;
	}

	/**
	 * Null, empty and whitespace-only strings count as blank.
	 */
	private static boolean isBlank(String userName) {
		if (userName == null) {
			return true;
		}
		return userName.trim().isEmpty() ? true : false;

	}

	/**
	 * Validates before touching the database: a null audit, or a blank user or group name, throws
	 * IllegalArgumentException. Missing entry time and mod_dt default to the same current
	 * timestamp. A missing mod_by defaults to the audited user name.
	 */
	@Override
	public void createDeptGroupAudit(DeptGroupAudit newAudit) throws Exception {
		JDBCConnectionWrapper connection = null;
		PreparedStatement psDeptGroupAudit = null;

		// Taken once, so entry_time and mod_dt are equal when both default.
		Timestamp NOW = new Timestamp(Calendar.getInstance().getTimeInMillis());

		if (newAudit == null) {
			throw new IllegalArgumentException("newAudit cannot be null!");
		}

		if (isBlank(newAudit.getUserName()) || isBlank(newAudit.getGroupName())) {
			throw new IllegalArgumentException("user name and group name must be set!");
		}
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psDeptGroupAudit = connection.getConnection().prepareStatement(SQL_PUT_DEPT_GROUP_AUDIT);
			psDeptGroupAudit.setTimestamp(1, newAudit.getEntryTime() == null ? NOW : newAudit.getEntryTime());
			psDeptGroupAudit.setString(2, newAudit.getUserName());
			psDeptGroupAudit.setString(3, newAudit.getGroupName());
			psDeptGroupAudit.setString(4,
					newAudit.getUpdatedByUsername() == null ? newAudit.getUserName() : newAudit.getUpdatedByUsername());
			psDeptGroupAudit.setTimestamp(5, newAudit.getTimestamp() == null ? NOW : newAudit.getTimestamp());

			executeUpdate("createDeptGroupAudit", psDeptGroupAudit);

		} catch (Exception e) {
			LOGGER.error("createDeptGroupAudit: ERROR - " + e.getMessage(), e);
			throw e;
		} finally {
			ConnectionsUtils.closeConnection(null, psDeptGroupAudit, connection);
		}
	}

	/**
	 * Replaces the target group's overrides with copies of the source group's. Both groups must
	 * exist, be department groups and differ before anything is deleted. The target's overrides
	 * are deleted on this connection, then the source's are read through
	 * getPermissionLinksForGroup and inserted one by one. Returns the target re-read by name.
	 */
	@Override
	public Group replaceDepartmentGroupPermissions(Group source, Group target) throws Exception {
		Group result = null;
		JDBCConnectionWrapper connection = null;
		List<PermissionLink> permLinks = null;

		checkForValidDepartmentGroup(source);
		checkForValidDepartmentGroup(target);

		// Compared by id, so two objects for the same stored group are rejected.
		if (source.getId() == target.getId()) {
			throw new InvalidGroupException("source and target cannot be the same group!");
		}

		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();

			// delete any permission overrides for the target group
			PreparedStatement psDelGroupPerms = connection.getConnection()
					.prepareStatement(SQL_DELETE_ALL_GROUP_PERMISSION_OVERRIDES);
			psDelGroupPerms.setInt(1, target.getId());
			executeUpdate("replaceDepartmentGroupPermissions", psDelGroupPerms);
			psDelGroupPerms.close();

			// get source group perms
			permLinks = this.getPermissionLinksForGroup(source.getId());

			// Create the new group perms
			for (PermissionLink pl : permLinks) {
				// Each copy keeps the source row's application, permission, link type and allowed
				// value. The owner becomes the target id, mod_by the target's updated-by name, and
				// mod_dt the current time.
				PreparedStatement psCopyGroupPerms = connection.getConnection()
						.prepareStatement(SQL_PUT_PERMISSIONLINK_INSERT);
				psCopyGroupPerms.setInt(1, pl.getApplicationId());
				psCopyGroupPerms.setInt(2, pl.getPermissionId());
				// Copied from the source row, which the source query already limits to link type
				// 2.
				psCopyGroupPerms.setInt(3, pl.getLinkTypeAsInt());
				psCopyGroupPerms.setInt(4, target.getId());
				psCopyGroupPerms.setBoolean(5, pl.isAllowed());
				psCopyGroupPerms.setString(6, target.getUpdatedByUsername());
				psCopyGroupPerms.setTimestamp(7, new Timestamp(Calendar.getInstance().getTimeInMillis()));
				executeUpdate("replaceDepartmentGroupPermissions", psCopyGroupPerms);
				psCopyGroupPerms.close();
			}

			result = getGroupForName(target.getName());
		} catch (Exception e) {
			if (connection != null) {
				// Rolls back on this connection; how much that undoes depends on its commit mode,
				// which is set outside this class.
				connection.getConnection().rollback();
			}
			LOGGER.error("replaceDepartmentGroupPermissions - ERROR: " + e.getMessage(), e);
			throw e;

		} finally {
			ConnectionsUtils.closeConnection(null, null, connection);
		}

		return result;
	}

	/**
	 * Reads every group override (link type 2) of one group on its own connection; it is logged
	 * under the label getPermissionForId.
	 */
	protected List<PermissionLink> getPermissionLinksForGroup(int groupId) throws Exception {
		List<PermissionLink> result = new ArrayList<PermissionLink>();
		JDBCConnectionWrapper connection = null;
		ResultSet resultSet = null;
		PreparedStatement psLink = null;
		try {
			connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
			psLink = connection.getConnection()
					.prepareStatement(SQL_GET_PERMISSIONLINKS_FOR_GROUP);
			psLink.setInt(1, groupId);
			resultSet = executeQuery("getPermissionForId", psLink);
			while (resultSet.next()) {
				PermissionLink pl = new PermissionLink(resultSet);
				result.add(pl);
			}
		} catch (Exception e) {
			LOGGER.error("getPermissionLinksForGroup - ERROR: " + e.getMessage(), e);

			throw e;
		} finally {
			ConnectionsUtils.closeConnection(resultSet, psLink, connection);
		}

		return result;
	}

	/**
	 * Throws IllegalArgumentException for null, GroupNotFoundException when no stored row has the
	 * group's id, and InvalidGroupException when the stored row is not a department group. The
	 * stored flag is checked, not the flag on the passed object.
	 */
	private void checkForValidDepartmentGroup(Group grp) throws Exception {
		Group g = null;

		if (grp == null) {
			throw new IllegalArgumentException("group cannot be null!");
		}

		g = getGroupForId(grp.getId());
		if (g == null) {
			throw new GroupNotFoundException("group ID " + grp.getId() + " NOT found!");
		}

		if (!g.isDepartmentGroup()) {
			throw new InvalidGroupException("group ID " + grp.getId() + " is NOT a department group!");
		}
	}

}
