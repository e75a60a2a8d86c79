/*
 * Exposes permission and user administration as a service whose methods log entry and exit,
 * delegate to one shared static PermissionsAccessor, and, on failure, log the exception and
 * rethrow it unchanged. The accessor and a department number-to-name map are both static, set once
 * when the class loads, and shared by every instance; refreshConfiguration later replaces the
 * accessor reference. Beyond plain delegation, the class works out effective access by layering
 * stored overrides on defaults. Application access and application permission profiles start from
 * defaults, group overrides replace them, and for users a user override then replaces the group
 * value. Entry points that take a user name first turn it into a User through buildUser.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PersistableObject;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.dataobjects.UserGroupLink;
import com.evdafen.sa.opsconsolepermissions.exceptions.UnknownObjectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class OpsConsolePermissionsService implements IOpsConsolePermissionsService {
	private final static Logger LOGGER = Logger.getLogger(OpsConsolePermissionsService.class);
	/**
	 * Used as the prefix of every method label written to the log.
	 */
	private static final String CLASS_NAME = "OpsConsolePermissionsService";

	/**
	 * Filled in place by the accessor during class loading and never rebuilt afterwards. The 300
	 * is only an initial capacity, not a limit.
	 */
	private static final Map<String, String>	
		_departmentNumberToNameMap = 
			new HashMap<String, String>(300);
	
	// Permissions accessor object
	//
	private static PermissionsAccessor _permsAccessor;
	
	// ******************************************************************************
	//	$ S T A T I C    S E C T I O N 
	// ******************************************************************************

	// Static block to obtain the PermissionsAccessor and build the department map.
	// Failures are logged.
	//
	static {
		// The accessor must be obtained first, because buildDepartmentMap calls through it. If
		// either step throws, the error is only logged and the class still loads, so the accessor
		// or the map may be left unset or empty.
		try {
			_permsAccessor = PermissionsAccessor.getInstance();
			buildDepartmentMap();
		}
		catch (Exception e) {
			LOGGER.error(CLASS_NAME + " Cannot get the permissions accessor or build the department map", e);
		}
	}
	
	/**
	 * Passes the shared map itself to the accessor, which adds the entries; the exit log reports
	 * how many departments it holds afterwards.
	 */
	private static void buildDepartmentMap() throws Exception {
		String methodName =  "buildDepartmentMap()";
		
		final String methodLog;

		methodLog = CLASS_NAME + "." + methodName;

		LOGGER.debug(methodLog + " Entry");

		_permsAccessor.buildDepartmentMap(_departmentNumberToNameMap);
		
		LOGGER.debug(methodLog + 
			" Exit.  " + _departmentNumberToNameMap.size() + 
			" departments found");
	}
	
	// ******************************************************************************
	//	$ E N D    S T A T I C    S E C T I O N 
	// ******************************************************************************
	
	// ******************************************************************************
	//	$ B E G I N    T O O L S    S E C T I O N 
	// ******************************************************************************

	public User buildUser(String userName) throws Exception {		
		String methodName =  "buildUser()";
		
		final String methodLog =  CLASS_NAME + "." + methodName;
		
		User result;
		
		LOGGER.debug(methodLog + 
			" Entry userName = " + 
			"\"" + userName + "\"");
		
		// There is no try/catch here, unlike most methods in this class, so an accessor exception
		// propagates without being logged by this method.
		result = _permsAccessor.buildUser(userName);
		
		LOGGER.debug(methodLog + 
			" Exit " +
			result.toString());
		
		return result;
	}

	// ******************************************************************************
	//	$   E N D    T O O L S    S E C T I O N 
	// ******************************************************************************

	@Override
	public Boolean deleteApplication(Application application) throws Exception {
		// The same log, delegate and rethrow steps are used by every delete and put method below.
		String methodName = "deleteApplication()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + application.getUpdatedByUsername());
		
		// FALSE is only a starting value; the accessor's answer replaces it, and any exception is
		// rethrown, so FALSE is never returned because of a failure.
		result = Boolean.FALSE;
		
		try
		{
			result = _permsAccessor.deleteApplication(application);
		}
		catch (Exception e)
		{
			LOGGER.error("Exception deleting an application", e);
			
			// Rethrowing the original exception lets callers see the accessor's failure; the exit
			// log below is skipped in that case.
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as deleteApplication, applied to a group.
	 */
	@Override
	public Boolean deleteGroup(Group group) throws Exception {
		String methodName = "deleteGroup()";
		
		String methodLog =  CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + group.getUpdatedByUsername());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.deleteGroup(group);
		}
		catch (Exception e) {
			LOGGER.error("Exception deleting a group", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as deleteApplication, applied to a permission.
	 */
	@Override
	public Boolean deletePermission(Permission permission) throws Exception {
		String methodName = "deletePermission()";
		
		String methodLog =  CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + permission.getUpdatedByUsername());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.deletePermission(permission);
		}
		catch (Exception e) {
			LOGGER.error("Exception deleting a permission", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as deleteApplication, applied to a permission link.
	 */
	@Override
	public Boolean deletePermissionLink(PermissionLink link) throws Exception {
		String methodName = "deletePermissionLink()";
		
		String methodLog =  CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + link.getUpdatedByUsername());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.deletePermissionLink(link);
		}
		catch (Exception e) {
			LOGGER.error("Exception deleting a permission link", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;

	}

	/**
	 * Same pattern as deleteApplication, applied to a user.
	 */
	@Override
	public Boolean deleteUser(User user) throws Exception {
		String methodName = "deleteUser()";
		
		String methodLog =  CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + user.getUpdatedByUsername());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.deleteUser(user);
		}
		catch (Exception e) {
			LOGGER.error("Exception deleting a user", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as deleteApplication, applied to a user-group link.
	 */
	@Override
	public Boolean deleteUserGroupLink(UserGroupLink link) throws Exception {
		String methodName = "deleteUserGroupLink()";
		
		String methodLog =  CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry.  UpdtUser = " + link.getUpdatedByUsername());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.deleteUserGroupLink(link);
		}
		catch (Exception e) {
			LOGGER.error("Exception deleting a user-group link", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	@Override
	public List<Permission> getAccessPermissions() throws Exception {
		String methodName = "getAccessPermissions()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Permission> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		// The accessor's elements are added to a new ArrayList, so the caller gets a list object
		// separate from the one the accessor returned.
		result = new ArrayList<Permission>();
		
		try {
			result.addAll(_permsAccessor.getAccessPermissions());
		}
		catch (Exception e) {
			LOGGER.error("Exception getting access permissions", e);
			
			throw e;
		}
	
		LOGGER.debug(methodLog + 
			" Exit.  Number permissions = " + 
			result.size());
		
		return result;
	}
	
	/**
	 * Returns only the stored overrides for the group, without merging in the application
	 * defaults; compare getAccessPermissionsForGroup.
	 */
	@Override
	public List<PermissionLink> getAccessOverridesForGroup(Group group) throws Exception {
		String methodName = "getAccessOverridesForGroup()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<PermissionLink>();
		
		try {
			result.addAll(_permsAccessor.getAccessOverridesForGroup(group));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for access overrides for a group",
				e);
			
			throw e;
		}
		
		LOGGER.debug(CLASS_NAME + ".getAccessPermissionsForGroup()" + 
			" " +
			result.size() + 
			" links found");
		
		return result;
	}

	@Override
	public List<PermissionLink> getAccessOverridesForUser(
			User user) 
		throws Exception {
		
		String methodName = "getAccessOverridesForUser()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<PermissionLink>();
		
		try {
			result.addAll(_permsAccessor.getAccessOverridesForUser(user));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for access overrides for a user",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" " +
			result.size() + 
			" links found");
		
		return result;
	}

	/**
	 * Builds the group's effective access per application. It makes one synthetic link per
	 * application from the default access and then replaces it with any stored group override for
	 * the same application id. For example, if application 5 defaults to allowed and the group has
	 * an override for 5 with allowed false, the result holds the override link for 5, with allowed
	 * false.
	 */
	@Override
	public List<PermissionLink> getAccessPermissionsForGroup(Group group) throws Exception {
		String methodName = "getAccessPermissionsForGroup()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<PermissionLink>();
		
		// Keying by application id makes a later put for the same application replace the default
		// link.
		Map<Integer, PermissionLink>
			applicationIdToPermissionLinkMap = 
				new HashMap<Integer, PermissionLink>();

		try
		{
			// Build a map of all applications to access 
			//
			Map<Application, Boolean> 
				applicationToAccessMap = 
					_permsAccessor.getAccessPermissionForAllApplications();
			
			// The synthetic default link uses the application id as its link id and -1 as its
			// permission id, and it is typed Application, which sets it apart from stored override
			// links.
			for (Application application : applicationToAccessMap.keySet()) {
				PermissionLink accessLink = new PermissionLink();
				
				accessLink.setAllowed(applicationToAccessMap.get(application));

				accessLink.setApplicationId(application.getId());
				
				accessLink.setLinkId(application.getId());
				
				accessLink.setLinkType(Permission.Source.Application);
				
				accessLink.setPermissionId(-1);
				
				applicationIdToPermissionLinkMap.put(
					application.getId(), 
					accessLink);
			}
			
			// Get all access overrides for the group
			//
			List<PermissionLink> accessOverrides = 
				_permsAccessor.getAccessOverridesForGroup(group);
			
			// Each put replaces the entry for that application id, so if two overrides share an
			// id, the later one in the list is kept.
			for (PermissionLink override : accessOverrides) {
				Integer applicationId = 
					override.getApplicationId();
				
				applicationIdToPermissionLinkMap.put(
					applicationId, 
					override);
			}
			
			// Add the merged list to the result
			//
			result.addAll(applicationIdToPermissionLinkMap.values());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for access permissions for a group",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
				" " +
				result.size() + 
				" links found");
		
		return result;
	}

	/**
	 * Copies the accessor's applications into a new list.
	 */
	@Override
	public List<Application> getAllApplications() throws Exception {
		String methodName = "getAllApplications()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Application> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<Application>();
		
		try {
			result.addAll(_permsAccessor.getAllApplications());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all applications",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number applications = " + 
			result.size());
		
		return result;
	}

	/**
	 * Copies the accessor's groups into a new list.
	 */
	@Override
	public List<Group> getAllGroups() throws Exception {
		String methodName = "getAllGroups()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Group> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<Group>();
		
		try {
			result.addAll(_permsAccessor.getAllGroups());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all groups",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number groups = " + 
			result.size());
		
		return result;
	}

	// This method returns a list of non-department id groups
	//
	@Override
	public List<Group> getAllNonDepartmentGroups() throws Exception {
		// Delegates the department versus non-department distinction wholly to the accessor.
		String methodName = "getAllNonDepartmentGroups()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Group> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<Group>();
		
		try {
			result.addAll(_permsAccessor.getAllNonDepartmentGroups());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all non-department groups",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number groups = " + 
			result.size());
		
		return result;
	}
	
	
	// This method returns a list of department id groups
	//
	@Override
	public List<Group> getAllDepartmentGroups() throws Exception {
		// Mirrors getAllNonDepartmentGroups, but for department groups.
		final String methodLog;
		
		List<Group> result;
		
		methodLog = CLASS_NAME + ".getAllDepartmentGroups()";
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<Group>();
		
		try {
			result.addAll(_permsAccessor.getAllDepartmentGroups());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all non-department groups",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number groups = " + 
			result.size());
		
		return result;
	}
	

	/**
	 * Copies every permission the accessor returns into a new list.
	 */
	@Override
	public List<Permission> getAllPermissions() throws Exception {
		String methodName = "getAllPermissions()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Permission> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<Permission>();
		
		try {
			result.addAll(_permsAccessor.getAllPermissions());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all permissions",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number permissions = " + 
			result.size());
		
		return result;
	}

	/**
	 * Returns the applications the user may open. Defaults come from the access map, group
	 * overrides replace them by application id, and user overrides replace those, because each
	 * putAll below overwrites earlier values. Super users skip the layering and get every
	 * application.
	 */
	@Override
	public List<Application> getAllPermittedApplicationsForUser(
			User user) 
		throws Exception {
		
		String methodName = "getAllPermittedApplicationsForUser()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Application> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  User = " + 
			user.getUserName());
		
		result = new ArrayList<Application>();
		
		try {
			// Build a map of all applications to access 
			//
			Map<Application, Boolean> 
				applicationToAccessMap = 
					_permsAccessor.getAccessPermissionForAllApplications();

			// If this is a super user then all applications are accessible
			//
			if (user.isSuperUser()) {
				// A super user gets every key of the access map, whatever its Boolean value. The
				// order follows the map's key-set iteration.
				for (Application application : applicationToAccessMap.keySet()) {
					result.add(application);
				}

				// This early return skips the exit log.
				return result;
			}

			// Store a map of application ids to applications object
			//
			Map<Integer, Application> 
				applicationIdToApplicationMap = 
					new HashMap<Integer, Application>(
						applicationToAccessMap.size());

			// Map of application IDs to access
			//
			Map<Integer, Boolean> 
				applicationIdToAccessMap = 
					new HashMap<Integer, Boolean>(
						applicationToAccessMap.size());
			
			// Two maps keyed by application id, one to find the Application object and one for
			// access, so the override maps, which are keyed by id, can be merged into the access
			// map.
			for (Application application : applicationToAccessMap.keySet()) {
				applicationIdToApplicationMap.put(
					application.getId(),
					application);
				
				applicationIdToAccessMap.put(
					application.getId(),
					applicationToAccessMap.get(application));
			}

			// Get all access overrides for the user's groups
			//
			Map<Integer, Boolean>
				groupOverridesApplicationIdToAccessMap =
					_permsAccessor.getGroupsOverridesForAccess(user.getGroups());

			// Get all access overrides for the user 
			//
			Map<Integer, Boolean>
				userOverridesApplicationIdToAccessMap = 
					_permsAccessor.getUserOverridesForAccess(user);

			// Add the group overrides to the main map
			//
			applicationIdToAccessMap.putAll(groupOverridesApplicationIdToAccessMap);
			
			// Add in the user overrides
			//
			applicationIdToAccessMap.putAll(userOverridesApplicationIdToAccessMap);

			// Add all allowed applications to the application list to return
			//
			for (Integer applicationId : applicationIdToAccessMap.keySet()) {
				// Each id now holds the last value written: the default, then the group override,
				// then the user override. For example, application 3 with default false, group
				// override true and user override false ends as false and is left out. With no
				// user override it would end as true and be added.
				Boolean allowed = 
					applicationIdToAccessMap.get(applicationId);

				if (allowed) {
					Application application = 
						applicationIdToApplicationMap.get(applicationId);

					result.add(application);
				}
			}
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all permitted applications for a user",
					e);
				
				throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  User = " + 
			user.getUserName());
		
		return result;
	}

	/**
	 * Copies all users from the accessor into a new list.
	 */
	@Override
	public List<User> getAllUsers() throws Exception 
	{
		String methodName = "getAllUsers()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<User> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<User>();
		
		try {
			result.addAll(_permsAccessor.getAllUsers());
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for all users",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number users = " + 
			result.size());
		
		return result;
	}

	/**
	 * A missing application is logged at error level and returned as null, not thrown.
	 */
	@Override
	public Application getApplicationForId(
			Integer id) 
		throws Exception {
		
		String methodName = "getApplicationForId()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Application result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Id = " + 
			id);
		
		result = null;
		
		try {
			result = _permsAccessor.getApplicationForId(id);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for application for ID",
				e);
			
			throw e;
		}
		
		if (result == null) {
			LOGGER.error(methodLog + 
				" Exit.  Application id = " +
				id +
				" NOT FOUND");
		}
		else {
			LOGGER.debug(methodLog + 
				" Exit.  Application = " + 
				result.getName());
		}
		
		return result;
	}


	public Application getApplicationForName(
			String applicationName) 
		throws Exception {
		
		String methodName = "getApplicationForName()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Application result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Name = " + 
			applicationName);
		
		result = null;
		
		try {
			result = _permsAccessor.getApplicationForName(applicationName);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for application for name",
				e);
			
			throw e;
		}
		
		if (result == null) {
			LOGGER.error(methodLog + 
				" Exit.  Application name = " +
				applicationName +
				" NOT FOUND");
		}
		else {
			LOGGER.debug(methodLog + 
				" Exit.  Application id = " + 
				result.getId());
		}
		
		return result;
	}
	
	/**
	 * Returns the group's permission profile for one application, keyed and sorted by permission
	 * name because it is a TreeMap.
	 */
	@Override
	public TreeMap<String, Permission> getApplicationProfileForGroup(
			Application application,
			Group group) 
		throws Exception {
		
		String methodName = 
			"getApplicationProfileForGroup()";
		
		String methodLog = 
			CLASS_NAME + 
			"." + 
			methodName;
		
		TreeMap<String, Permission> result;
		
		LOGGER.debug(methodLog + 
			" Entry");

		LOGGER.debug(methodLog + 
			" " + 
			application);
		
		LOGGER.debug(methodLog + 
			" " + 
			group);
		
		// The internal result is copied into a new TreeMap, so the returned map object is separate
		// from the accessor's map. The Permission values are the same objects the internal method
		// changed.
		result = new TreeMap<String, Permission>();
		
		try {
			result.putAll(
				getApplicationProfileForGroupInternal(
					application, 
					group));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for application profile for a group",
					e);
				
				throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit");
		
		return result;
	}

	/**
	 * Starts from the application's permissions and sets their allowed flag and source in place. A
	 * super user group allows all of them. Any other group applies its overrides by permission
	 * name; permissions without an override keep their default state.
	 */
	private TreeMap<String, Permission> getApplicationProfileForGroupInternal(
			Application application,
			Group group) 
		throws Exception {
		
		TreeMap<String, Permission> result;
		
		// Get all permissions for the application
		//
		result = _permsAccessor.getPermissionsForApplication(application);
		
		// If this group is the super user group then all permissions are allowed
		//
		if (group.isSuperUserGroup()) {

			// Every permission is forced to allowed and marked with source Group, even those with
			// no override.
			for (Permission permission : result.values()) {
				permission.setAllowed(true);
				
				permission.setSource(Permission.Source.Group);
			}

			return result;
		}
		
		// Get all permission overrides for the group
		//
		Map<String, Boolean> groupOverridesPermissionNameToAllowedMap =
			_permsAccessor.getGroupOverridesForApplication(
				group, 
				application);
		
		// Each override name is looked up directly in result, so the loop relies on every override
		// naming one of the application's permissions.
		for (String permissionName : groupOverridesPermissionNameToAllowedMap.keySet()) {
			Boolean allowed = 
				groupOverridesPermissionNameToAllowedMap.get(permissionName);
			
			Permission permission = 
				result.get(permissionName);
			
			permission.setSource(Permission.Source.Group);
			
			permission.setAllowed(allowed);
		}

		return result;
	}
	
	/**
	 * Resolves both names before delegating. An unknown application becomes
	 * UnknownObjectException, and the user is built fresh from its name, groups included.
	 */
	@Override
	public TreeMap<String, Permission> getApplicationProfileForUser(
			String applicationName,
			String userName) 
		throws Exception {
		
		Application application;
		
		User user;
		
		TreeMap<String, Permission> result;
		
		application = getApplicationForName(applicationName);
		if (application == null) {
			throw new UnknownObjectException("No application named " + applicationName);
		}
		
		user = buildUser(userName);
		
		result = getApplicationProfileForUser(
			application, 
			user);
		
		return result;
	}
	
	/**
	 * Wraps the internal computation with logging and copies the result into a new TreeMap.
	 */
	@Override
	public TreeMap<String, Permission> getApplicationProfileForUser(
			Application application,
			User user) 
		throws Exception {
		
		String methodName = 
			"getApplicationProfileForUser()";
		
		String methodLog = 
			CLASS_NAME + 
			"." + 
			methodName;
		
		TreeMap<String, Permission> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Application = " +
			application.getName() +
			"  User = " +
			user.getId());
		
		result = new TreeMap<String, Permission>();
		
		try {
			result.putAll(
				getApplicationProfileForUserInternal(
					application, 
					user));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for application profile for a user",
					e);
				
				throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit");
		
		return result;
	}

	/**
	 * Applies the application's defaults, then the group overrides, then the user overrides. The
	 * user loop runs last, so its value and source User win. For example, a permission with
	 * default deny, a group override allow and a user override deny ends as deny with source User.
	 */
	private TreeMap<String, Permission> getApplicationProfileForUserInternal(
			Application application,
			User user) 
		throws Exception {
		
		TreeMap<String, Permission> result;
		
		// May not have built the groups correctly so ...
		//
		if (user.getGroups().size() == 0) {
			// Reassigning the parameter replaces only this method's local reference; the caller's
			// User object is unchanged.
			user = buildUser(user.getUserName());
		}
		
		// Get all permissions for the application
		//
		result = _permsAccessor.getPermissionsForApplication(application);
		
		// If this is a super user then all permissions are allowed
		//
		if (user.isSuperUser()) {

			// As for super user groups, every permission is set to allowed with source Group, and
			// no overrides are read.
			for (Permission permission : result.values()) {
				permission.setAllowed(true);
				
				permission.setSource(Permission.Source.Group);
			}

			return result;
		}
		
		// Get all permission overrides for the user's groups
		//
		Map<String, Boolean> groupOverridesPermissionNameToAllowedMap =
			_permsAccessor.getGroupsOverridesForApplication(
				user.getGroups(), 
				application);

		// Get all permission overrides for the user
		//
		Map<String, Boolean> userOverridesPermissionNameToAllowedMap = 
			_permsAccessor.getUserOverridesForApplication(
				user,
				application);
		
		// Add in the group overrides to the permission list
		//
		for (String permissionName : groupOverridesPermissionNameToAllowedMap.keySet()) {
			Boolean allowed = 
				groupOverridesPermissionNameToAllowedMap.get(permissionName);
			
			Permission permission = result.get(permissionName);
			
			permission.setSource(Permission.Source.Group);
			
			permission.setAllowed(allowed);
		}
		
		// Add in the user overrides to the permission list
		//
		for (String permissionName : userOverridesPermissionNameToAllowedMap.keySet()) {
			Boolean allowed = 
				userOverridesPermissionNameToAllowedMap.get(permissionName);
			
			Permission permission = result.get(permissionName);
			
			permission.setSource(Permission.Source.User);
			
			permission.setAllowed(allowed);
		}

		return result;
	}

	/**
	 * A missing group is logged at error level and returned as null.
	 */
	@Override
	public Group getDepartmentGroupForName(
			String departmentTitle) 
		throws Exception {
		
		String methodName = 
			"getDepartmentGroupForName()";
		
		String methodLog = 
			CLASS_NAME + 
			"." +
			methodName;
		
		Group result;
		
		LOGGER.debug(methodLog + 
			" Entry.  name = " +
			departmentTitle);
		
		result = null;
		
		try {
			result = _permsAccessor.getDepartmentGroupForName(departmentTitle);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for department group for name", e);
			
			throw e;
		}
		
		if (result == null) {
			LOGGER.error(methodLog + 
				" Exit.  Group " +
				departmentTitle +
				" NOT FOUND");
		}
		else {
			LOGGER.debug(methodLog +
				" Exit.  Group = " + 
				result.getName());
		}
		
		return result;
	}

	/**
	 * Returns the shared static map itself, so changes made by a caller are seen by every later
	 * lookup.
	 */
	public static Map<String, String> getDepartmentNumberToNameMap() {
		return _departmentNumberToNameMap;
	}

	@Override
	public String getDepartmentDescriptionForNumber(
			String departmentNumber) {
	
		// A plain map lookup with no accessor call. HashMap.get returns null for an unknown
		// number.
		String result = getDepartmentNumberToNameMap().get(departmentNumber);
		
		return result;
	}

	/**
	 * A missing group is logged at error level and returned as null.
	 */
	@Override
	public Group getGroupForId(
			Integer id) 
		throws Exception {
		
		String methodName = "getGroupForId()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Group result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Id = " + 
			id);
		
		result = null;
		
		try {
			result = _permsAccessor.getGroupForId(id);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for group for ID", e);
			
			throw e;
		}
		
		if (result == null) {
			LOGGER.error(methodLog + 
				" Exit.  Group id " +
				id +
				" NOT FOUND");
		}
		else {
			LOGGER.debug(methodLog + 
				" Exit.  Group = " +
				result.toString());
		}
		
		return result;
	}

	/**
	 * Unlike the list methods above, the accessor's list is returned as it is, not copied. A null
	 * result is logged as zero groups and returned as null.
	 */
	@Override
	public List<Group> getGroupsForUser(
			User user) 
		throws Exception {
		
		String methodName = "getGroupsForUser()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<Group> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  User = " + 
			user.getUserName());
		
		result = null;
		
		try {
			result = _permsAccessor.getGroupsForUser(user);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for groups for user", e);
			
			throw e;
		}
		
		if (result == null) {
			LOGGER.error(methodLog + 
				" Exit.  0 groups found");
		}
		else {
			LOGGER.debug(methodLog + 
				" Exit.  " +
				result.size() + 
				" groups found");
		}
		
		return result;
	}
	
	/**
	 * Same as the one-argument overload, but passes the department group through to the accessor
	 * as well.
	 */
	@Override
	public List<Group> getGroupsForUser(
			User user, 
			Group departmentGroup) 
		throws Exception {

		String methodName =
			"getGroupsForUser()";

		String methodLog =
			CLASS_NAME +
			"." +
			methodName;

		List<Group> result;

		LOGGER.debug(methodLog +
				" Entry.  User = " +
				user.getUserName());

		result = null;

		try {
			result = _permsAccessor.getGroupsForUser(user, departmentGroup);
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for groups for user with department group", e);

			throw e;
		}

		if (result == null) {
			LOGGER.error(methodLog +
				" Exit.  0 groups found");
		}
		else {
			LOGGER.debug(methodLog +
				" Exit.  " +
				result.size() +
				" groups found");
		}

		return result;
	}

	/**
	 * Copies the user's user-group link records into a new list.
	 */
	@Override
	public List<UserGroupLink> getGroupLinksForUser(
			User user) 
		throws Exception {
		
		String methodName = "getGroupLinksForUser()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<UserGroupLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  User = " + 
			user.getUserName());
		
		result = new ArrayList<UserGroupLink>();
		
		try {
			result.addAll(_permsAccessor.getGroupLinksForUser(user));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for group links for user", e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  " +
			result.size() + 
			" usergrouplinks found");
		
		return result;
	}
	
	/**
	 * Returns the merged group overrides for one application, keyed by permission id, copied into
	 * a new HashMap.
	 */
	@Override
	public Map<Integer, PermissionLink> getGroupsOverridesForApplication(
			List<Group> groups,
			Application application) 
		throws Exception {
		
		String methodName = 
			"getGroupsOverridesForApplication()";
		
		String methodLog = 
			CLASS_NAME + 
			"." + 
			methodName;
		
		Map<Integer, PermissionLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Application = " + 
			application.getName());
		
		result = new HashMap<Integer, PermissionLink>();

		try {
			result.putAll(
				getGroupsOverridesForApplicationInternal(
					groups, 
					application));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for group overrides for application", e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit");
		
		return result;
	}

	/**
	 * Collapses all the groups' override links to one per permission id, where any allowing link
	 * beats a denying one. For example, links for permission 7 of deny, then allow, then deny keep
	 * the allow link. The first deny is replaced by the allow, and the last deny is skipped.
	 */
	private Map<Integer, PermissionLink> getGroupsOverridesForApplicationInternal(
			List<Group> groups,
			Application application) 
		throws Exception {
		
		Map<Integer, PermissionLink>
			result;
		
		List<PermissionLink>
			candidates;
		
		result = new HashMap<Integer, PermissionLink>();

		// Get all overrides for the groups and application.
		//
		candidates = _permsAccessor.getPermissionLinksForGroupsAndApplication(
			groups, 
			application);

		// Merge overrides per permission - an allowing override wins over a denying one
		//
		for (PermissionLink candidate : candidates) {
			Integer permissionId = candidate.getPermissionId();

			// A repeat permission id is decided by the allowed flags, not by list order alone.
			if (result.containsKey(permissionId)) {
				boolean oldAllowed = result.get(permissionId).isAllowed();

				// We've already decided to "allow".  The old allowed wins.
				//
				if (oldAllowed) {
					continue;
				}

				// We've been given another group chance to allow.  Let's take it!
				//
				if (candidate.isAllowed()) {
					result.put(permissionId, candidate);
				}
			} else {
				// This is a new group override so use it
				//
				result.put(permissionId, candidate);
			}
		}

		return result;
	}

	/**
	 * Copies the override links for the permission into a new list; the exit log labels the count
	 * as groups.
	 */
	@Override
	public List<PermissionLink> getOverridesForPermission(
			Permission permission) 
		throws Exception {
		
		String methodName = "getOverridesForPermission()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Permission = " + 
			permission.toString());
		
		result = new ArrayList<PermissionLink>();
		
		try {
			result.addAll(_permsAccessor.getOverridesForPermission(permission));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for overrides for permission", e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number groups = " + 
			result.size());
		
		return result;
	}
	
	/**
	 * Passes only the group and application ids to the accessor.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForGroupAndApplication(
			Group group,
			Application application) 
		throws Exception {
		
		String methodName = 
			"getPermissionLinksForGroupAndApplication()";
		
		String methodLog = 
			CLASS_NAME + 
			"." + 
			methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Group = " + 
			group.getName() +
			"  Application = " + 
			application.getName());
		
		result = new ArrayList<PermissionLink>();
		
		try {
			result.addAll(
				_permsAccessor.getPermissionLinksForGroupAndApplication(
					group.getId(),
					application.getId()));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for permission links for group and application",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number links = " + 
			result.size());
		
		return result;
	}

	/**
	 * Passes the whole group list and the application object to the accessor; the raw links are
	 * returned without the allow-wins merge of getGroupsOverridesForApplicationInternal.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForGroupsAndApplication(
			List<Group> groups,
			Application application) 
		throws Exception {
		
		String methodName = 
			"getPermissionLinksForGroupsAndApplication()";
		
		String methodLog = 
			CLASS_NAME + 
			"." +
			methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry. Application = " +
			application.getName());
		
		result = new ArrayList<PermissionLink>();
		
		try {
			result.addAll(
				_permsAccessor.getPermissionLinksForGroupsAndApplication(
					groups,
					application));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for permission links for groups and application",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number links = " + 
			result.size());
		
		return result;
	}

	/**
	 * Passes only the user and application ids to the accessor.
	 */
	@Override
	public List<PermissionLink> getPermissionLinksForUserAndApplication(
			User user,
			Application application) 
		throws Exception {
		
		String methodName = 
			"getPermissionLinksForUserAndApplication()";
		
		String methodLog = 
			CLASS_NAME + 
			"." + 
			methodName;
		
		List<PermissionLink> result;
		
		LOGGER.debug(methodLog + 
			" Entry.  User = " +
			user.getUserName() +
			"  Application = " +
			application.getName());
		
		result = new ArrayList<PermissionLink>();

		try {
			result.addAll(
				_permsAccessor.getPermissionLinksForUserAndApplication(
					user.getId(),
					application.getId()));
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for permission links for user and application",
				e);
			
			throw e;
		}
		
		LOGGER.debug(methodLog + 
			" Exit.  Number links = " + 
			result.size());
		
		return result;
	}

	/**
	 * Returns the accessor's TreeMap itself, with no copy and no entry or exit logging, unlike the
	 * profile methods.
	 */
	@Override
	public TreeMap<String, Permission> getPermissionsForApplication(
			Application application) 
		throws Exception {

		TreeMap<String, Permission> result;
		
		try {
			result = _permsAccessor.getPermissionsForApplication(application); 
		}
		catch (Exception e) {
			LOGGER.error("Exception querying for permissions for application",
					e);
				
				throw e;
				}
		
		return result;
	}

	/**
	 * Copies the super users from the accessor into a new list.
	 */
	@Override
	public List<User> getSuperUsers() throws Exception 
	{
		String methodName = "getSuperUsers()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		List<User> result;
		
		LOGGER.debug(methodLog + " Entry");
		
		result = new ArrayList<User>();
		
		try 
		{
			result.addAll(_permsAccessor.getSuperUsers());
		}
		catch (Exception e) 
		{
			LOGGER.error("Exception querying for Super Users",
				e);
			
			throw e;
		}
		
		LOGGER.debug(CLASS_NAME + ".getAllUsers()" + 
			" Exit.  Number SuperUsers = " + 
			result.size());
		
		return result;
	}

	/**
	 * A missing user is logged at error level and returned as null.
	 */
	@Override
	public User getUserForId(
			Integer id) 
		throws Exception 
	{		
		String methodName = "getUserForId()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		User result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Id = " + 
			id);
		
		result = null;
		
		try
		{
			result = _permsAccessor.getUserForId(id);
		}
		catch (Exception e) 
		{
			LOGGER.error("Exception querying for user for ID",
				e);
			
			throw e;
		}
		
		if (result == null) 
		{
			LOGGER.error(methodLog + 
				" Exit.  User id " +
				id +
				" NOT FOUND");
		}
		else 
		{
			LOGGER.debug(methodLog + 
				" Exit.  User = " +
				result.toString());
		}
		
		return result;
	}
	
	/**
	 * A missing user is logged at error level and returned as null, like getUserForId.
	 */
	@Override
	public User getUserForName(
			String name) 
		throws Exception 
	{		
		String methodName = "getUserForName()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		User result;
		
		LOGGER.debug(methodLog + 
			" Entry.  Name = " + 
			name);
		
		result = null;
		
		try 
		{
			result = _permsAccessor.getUserForName(name);
		}
		catch (Exception e) 
		{
			LOGGER.error("Exception querying for user for name",
				e);
			
			throw e;
		}
		
		if (result == null) 
		{
			LOGGER.error(CLASS_NAME + ".getUserForId()" + 
				" Exit.  User name " +
				name +
				" NOT FOUND");
		}
		else {
			LOGGER.debug(CLASS_NAME + ".getUserForId()" + 
				" Exit.  User = " +
				result.toString());
		}
		
		return result;
	}

	/**
	 * Copies into a list created with capacity 0 and writes no entry or exit log.
	 */
	@Override
	public List<User> getUsersForGroup(
			Group group) 
		throws Exception {

		List<User> result;

		result = new ArrayList<User>(0);

		try 
		{
			result.addAll(_permsAccessor.getUsersForGroup(group));
		}
		catch (Exception e) 
		{
			LOGGER.error("Exception querying for users for group",
				e);

			throw e;
		}

		return result;
	}

	// INITIALIZE THE USER
	//
	@Override
	public Map<String, Object> initUser(
			String userName) 
		throws Exception {

		String methodName = "initUser()";

		String methodLog = CLASS_NAME + "." + methodName;

		LOGGER.info(methodLog +
			" Entry.  Username = " +
			"\"" + userName + "\"");

		try {
			Map<String, Object> result;

			User user;

			List<Application> applications;
			
			// Holds exactly two entries, keyed by KEY_INIT_USER_USER and
			// KEY_INIT_USER_APPLICATIONS, which come from the implemented interface.
			result = new HashMap<String, Object>(2);

			// Get the user to return
			//
			user = buildUser(userName);

			// Uses the freshly built user, so the application list reflects that user's current
			// groups and overrides.
			applications = getAllPermittedApplicationsForUser(user);

			result.put(KEY_INIT_USER_USER, user);

			result.put(KEY_INIT_USER_APPLICATIONS, applications);

			return result;
		} catch (Exception e) {
			String message = (methodLog + " Exception caught");

			LOGGER.error(message, e);

			throw e;
		}
	}

	/**
	 * @deprecated
	 * 
	 * use initUser(String userName)
	 * 
	 */
	@Deprecated
	public Map<String, Object> initUser(
			String userName, 
			String departmentTitle)
		throws Exception {
		
		// The department title is ignored; the result is the same as initUser(userName).
		Map<String, Object> result;
		
		result = initUser(userName);
		
		return result;
	}

	@Override
	public boolean isAuthorized(
			java.lang.String applicationName, 
			java.lang.String permissionName, 
			java.lang.String userNtLogin)
		throws Exception {
		
		// Builds the user, groups included, from the login name and then uses the User overload.
		User user = buildUser(userNtLogin);
		
		boolean result = 
			isAuthorized(
				applicationName, 
				permissionName, 
				user);
		
		return result;
	}

	/**
	 * The super user check comes first, through the user's groups. Otherwise the permission's
	 * default state is the answer unless a combined group and user override is found. For example,
	 * a default of deny with an override of true gives true, and a null override keeps the
	 * default.
	 */
	public boolean isAuthorized(
			java.lang.String applicationName, 
			java.lang.String permissionName, 
			User user) 
		throws Exception {
	
		String methodName = 
			"isAuthorized()";
		
		String methodLog = 
			CLASS_NAME + 
			"." +
			methodName;
		
		boolean result;

		LOGGER.info(methodLog + 
			" Entry.  Permission = " + 
			permissionName + 
			"   application = " + 
			applicationName + 
			"  User = " + 
			user.getUserName());
		
		result = false;
		
		// If user is superUser return true.
		//
		
		if(_permsAccessor.isSuperUser(user.getGroups())) {
		    // Returning here skips the permission lookup, so a super user gets true even for a
		    // permission name that does not exist.
		    LOGGER.error(methodLog + " Superuser.  Return true");
		    return true;
		}
		
		try 
		{
			// Get the permission for this application
			//
			Permission permission = 
				_permsAccessor.getPermissionForNameAndApplicationName(
					permissionName, 
					applicationName);
			
			// The exception thrown here is caught by the catch below, logged a second time, and
			// rethrown.
			if (permission == null) {
				String message = 
					"Permission \"" + 
					permissionName + 
					"\" for application \"" + 
					applicationName + 
					"\" not found";
				
				LOGGER.error(methodLog + 
					" " +
					message);
				
				throw new Exception(
					message);
			}
			
			// Set return value to default state (ALLOW or DENY)
			//
			result = permission.isAllowed();

			// Get the combined user/group override for this permission
			//
			Boolean overridden = 
				_permsAccessor.getGroupAndUserOverrideForPermission(
					permission, 
					user);
			
			// The user and/or group override for the permission overrides
			// the permission default value
			//
			if(overridden != null)
			{
				// A non-null override replaces the default; a null one means no override applies.
				result = overridden;
			}
		}
		catch (Exception e) {
			LOGGER.error("Exception putting an application",
				e);
			
			throw e;
		}

		LOGGER.info(methodLog + 
				" Exit.  Authorized = " +
					result);
		
		return result;
	}
	

	@Override
	public Boolean ping() {
		// Does not call the accessor, so it returns TRUE whatever state the accessor is in.
		String methodName = "ping()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + " Entry");
		
		result = Boolean.TRUE;
		
		LOGGER.info(methodLog + " result = " + result);
		
		return result;
	}

	/**
	 * Returns whatever the accessor gives back for the saved application.
	 */
	@Override
	public Application putApplication(Application application) throws Exception {
		String methodName = "putApplication()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Application result;
		
		LOGGER.info(methodLog + 
			" Entry.  Name = " + 
			application.getName() + 
			" UpdtUser = " +
			application.getUpdatedByUsername());
		
		result = null;
		
		try
		{
			result = _permsAccessor.putApplication(application);
		}
		catch (Exception e) {
			LOGGER.error("Exception putting an application", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as putApplication, for a group.
	 */
	@Override
	public Group putGroup(Group group) throws Exception {
		String methodName = "putGroup()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Group result;
		
		LOGGER.info(methodLog + 
			" Entry.  Name = " + 
			group.getName() + 
			" UpdtUser = " + 
			group.getUpdatedByUsername());
		
		result = null;
		
		try {
			result = _permsAccessor.putGroup(group);
		}
		catch (Exception e) {
			LOGGER.error("Exception putting a group", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as putApplication, for a permission.
	 */
	@Override
	public Permission putPermission(Permission permission) throws Exception {
		String methodName = "putPermission()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		Permission result;
		
		LOGGER.info(methodLog + 
			" Entry.  Name = " + 
			permission.getName() + 
			" UpdtUser = " + 
			permission.getUpdatedByUsername());
		
		result = null;
		
		try {
			result = _permsAccessor.putPermission(permission);
		}
		catch (Exception e) {
			LOGGER.error("Exception putting a permission", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as putApplication, for a permission link.
	 */
	@Override
	public PermissionLink putPermissionLink(PermissionLink permissionLink) throws Exception {
		String methodName = "putPermissionLink()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		PermissionLink result;
		
		LOGGER.info(methodLog + 
			" Entry.  UpdtUser = " + 
			permissionLink.getUpdatedByUsername());
		
		result = null;
		
		try {
			result = _permsAccessor.putPermissionLink(permissionLink);
		}
		catch (Exception e) {
			LOGGER.error("Exception putting a permission link", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Same pattern as putApplication, for a user.
	 */
	@Override
	public User putUser(User user) throws Exception {
		String methodName = "putUser()";
		
		String methodLog = CLASS_NAME + "." + methodName;
		
		User result;
		
		LOGGER.info(methodLog + 
			" Entry.  Name = " + 
			user.getUserName() + 
			"  UpdtUser = " + 
			user.getUpdatedByUsername());
		
		result = null;
		
		try {
			result = _permsAccessor.putUser(user);
		}
		catch (Exception e) {
			LOGGER.error("Exception putting a user", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	/**
	 * Both ids must be defined before the accessor is called. The UnknownObjectException is thrown
	 * outside the try, so this method's catch does not log it.
	 */
	@Override
	public UserGroupLink putUserGroupLink(
			UserGroupLink link) 
		throws Exception {

		String methodName = "putUserGroupLink()";

		String methodLog = CLASS_NAME + "." + methodName;

		UserGroupLink result;

		LOGGER.info(methodLog +
			" Entry. UpdtUser = " +
			link.getUpdatedByUsername());

		// Make sure the IDs are valid
		//
		if ((link.getGroupId() == PersistableObject.UNDEFINED_ID) ||
			link.getUserId() == PersistableObject.UNDEFINED_ID) {

			String message = "User or Group not defined in database";
			
			throw new UnknownObjectException(
				message);
		}

		result = null;

		try {
			result = _permsAccessor.putUserGroupLink(link);
		} catch (Exception e) {
			LOGGER.error("Exception putting a user-group link",
				e);

			throw e;
		}

		LOGGER.info(methodLog +
			" Exit");

		return result;
	}

	
	/**
	 * Passes the user and group objects to the accessor and returns its Boolean answer.
	 */
	@Override
	public Boolean removeUserFromGroup(
			User user,
			Group group) 
		throws Exception {
		
		String methodName = 
			"removeUserFromGroup()";
		
		String methodLog = 
				CLASS_NAME + 
				"." + 
				methodName;
		
		Boolean result;
		
		LOGGER.info(methodLog + 
			" Entry.  User = " + 
			user.getUserName() + 
			"  Group = " + 
			group.getName());
		
		result = Boolean.FALSE;
		
		try {
			result = _permsAccessor.removeUserFromGroup(
				user,
				group);
		}
		catch (Exception e) {
			LOGGER.error("Exception removing a user from a group", e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}

	@Override
	public Boolean refreshConfiguration()
		throws Exception
	{
		LOGGER.info(CLASS_NAME + ".refreshConfiguration() called");

		// Locking on the class object makes concurrent refresh calls run one at a time. The
		// singleton is refreshed and then read again into the static field; the department map is
		// not rebuilt here.
		synchronized(OpsConsolePermissionsService.class)
		{
			PermissionsAccessor.getInstance().refreshConfiguration();
			_permsAccessor = PermissionsAccessor.getInstance();
		}
		
		return Boolean.TRUE;
	}
	

	@Override
	public Group replaceDepartmentGroupPermissions(
			Group source,
			Group target)
		throws Exception
	{
		String methodName = 
			"replaceDepartmentGroupPermissions()";
		
		final String methodLog = CLASS_NAME + "." + methodName;
		
		Group result;
		
		LOGGER.info(methodLog + 
			" Entry.");
		
		// The guard avoids building the debug string, which calls toString on both groups, when
		// debug logging is off.
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug(methodLog +
					":" +
					"\nsource=" + source +
					", target=" + target);
		}
		
		result = null;
		
		try
		{
			// The replacement itself is done by the accessor; this method returns the group the
			// accessor gives back.
			result = _permsAccessor.replaceDepartmentGroupPermissions(source, target);
		}
		catch (Exception e)
		{
			LOGGER.error("Exception putting a group", 
				e);
			
			throw e;
		}

		LOGGER.info(methodLog + " Exit");

		return result;
	}
	
}
