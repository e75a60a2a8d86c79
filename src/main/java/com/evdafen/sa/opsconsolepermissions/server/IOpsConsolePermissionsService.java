/*
 * The remote service contract for the permissions console, extending IOpsConsoleService. It covers
 * the same objects as IOpsConsolePermissionsAccessor with some signatures changed: ids arrive as
 * boxed Integer, deleteUser returns Boolean, group-and-application links take objects rather than
 * int ids, and group overrides for an application come back as Map<Integer, PermissionLink>. It
 * adds application profiles, initUser, isAuthorized and department descriptions.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.dataobjects.UserGroupLink;
import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Operations Console Permissions Cajo Service
 */
public interface IOpsConsolePermissionsService extends IOpsConsoleService {
	
	/**
	 * A plain string shaped like a fully qualified class name; nothing here ties it to a class, so
	 * renaming one does not change it.
	 */
	public static final String CAJO_SERVICE_NAME = "com.evdafen.sa.opsconsolepermissions.server.OpsConsolePermissionsService";
	
	public static final String KEY_INIT_USER_USER = "User";
	public static final String KEY_INIT_USER_APPLICATIONS = "Applications";

	public Boolean deleteApplication(Application application) throws Exception;

	public Boolean deleteGroup(Group group) throws Exception;
	
	public Boolean deletePermission(Permission permission) throws Exception;
	
	public Boolean deletePermissionLink(PermissionLink permissionLink) throws Exception;

	public Boolean deleteUser(User user) throws Exception;
	
	public Boolean deleteUserGroupLink(UserGroupLink userGroupLink) throws Exception;
	
	public List<PermissionLink> getAccessOverridesForGroup(Group group) throws Exception;

	public List<PermissionLink> getAccessOverridesForUser(User user) throws Exception;
	
	public List<Permission> getAccessPermissions() throws Exception;
	
	public List<PermissionLink> getAccessPermissionsForGroup(Group group) throws Exception;
	
	public List<Application> getAllApplications() throws Exception;

	public List<Group> getAllGroups() throws Exception;

	public List<Group> getAllNonDepartmentGroups() throws Exception;

	public List<Group> getAllDepartmentGroups() throws Exception;
	
	public List<Application> getAllPermittedApplicationsForUser(User user) throws Exception;
	
	public List<Permission> getAllPermissions() throws Exception;

	public List<User> getAllUsers() throws Exception;

	/**
	 * Takes a boxed Integer where the accessor takes an int, so a null argument fails when unboxed
	 * to match it.
	 */
	public Application getApplicationForId(Integer applicationId) throws Exception;
	
	public TreeMap<String, Permission> getApplicationProfileForGroup(Application application, Group group) throws Exception;
	
	/**
	 * Two overloads: one by user and application names, one by User and Application objects.
	 */
	public TreeMap<String, Permission> getApplicationProfileForUser(String userName, String applicationName) throws Exception;
	
	public TreeMap<String, Permission> getApplicationProfileForUser(Application application, User user) throws Exception;
	
	/**
	 * The only method here that declares no checked exception.
	 */
	public String getDepartmentDescriptionForNumber(String departmentNumber);

	public Group getDepartmentGroupForName(String departmentName) throws Exception;
	
	public Group getGroupForId(Integer groupId) throws Exception;
	
	/**
	 * Unlike the accessor method of the same name, which maps String to Boolean, this maps Integer
	 * keys to PermissionLink values.
	 */
	public Map<Integer, PermissionLink> getGroupsOverridesForApplication(List<Group> namedGroups,
		Application application) throws Exception;
	
	public List<PermissionLink> getOverridesForPermission(Permission permission) throws Exception;

	public List<UserGroupLink> getGroupLinksForUser(User user) throws Exception;

	public List<Group> getGroupsForUser(User user) throws Exception;

	public List<Group> getGroupsForUser(User user, Group department) throws Exception;
	
	/**
	 * Takes Group and Application objects, while the accessor version takes int ids.
	 */
	public List<PermissionLink> getPermissionLinksForGroupAndApplication(Group group,
		Application application) throws Exception;

	public List<PermissionLink> getPermissionLinksForGroupsAndApplication(List<Group> groups,
		Application application) throws Exception;
	
	public List<PermissionLink> getPermissionLinksForUserAndApplication(User user, Application application) throws Exception;
	
	public TreeMap<String, Permission> getPermissionsForApplication(Application application) throws Exception;
	
	public List<User> getSuperUsers() throws Exception;
	
	public User getUserForId(Integer userId) throws Exception;

	public User getUserForName(String userName) throws Exception;
	
	public List<User> getUsersForGroup(Group group) throws Exception;
	
	/**
	 * Returns a map keyed by String with Object values, so callers must cast each value to its
	 * type.
	 */
	public Map<String, Object> initUser(String nameToInit) throws Exception;
	
	/**
	 * Returns a primitive boolean, so there is no null answer.
	 */
	public boolean isAuthorized(String host, String userName, String groupName) throws Exception;

	public Application putApplication(Application application) throws Exception;
	
	public Group putGroup(Group group) throws Exception;
	
	public Permission putPermission(Permission permission) throws Exception;
	
	public PermissionLink putPermissionLink(PermissionLink permissionLink) throws Exception;

	public User putUser(User user) throws Exception;
	
	public UserGroupLink putUserGroupLink(UserGroupLink userGroupLink) throws Exception;

	public Boolean removeUserFromGroup(User user, Group group) throws Exception;

	public Boolean refreshConfiguration() throws Exception;

	/**
	 * The parameter names differ from the accessor's, but the types and order match, Group then
	 * Group.
	 */
	public Group replaceDepartmentGroupPermissions(Group department, Group deptGroupToClone) throws Exception;
	
}
