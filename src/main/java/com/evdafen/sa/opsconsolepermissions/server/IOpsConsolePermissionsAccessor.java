/*
 * The data-access contract behind the permissions service: lookups, put and delete calls for
 * applications, groups, permissions, permission links, users and user-group links, plus override
 * queries and department-group audit records. PermissionsAccessor implements it, and its
 * getInstance creates the concrete subclass named in configuration through a public no-argument
 * constructor, keeping one shared instance. Every method declares Exception, so callers must
 * handle failures of any kind.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.DeptGroupAudit;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.dataobjects.UserGroupLink;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public interface IOpsConsolePermissionsAccessor {
	
	/**
	 * Takes a map and returns one of the same String-to-String type; whether the argument is
	 * filled in place or copied is up to the implementation.
	 */
	public Map<String, String> buildDepartmentMap(Map<String, String> deptMap) throws Exception;
	
	public User buildUser(String userName) throws Exception;
	
	public Set<Integer> buildSuperUserSet() throws Exception;

	public Group createDepartmentGroup(String departmentNumber, String departmentDescription) throws Exception;

	public Boolean deleteApplication(Application application) throws Exception;

	public Boolean deleteGroup(Group group) throws Exception;
	
	public Boolean deletePermission(Permission permission) throws Exception;
	
	public Boolean deletePermissionLink(PermissionLink permissionLink) throws Exception;

	/**
	 * The only delete returning a primitive boolean; the other deletes return a boxed Boolean.
	 */
	public boolean deleteUser(User user) throws Exception;
	
	public Boolean deleteUserGroupLink(UserGroupLink userGroupLink) throws Exception;
	
	public Map<Application, Boolean> getAccessPermissionForAllApplications() throws Exception;
	
	public List<Permission> getAccessPermissions() throws Exception;
	
	public List<PermissionLink> getAccessOverridesForGroup(Group group) throws Exception;

	public List<PermissionLink> getAccessOverridesForUser(User user) throws Exception;
	
	public List<Application> getAllApplications() throws Exception;

	public List<Group> getAllGroups() throws Exception;

	public List<Group> getAllNonDepartmentGroups() throws Exception;

	public List<Group> getAllDepartmentGroups() throws Exception;
	
	public List<Permission> getAllPermissions() throws Exception;

	public List<User> getAllUsers() throws Exception;

	public Application getApplicationForId(int applicationId) throws Exception;

	public Application getApplicationForName(String applicationName) throws Exception;

	public Group getDepartmentGroupForName(String departmentName) throws Exception;

	public Group getGroupForId(int groupId) throws Exception;

	public Group getGroupForName(String groupName) throws Exception;
	
	public List<UserGroupLink> getGroupLinksForUser(User user) throws Exception;
	
	public Map<String, Boolean> getGroupOverridesForApplication(Group group,
		Application application) throws Exception;
	
	public Boolean getGroupAndUserOverrideForPermission(Permission permission, User user) throws Exception;
	
	/**
	 * Overloaded by Application object or by int application id; both take the group list and a
	 * permission name.
	 */
	public Boolean getGroupsOverrideForPermissionName(List<Group> groups, Application application,
		String permissionName) throws Exception;
	
	public Boolean getGroupsOverrideForPermissionName(List<Group> groups, int applicationId,
		String permissionName)  throws Exception;
	
	public Map<Integer, Boolean> getGroupsOverridesForAccess(List<Group> namedGroups) throws Exception;
	
	public Map<String, Boolean> getGroupsOverridesForApplication(List<Group> namedGroups,
		Application application) throws Exception;

	/**
	 * Three overloads: the user alone, the user with a department group, and the user with company
	 * and department groups.
	 */
	public List<Group> getGroupsForUser(User user) throws Exception;

	public List<Group> getGroupsForUser(User user, Group company, Group department) throws Exception;

	public List<Group> getGroupsForUser(User user, Group department) throws Exception;

	public List<PermissionLink> getOverridesForPermission(Permission permission) throws Exception;

	public Permission getPermissionForId(int permissionId) throws Exception;
	
	public Permission getPermissionForNameAndApplicationId(String permissionName, int applicationId) throws Exception;
	
	public Permission getPermissionForNameAndApplicationName(String permissionName,
		String applicationName) throws Exception;
	
	/**
	 * The TreeMap keeps its String keys sorted, so iteration comes out in key order.
	 */
	public TreeMap<String, Permission> getPermissionsForApplication(Application application) throws Exception;
	
	public PermissionLink getPermissionLink(int groupId, int applicationId, int permissionId) throws Exception;
	
	public List<PermissionLink> getPermissionLinksForGroupAndApplication(int groupId,
		int applicationId) throws Exception;

	public List<PermissionLink> getPermissionLinksForGroupsAndApplication(List<Group> groups,
		Application application) throws Exception;
	
	public List<PermissionLink> getPermissionLinksForUserAndApplication(int userId, int applicationId) throws Exception;
	
	public List<User> getSuperUsers() throws Exception;
	
	public User getUserForId(int userId) throws Exception;

	public User getUserForName(String userName) throws Exception;
	
	public UserGroupLink getUserGroupLink(UserGroupLink userGroupLink) throws Exception;

	/**
	 * Mirrors the group version: by Application or by int id, with a permission name.
	 */
	public Boolean getUserOverrideForPermissionName(User user, Application application,
		String permissionName) throws Exception;
	
	public Boolean getUserOverrideForPermissionName(User user, int applicationId,
		String permissionName)  throws Exception;
	
	public Map<Integer, Boolean> getUserOverridesForAccess(User user) throws Exception;
	
	public Map<String, Boolean> getUserOverridesForApplication(User user,
		Application application) throws Exception;

	public List<User> getUsersForGroup(Group group) throws Exception;

	public Application putApplication(Application application) throws Exception;
	
	/**
	 * Decides from a group list rather than a User, so callers must gather the groups first.
	 */
	public boolean isSuperUser(List<Group> groups) throws Exception;
	
	public Group putGroup(Group group) throws Exception;
	
	public Permission putPermission(Permission permission) throws Exception;
	
	public PermissionLink putPermissionLink(PermissionLink permissionLink) throws Exception;

	public User putUser(User user) throws Exception;
	
	public UserGroupLink putUserGroupLink(UserGroupLink userGroupLink) throws Exception;

	public Boolean removeUserFromGroup(User user, Group group) throws Exception;
	
	/**
	 * In PermissionsAccessor this reloads the configuration, then the database connection, and
	 * only if both succeed drops the shared instance and builds a new one under the class lock.
	 */
	public Boolean refreshConfiguration() throws Exception;
	
	public Boolean userDeptGroupAuditExists(String userName, String departmentName) throws Exception;
	
	public List<DeptGroupAudit> getDeptGroupAudit() throws Exception;
	
	public List<DeptGroupAudit> getDeptGroupAudit(String userName) throws Exception;
	
	public void createDeptGroupAudit(DeptGroupAudit deptGroupAudit) throws Exception;
	
	/**
	 * Takes two groups and returns a Group; what the result is built from is left to the
	 * implementation.
	 */
	public Group replaceDepartmentGroupPermissions(Group origGroupOfRecord, Group groupOfRecord) throws Exception;
	
	public Group getCompanyGroupForUser(String userName) throws Exception;
	
}
