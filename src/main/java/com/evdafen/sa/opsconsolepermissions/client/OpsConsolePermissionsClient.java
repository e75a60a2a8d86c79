/*
 * Client-side facade for a remote permissions service that manages users, groups, applications,
 * permissions and the links between them, and that answers authorization checks for the logged-in
 * user. Most public methods follow one shape: log entry, stamp the current user's name as the
 * updater on write calls, call getService(), pass any failure through getNestedException, then log
 * and rethrow it. A single shared instance holds the current user and two caches keyed by
 * application name. init fills the user and the application map; isAuthorized fills the permission
 * map lazily, one application at a time. If no user is set when getUser() is called, it runs init
 * itself using a system property, so the authorization checks depend on that property or on an
 * earlier init call.
 */
package com.evdafen.sa.opsconsolepermissions.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.dataobjects.UserGroupLink;
import com.evdafen.sa.opsconsolepermissions.server.IOpsConsolePermissionsService;
import com.evdafen.sa.utils.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Holds per-user state in instance fields, so every caller that goes through getInstance() shares
 * one current user and one set of caches.
 */
public class OpsConsolePermissionsClient extends AbstractClient
{
    private static final Logger LOGGER = Logger.getLogger(OpsConsolePermissionsClient.class);
    /**
     * Created eagerly when the class loads, so getInstance() normally finds this field already
     * set.
     */
    private static OpsConsolePermissionsClient _instance = new OpsConsolePermissionsClient();
    /**
     * The user whose name is stamped on writes and whose profile drives isAuthorized; it is
     * assigned only through setUser from init and stays null until an init call succeeds.
     */
    private User _user;
    /**
     * Filled by init with each authorized application under its name; isAuthorized treats a name
     * missing from this map as not authorized. Lookups are case-sensitive.
     */
    Map<String, Application> _applicationNameToApplicationMap = new HashMap<String, Application>(15);
    /**
     * Lazily built cache from application name to that user's permission profile, keyed by
     * permission name; init clears it so profiles from a previous user are not reused.
     */
    private Map<String,Map<String,Permission>> _applicationNameToPermissionsMap = new HashMap<String,Map<String,Permission>>(1);

    
    /**
     * Gives the base class the service name constant and the interface type; getService() casts
     * whatever the base class returns to that interface.
     */
    private OpsConsolePermissionsClient() 
    {
        super(IOpsConsolePermissionsService.CAJO_SERVICE_NAME,
              IOpsConsolePermissionsService.class);
    }

    /**
     * Builds a fresh link from the two ids, with the current user as updater, and returns the link
     * the service stores. If no current user can be obtained, getUserName() throws a
     * NullPointerException; that exception is caught, returned unchanged by getNestedException,
     * logged and rethrown.
     */
    public UserGroupLink addUserToGroup( User user, Group group ) throws Exception 
    {
        LOGGER.debug("addUserToGroup() Entry");
        UserGroupLink result = null;
        try {
            UserGroupLink link = new UserGroupLink();
            link.setGroupId(group.getId());
            link.setUserId(user.getId());
            link.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("addUserToGroup() invoke service.putUserGroupLink()");
            result = getService().putUserGroupLink(link);
            LOGGER.debug("addUserToGroup() return from service");
         } catch (Exception e) {
             // Unwraps a reflection wrapper so the caller sees the exception the service raised;
             // any other exception passes through as is.
             e = getNestedException(e);
             LOGGER.error("addUserToGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("addUserToGroup() result = " + result);
         return result;
    }
    
    /**
     * Sets the updater name on the caller's own Application object before sending it, so the
     * caller sees that change afterwards.
     */
    public Boolean deleteApplication( Application application ) throws Exception
    {
        LOGGER.debug("deleteApplication() Entry.  Application = " +application.getName());
        // The FALSE default is never returned: the service call either assigns the result or
        // throws, and a thrown exception is always rethrown.
        Boolean result = Boolean.FALSE;
        try {
            application.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("deleteApplication() invoke service.deleteApplication()");
            result = getService().deleteApplication(application);
            LOGGER.debug("deleteApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("deleteApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("deleteApplication() result = " + result);
         return result;

    }
    
    /**
     * Same pattern as deleteApplication: the group is stamped with the current user's name, then
     * sent to the service, whose answer is returned.
     */
    public Boolean deleteGroup( Group group ) throws Exception
    {
        LOGGER.debug("deleteGroup() Entry. Group = " +group.getName());
        Boolean result = Boolean.FALSE;
        try {
            group.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("deleteGroup() invoke service.deleteGroup()");
            result = getService().deleteGroup(group);
            LOGGER.debug("deleteGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("deleteGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("deleteGroup() result = " + result);

        return result;
    }
    
    /**
     * Stamps the permission with the current user's name and returns the service's answer;
     * failures are unwrapped, logged and rethrown.
     */
    public Boolean deletePermission( Permission permission ) throws Exception
    {
        LOGGER.debug("deletePermission() Entry.  Permission = " +permission.getName());
        Boolean result = Boolean.FALSE;
        try {
            permission.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("deletePermission() invoke service.deletePermission()");
            result = getService().deletePermission(permission);
            LOGGER.debug("deletePermission() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("deletePermission() Exception",e);
             throw e;
         }
         LOGGER.debug("deletePermission() result = " + result);

        return result;
    }

    /**
     * Unlike the other write calls, this one checks for a missing current user and then skips the
     * stamp instead of failing. A link can therefore be deleted with no updater name.
     * removeGroupOverride and removeUserOverride both rely on this method.
     */
    public Boolean deletePermissonLink( PermissionLink permissionLink ) throws Exception
    {
        LOGGER.debug("deletePermissonLink() Entry");
        Boolean result = Boolean.FALSE;
        try {
            User updateUser = getUser();
            if(updateUser != null)
                permissionLink.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("deletePermissonLink() invoke service.deletePermissonLink()");
            result = getService().deletePermissionLink(permissionLink);
            LOGGER.debug("deletePermissonLink() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("deletePermissonLink() Exception",e);
             throw e;
         }
         LOGGER.debug("deletePermissonLink() result = " + result);

        return result;
    }
    
    /**
     * When no current user is available, this logs an error but still sends the delete, without an
     * updater name.
     */
    public Boolean deleteUser(User user) throws Exception
    {
        LOGGER.debug("deleteUser() Entry.  User = " +user.getUserName());
        Boolean result = Boolean.FALSE;
        try {
            User updateUser = getUser();
            if(updateUser == null) {
                LOGGER.error("deleteUser() update user = NULL");
            }
            else {
                LOGGER.debug("deleteUser() update user = " +updateUser.toString());
                user.setUpdatedByUsername(getUser().getUserName());
            }
            LOGGER.debug("deleteUser() invoke service.deleteUser()");
            result = getService().deleteUser(user);
            LOGGER.debug("deleteUser() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("deleteUser() Exception",e);
             throw e;
         }
         LOGGER.debug("deleteUser() result = " + result);

        return result;
    }
    
    /**
     * The service's list is copied into a new ArrayList, so the caller owns a separate list. A
     * null list from the service makes addAll throw, and that exception is rethrown like a service
     * failure.
     */
    public List<PermissionLink> getAccessOverridesForGroup( Group group ) throws Exception 
    {
        LOGGER.debug("getAccessOverridesForGroup() Entry.  Group = " +group.getName());
        List<PermissionLink> result = new ArrayList<PermissionLink>(1);
        try {
            LOGGER.debug("getAccessOverridesForGroup() invoke service.getAccessOverridesForGroup()");
            result.addAll(getService().getAccessOverridesForGroup(group));
            LOGGER.debug("getAccessOverridesForGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAccessOverridesForGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("getAccessOverridesForGroup() " +result.size() +" permissionlinks found");
        return result;
    }
    
    /**
     * Same copy-into-a-new-list pattern as getAccessOverridesForGroup, for one user's overrides.
     */
    public List<PermissionLink> getAccessOverridesForUser(User user) throws Exception 
    {
        LOGGER.debug("getAccessOverridesForUser() Entry.  User = " +user.getUserName());
        List<PermissionLink> result = new ArrayList<PermissionLink>(1);
        try {
            LOGGER.debug("getAccessOverridesForUser() invoke service.getAccessOverridesForUser()");
            result.addAll(getService().getAccessOverridesForUser(user));
            LOGGER.debug("getAccessOverridesForUser() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAccessOverridesForUser() Exception",e);
             throw e;
         }
         LOGGER.debug("getAccessOverridesForUser() " +result.size() +" permissionlinks found");
        return result;
    }
    
    /**
     * Copies the service's list into a new list; no argument is sent, so the answer does not
     * depend on the current user on this side.
     */
    public List<Permission> getAccessPermissions() throws Exception
    {
        LOGGER.debug("getAccessPermissions() Entry");
        List<Permission> result = new ArrayList<Permission>(1);
        try {
            LOGGER.debug("getAccessPermissions() invoke service.getAccessPermissions()");
            result.addAll(getService().getAccessPermissions());
            LOGGER.debug("getAccessPermissions() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAccessPermissions() Exception",e);
             throw e;
         }
         LOGGER.debug("getAccessPermissions() " +result.size() +" permissions found");
        return result;
    }
    
    /**
     * Copies the group's permission links into a list that the caller owns.
     */
    public List<PermissionLink> getAccessPermissionsForGroup( Group group ) throws Exception
    {
        LOGGER.debug("getAccessPermissionsForGroup() Entry.  Group = " +group.getName());
        List<PermissionLink> result = new ArrayList<PermissionLink>(1);
        try {
            LOGGER.debug("getAccessPermissionsForGroup() invoke service.getAccessPermissionsForGroup()");
            result.addAll(getService().getAccessPermissionsForGroup(group));
            LOGGER.debug("getAccessPermissionsForGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAccessPermissionsForGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("getAccessPermissionsForGroup() " +result.size() +" permissionlinks found");
        return result;
    }

    /**
     * Unlike the addAll variants, this replaces the pre-sized list with the service's own list
     * object, so the initial ArrayList serves only as a placeholder.
     */
    public List<Application> getAllApplications() throws Exception
    {
        LOGGER.debug("getAllApplications() Entry");
        List<Application> result = new ArrayList<Application>(1);
        try {
            LOGGER.debug("getAllApplications() invoke service.getAllApplications()");
            result = getService().getAllApplications();
            LOGGER.debug("getAllApplications() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllApplications() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllApplications() " +result.size() +" applications found");
        return result;
    }
    
    /**
     * Returns the service's list object directly; the size is logged after the try block.
     */
    public List<Group> getAllGroups() throws Exception
    {
        LOGGER.debug("getAllGroups() Entry");
        List<Group> result = new ArrayList<Group>(1);
        try {
            LOGGER.debug("getAllGroups() invoke service.getAllGroups()");
            result = getService().getAllGroups();
            LOGGER.debug("getAllGroups() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllGroups() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllGroups() " +result.size() +" groups found");
        return result;
    }

    /**
     * Forwards to the service's non-department query and returns its list as is.
     */
    public List<Group> getAllNonDepartmentGroups() throws Exception
    {
        LOGGER.debug("getAllNonDepartmentGroups() Entry");
        List<Group> result = new ArrayList<Group>(1);
        try {
            LOGGER.debug("getAllNonDepartmentGroups() invoke service.getAllNonDepartmentGroups()");
            result = getService().getAllNonDepartmentGroups();
            LOGGER.debug("getAllNonDepartmentGroups() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllNonDepartmentGroups() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllNonDepartmentGroups() " +result.size() +" groups found");
        return result;
    }

    /**
     * Forwards to the service's department query; isDepartmentGroup() on the returned groups is
     * what replaceDepartmentGroupPermissions checks.
     */
    public List<Group> getAllDepartmentGroups() throws Exception
    {
        LOGGER.debug("getAllDepartmentGroups() Entry");
        List<Group> result = new ArrayList<Group>(1);
        try {
            LOGGER.debug("getAllDepartmentGroups() invoke service.getAllDepartmentGroups()");
            result = getService().getAllDepartmentGroups();
            LOGGER.debug("getAllDepartmentGroups() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllDepartmentGroups() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllDepartmentGroups() " +result.size() +" groups found");
        return result;
    }

    /**
     * Returns the service's full permission list directly, not a copy.
     */
    public List<Permission> getAllPermissions() throws Exception
    {
        LOGGER.debug("getAllPermissions() Entry");
        List<Permission> result = new ArrayList<Permission>(1);
        try {
            LOGGER.debug("getAllPermissions() invoke service.getAllPermissions()");
            result = getService().getAllPermissions();
            LOGGER.debug("getAllPermissions() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllPermissions() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllPermissions() " +result.size() +" permissions found");
        return result;
    }

    /**
     * Returns the service's full user list directly, not a copy.
     */
    public List<User> getAllUsers() throws Exception
    {
        LOGGER.debug("getAllUsers() Entry");
        List<User> result = new ArrayList<User>(1);
        try {
            LOGGER.debug("getAllUsers() invoke service.getAllUsers()");
            result = getService().getAllUsers();
            LOGGER.debug("getAllUsers() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getAllUsers() Exception",e);
             throw e;
         }
         LOGGER.debug("getAllUsers() " +result.size() +" users found");
        return result;
    }

    /**
     * A null result means not found: it is logged at error level and returned as null rather than
     * thrown, so callers must check for it.
     */
    public Application getApplicationForId(Integer id) throws Exception
    {
        LOGGER.debug("getApplicationForId() Entry id = " + id);
        Application result = null;
        try {
            LOGGER.debug("getApplicationForId() invoke service.getGroupForId()");
            result = getService().getApplicationForId(id);
            LOGGER.debug("getApplicationForId() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getApplicationForId() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getApplicationForId() application id "+ id + " NOT FOUND");
         }
         else {
             LOGGER.debug("getApplicationForId() result = " + result.getName());
         }
        return result;
    }
    
    /**
     * Private accessor that init and isAuthorized use for the permission cache.
     */
    private Map<String,Map<String,Permission>> getApplicationNameToPermissionsMap()
    {
        return _applicationNameToPermissionsMap;
    }

    /**
     * Private accessor that init fills and isAuthorized reads.
     */
    private Map<String,Application> getApplicationNameToApplicationMap()
    {
        return _applicationNameToApplicationMap;
    }

    /**
     * Returns null, logged as an error, when the service has no description for the number; it
     * does not throw in that case.
     */
    public String getDepartmentDescriptionForNumber(String departmentNumber) throws Exception {
        LOGGER.debug("getDepartmentDescriptionForNumber() Entry number = "+departmentNumber);
        String result = null;
        try {
            LOGGER.debug("getDepartmentDescriptionForNumber() invoke service.getGroupForId()");
            result = getService().getDepartmentDescriptionForNumber(departmentNumber);
            LOGGER.debug("getDepartmentDescriptionForNumber() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getDepartmentDescriptionForNumber() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getDepartmentDescriptionForNumber() department " + departmentNumber + " NOT FOUND");
         } else {
             LOGGER.debug("getDepartmentDescriptionForNumber() result = " + result);
         }
        return result;
    }

    /**
     * Looks up a department group by its title; a null result is logged and returned, not thrown.
     */
    public Group getDepartmentGroupForName(String departmentTitle) throws Exception
    {
        LOGGER.debug("getDepartmentGroupForName() Entry name = "+departmentTitle);
        Group result = null;
        try {
            LOGGER.debug("getDepartmentGroupForName() invoke service.getDepartmentGroupForName()");
            result = getService().getDepartmentGroupForName(departmentTitle);
            LOGGER.debug("getDepartmentGroupForName() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getDepartmentGroupForName() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getDepartmentGroupForName() group name " + departmentTitle + " NOT FOUND");
         }
         else {
             LOGGER.debug("getDepartmentGroupForName() result = " + result.getName());
         }
        return result;
    }

    /**
     * Null from the service is logged as not found and passed back to the caller.
     */
    public Group getGroupForId(Integer id) throws Exception
    {
        LOGGER.debug("getGroupForId() Entry id = "+id);
        Group result = null;
        try {
            LOGGER.debug("getGroupForId() invoke service.getGroupForId()");
            result = getService().getGroupForId(id);
            LOGGER.debug("getGroupForId() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getGroupForId() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getGroupForId() group id "+ id + " NOT FOUND");
         }
         else {
             LOGGER.debug("getGroupForId() result = " + result.getName());
         }
        return result;
    }

    /**
     * Returns the service's list object for the user's groups directly.
     */
    public List<Group> getGroupsForUser(User user) throws Exception
    {
        LOGGER.debug("getGroupsForUser() Entry User = "+user.getUserName());
        List<Group> result = new ArrayList<Group>();
        try {
            LOGGER.debug("getGroupsForUser() invoke service.getGroupsForUser()");
            result = getService().getGroupsForUser(user);
            LOGGER.debug("getGroupsForUser() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getGroupsForUser() Exception",e);
             throw e;
         }
         LOGGER.debug("getGroupsForUser() "+result.size()+" groups found");
        return result;
    }
    
    /**
     * Passes departmentGroup through unchanged to the service's two-argument lookup, and returns
     * that list directly.
     */
    public List<Group> getGroupsForUser(User user, Group departmentGroup) throws Exception
    {
        LOGGER.debug("getGroupsForUser() Entry User = "+user.getUserName());
        List<Group> result = new ArrayList<Group>();
        try {
            LOGGER.debug("getGroupsForUser() invoke service.getGroupsForUser()");
            result = getService().getGroupsForUser(user, departmentGroup);
            LOGGER.debug("getGroupsForUser() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getGroupsForUser() Exception",e);
             throw e;
         }
         LOGGER.debug("getGroupsForUser() "+result.size()+" groups found");
        return result;
    }
    
    /**
     * Copies the user's membership links into a new list; each link can be passed to
     * removeUserFromGroup(UserGroupLink).
     */
    public List<UserGroupLink> getGroupLinksForUser(User user) throws Exception {
        LOGGER.debug("getGroupLinksForUser() Entry User = "+user.getUserName());
        List<UserGroupLink> result = new ArrayList<UserGroupLink>();
        try {
            LOGGER.debug("getGroupLinksForUser() invoke service.getGroupLinksForUser()");
            result.addAll(getService().getGroupLinksForUser(user));
            LOGGER.debug("getGroupLinksForUser() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getGroupLinksForUser() Exception",e);
             throw e;
         }
         LOGGER.debug("getGroupLinksForUser() "+result.size()+" usergrouplinks found");
        return result;
    }
    
    /**
     * Copies the service's map into a new HashMap keyed by Integer; the logged count is the number
     * of entries in that map.
     */
    public Map<Integer,PermissionLink> getGroupsOverridesForApplication(List<Group> groups, Application application) throws Exception
    {
        LOGGER.debug("getGroupsOverridesForApplication() Entry Application = "+application.getName());
        Map<Integer,PermissionLink> result = new HashMap<Integer,PermissionLink>();
        try {
            LOGGER.debug("getGroupsOverridesForApplication() invoke service.getGroupsOverridesForApplication()");
            result.putAll(getService().getGroupsOverridesForApplication(groups, application));
            LOGGER.debug("getGroupsOverridesForApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getGroupsOverridesForApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("getGroupsOverridesForApplication() "+result.size()+" groups found");
        return result;
    }
    
    /**
     * Returns the shared instance; the locked second check creates one only if the field is null,
     * so at most one instance is built even if threads race.
     */
    public static OpsConsolePermissionsClient getInstance() {
        if(_instance == null) {
            synchronized(OpsConsolePermissionsClient.class) {
                if(_instance == null) {
                    _instance = new OpsConsolePermissionsClient();
                }
            }
        }
        return _instance;
    }

    /**
     * Handles three cases. An InvocationTargetException that wraps an Exception yields that
     * Exception; for example, a wrapped IllegalStateException is what the caller rethrows. A
     * wrapped non-Exception Throwable, such as an Error, is put inside a new Exception with the
     * same message and cause. A wrapper with a null target, and any other exception, is returned
     * unchanged.
     */
    @Override
    protected Exception getNestedException( Exception exception )
    {
        if(exception instanceof InvocationTargetException) {
            InvocationTargetException ite = (InvocationTargetException)exception;
            if(ite.getTargetException() instanceof Exception) {
                exception = (Exception) ite.getTargetException();
            }
            else {
                Throwable t = ite.getTargetException();
                if(t != null) {
                     exception = new Exception(t.getMessage(),t);
                }
            }
        }
        
        return exception;
    }

    /**
     * Returns the service's list of links for one permission directly, not a copy.
     */
    public List<PermissionLink> getOverridesForPermission(Permission permission) throws Exception
    {
        LOGGER.debug("getOverridesForPermission() Entry.  Permission =  "+permission.getName() );
        List<PermissionLink> result = new ArrayList<PermissionLink>();
        try {
            LOGGER.debug("getOverridesForPermission() invoke service.getPermissionsForApplication()");
            result = getService().getOverridesForPermission(permission);
            LOGGER.debug("getOverridesForPermission() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getOverridesForPermission() Exception",e);
             throw e;
         }
         LOGGER.debug("getOverridesForPermission() " +result.size() +" links found");
        return result;
    }

    /**
     * Copies the links for one group within one application into a caller-owned list.
     */
    public List<PermissionLink> getPermissionLinksForGroupAndApplication(Group group, Application application) throws Exception{
        LOGGER.debug("getPermissionLinksForGroupAndApplication() Entry.  Group = " +group.getName()+"  Application = "+application.getName() );
        List<PermissionLink> result = new ArrayList<PermissionLink>();
        try {
            LOGGER.debug("getPermissionLinksForGroupAndApplication() invoke service.getPermissionLinksForGroupAndApplication()");
            result.addAll(getService().getPermissionLinksForGroupAndApplication(group, application));
            LOGGER.debug("getPermissionLinksForGroupAndApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getPermissionLinksForGroupAndApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("getPermissionLinksForGroupAndApplication() " +result.size() +" links found");
        return result;
    }

    /**
     * Sends the whole group list to the service in one call and copies the combined result into a
     * new list.
     */
    public List<PermissionLink> getPermissionLinksForGroupsAndApplication(List<Group> groups, Application application) throws Exception{
        LOGGER.debug("getPermissionLinksForGroupsAndApplication() Entry.  Application = "+application.getName() );
        List<PermissionLink> result = new ArrayList<PermissionLink>();
        try {
            LOGGER.debug("getPermissionLinksForGroupsAndApplication() invoke service.getPermissionLinksForGroupAndApplication()");
            result.addAll(getService().getPermissionLinksForGroupsAndApplication(groups, application));
            LOGGER.debug("getPermissionLinksForGroupsAndApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getPermissionLinksForGroupsAndApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("getPermissionLinksForGroupsAndApplication() " +result.size() +" links found");
        return result;
    }
    
    /**
     * Copies the user's links within one application into a new list; the user does not have to be
     * the current user.
     */
    public List<PermissionLink> getPermissionLinksForUserAndApplication(User user, Application application) throws Exception{
        LOGGER.debug("getPermissionLinksForUserAndApplication() Entry.  User = " +user.getUserName()+"  Application = "+application.getName() );
        List<PermissionLink> result = new ArrayList<PermissionLink>();
        try {
            LOGGER.debug("getPermissionLinksForUserAndApplication() invoke service.getPermissionLinksForUserAndApplication()");
            result.addAll(getService().getPermissionLinksForUserAndApplication(user, application));
            LOGGER.debug("getPermissionLinksForUserAndApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getPermissionLinksForUserAndApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("getPermissionLinksForUserAndApplication() " +result.size() +" links found");
        return result;
    }

    /**
     * Returns the service's TreeMap itself, so iteration follows the natural String order of its
     * keys.
     */
    public TreeMap<String,Permission> getPermissionsForApplication(Application application) throws Exception
    {
        LOGGER.debug("getPermissionsForApplication() Entry.  Application = " +application.getName() );
        TreeMap<String,Permission> result = new TreeMap<String,Permission>();
        try {
            LOGGER.debug("getPermissionsForApplication() invoke service.getPermissionsForApplication()");
            result = getService().getPermissionsForApplication(application);
            LOGGER.debug("getPermissionsForApplication() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getPermissionsForApplication() Exception",e);
             throw e;
         }
         LOGGER.debug("getPermissionsForApplication() " +result.size() +" permissions found");
        return result;
    }

    /**
     * Narrows the base class's return type so every call site can use the service methods without
     * casting.
     */
    @Override
    protected IOpsConsolePermissionsService getService() 
    throws Exception {
        IOpsConsolePermissionsService service = (IOpsConsolePermissionsService)super.getService();
        return service;
    }

    /**
     * Returns the service's list of super users directly.
     */
    public List<User> getSuperUsers() throws Exception 
    {
        LOGGER.debug("getSuperUsers() Entry");
        List<User> result = new ArrayList<User>(1);
        try {
            LOGGER.debug("getSuperUsers() invoke service.getSuperUsers()");
            result = getService().getSuperUsers();
            LOGGER.debug("getSuperUsers() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getSuperUsers() Exception",e);
             throw e;
         }
         LOGGER.debug("getSuperUsers() " +result.size() +" users found");
        return result;
    }

    /**
     * Lazily initializes the current user from the AUTHENTICATION.USERNAME system property through
     * init. If init fails, the stack trace is printed and null is returned, so callers that chain
     * getUserName() then fail with a NullPointerException. A successful init here also fills the
     * application map and clears the permission cache.
     */
    public User getUser()
    {
        if(_user == null) {
            LOGGER.error("getUser() _user = null");
            String username = System.getProperty("AUTHENTICATION.USERNAME");
            LOGGER.error("getUser() username = " +username);
            try {
                init(username, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _user;
    }
    
    /**
     * A null result is logged as not found and returned to the caller.
     */
    public User getUserForId(Integer id) throws Exception
    {
        LOGGER.debug("getUserForId() Entry id = "+id);
        User result = null;
        try {
            LOGGER.debug("getUserForId() invoke service.getGroupForId()");
            result = getService().getUserForId(id);
            LOGGER.debug("getUserForId() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getUserForId() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getUserForId() user id "+ id + " NOT FOUND");
         }
         else {
             LOGGER.debug("getUserForId() result = " + result.getUserName());
         }
        return result;
    }

    /**
     * On success, logs the found user's id rather than the name.
     */
    public User getUserForName(String name) throws Exception
    {
        LOGGER.debug("getUserForName() Entry name = "+name);
        User result = null;
        try {
            LOGGER.debug("getUserForName() invoke service.getUserForName()");
            result = getService().getUserForName(name);
            LOGGER.debug("getUserForName() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getUserForName() Exception",e);
             throw e;
         }
         if (result == null) {
             LOGGER.error("getUserForName() user name "+ name + " NOT FOUND");
         }
         else {
             LOGGER.debug("getUserForName() result = " + result.getId());
         }
        return result;
    }

    /**
     * Returns the service's member list for the group directly.
     */
    public List<User> getUsersForGroup( Group group ) throws Exception
    {
        LOGGER.debug("getUsersForGroup() Entry.  Group = " +group.getName());
        List<User> result = new ArrayList<User>();
        try {
            LOGGER.debug("getUsersForGroup() invoke service.getUsersForGroup()");
            result = getService().getUsersForGroup(group);
            LOGGER.debug("getUsersForGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("getUsersForGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("getUsersForGroup() " +result.size() +" users found");
        return result;
    }


    /**
     * Initializes the shared instance for userName and returns the applications that user is
     * authorized for; it replaces any previous current user and caches.
     */
    public static List<Application> init(String userName) throws Exception {
        OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
        List<Application> result = client.init(userName,true);
        return result;
    }
    
    /**
     * Delegates to the one-argument init, so its effect on the shared instance is the same.
     */
    public static List<Application> init(String userName, String department) throws Exception {
        List<Application> result = init(userName);
        return result;
    }
    
    /**
     * One service call returns a map holding the user and the application list under the
     * interface's key constants. The caches are cleared only after that call returns, so a failed
     * service call leaves the previous user's state in place. If two applications share a name,
     * both appear in the returned list, but the later one wins in the name map.
     */
    private List<Application> init(String userName, boolean x) throws Exception {
        List<Application> result = new ArrayList<Application>(1);
        try {
            LOGGER.debug("initUser() invoke service.initUser()");
            Map<String,Object> initResultsMap = getService().initUser(userName);
            LOGGER.debug("initUser() return from service");

            // Clearing here forces isAuthorized to fetch fresh profiles for the new user instead
            // of serving the previous user's cached permissions.
            getApplicationNameToApplicationMap().clear();
            getApplicationNameToPermissionsMap().clear();
            User user = (User)initResultsMap.get(IOpsConsolePermissionsService.KEY_INIT_USER_USER);
            // If the map has no user, toString() throws here after the caches are already cleared;
            // the exception is then rethrown like a service failure.
            LOGGER.debug("initUser() User set to: " +user.toString());
            setUser( user );
            
            // Unchecked cast of the map value; a missing entry yields null, which makes addAll
            // throw after the user has already been set.
            List<Application> applications = (List<Application>)initResultsMap.get(IOpsConsolePermissionsService.KEY_INIT_USER_APPLICATIONS);
            result.addAll(applications);
            // Counter used only to number the applications in the info log.
            int i = 0;
            for (Application application : applications) {
                getApplicationNameToApplicationMap().put(application.getName(), application);
                LOGGER.info("Authorized application["+(i++)+"]  "+application.getName());
            }
            
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("initUser() Exception",e);
             throw e;
         }
         LOGGER.debug("initUser() Exit");
         return result;
    }
    
    /**
     * Checks the shared instance's current user. Any exception, including one thrown while lazily
     * initializing that user, is logged and reported as false.
     */
    public static final boolean isAuthorized(String applicationName, String permissionName) {
        boolean result = false;
        try {
            OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
            result = client.isAuthorized(applicationName, permissionName, true);
        }
        catch(Exception x) {
            LOGGER.error(".isAuthorized() Exception received",x);
        }
        return result;
    }
    
    /**
     * Asks the service about an explicitly named user. This skips the local caches, the
     * disabled-application list and the super-user shortcut, and it reports any exception as
     * false.
     */
    public static final boolean isAuthorized(String applicationName, String permissionName, String userNtLogon) {
        LOGGER.info("isAuthorized() Entry.  Permission = "+permissionName+"   application = "+applicationName+"  User = "+userNtLogon);
        boolean result = false;
        try {
            OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
            result = client.getService().isAuthorized(applicationName, permissionName, userNtLogon);
        }
        catch(Exception x) {
            LOGGER.error("isAuthorized() Exception received",x);
        }
        LOGGER.info("isAuthorized() Exit.  result = "+result);
        return result;
    }
    
    /**
     * The checks run in a fixed order and the first match decides. Disabled applications are
     * refused first, even for a super user. A super user then passes, even with blank names. Blank
     * names are refused next, then applications missing from the name map. The access permission
     * passes without loading a profile. Anything else loads the profile once per application and
     * caches it until the next init.
     */
    private boolean isAuthorized(String applicationName, String permissionName, boolean x) throws Exception {
        boolean result = false;
        
        //hard code disabled applications here
        String[] disabledApplications = new String[] { "NED", "OpsConsolePerformance" };
        // The comparison ignores case, so any casing of a listed name is refused.
        for(String disabledApp : disabledApplications) {
            if(disabledApp.equalsIgnoreCase(applicationName)) {
                return false;
            }
        }
        
        // getUser() may run init here; if no user results, this line throws, and the public
        // wrapper turns that into false.
        if(getUser().isSuperUser()) {
            return true;
        }
        if(!StringHelper.hasText(applicationName) || !StringHelper.hasText(permissionName)) {
            return false;
        }
        // Unlike the disabled-list and access checks, this lookup matches case exactly, so "App"
        // and "app" are different applications.
        Application application = getApplicationNameToApplicationMap().get(applicationName);
        if(application == null) {
            return false;
        }
        
        // Being in the user's application map is treated as enough for the access permission, so
        // no profile fetch is needed.
        if(Permission.PERMISSION_NAME_ACCESS.equalsIgnoreCase(permissionName)) {
            return true;
        }
        
        // Example: the first check of "Edit" for an application fetches that application's profile
        // and stores it; a later check of "Delete" on the same application reads the stored map
        // without calling the service.
        Map<String, Permission> applicationPermissionsMap = getApplicationNameToPermissionsMap().get(applicationName);
        if(applicationPermissionsMap == null) {
            applicationPermissionsMap = getApplicationProfileForUser(application, getUser());
            getApplicationNameToPermissionsMap().put(applicationName, applicationPermissionsMap);
        }
        // A permission missing from the profile is logged and counts as not allowed; otherwise its
        // isAllowed() flag decides the result.
        Permission permission = applicationPermissionsMap.get(permissionName);
        if(permission == null) {
            String message = applicationName+" permission \""+permissionName+"\" not found";
            LOGGER.error("isAuthorized() "+message);
        }
        else {
            result = permission.isAllowed();
        }
        return result;
        
    }
    
   /**
    * Stamps the caller's object and returns the service's returned Application, whose id is logged
    * on exit; callers should use this returned object.
    */
   public Application putApplication(Application application) throws Exception
   {
      LOGGER.debug("putApplication() Entry");
      Application result = null;
       try {
           application.setUpdatedByUsername(getUser().getUserName());
           LOGGER.debug("putApplication() invoke service.putApplication()");
           result = getService().putApplication(application);
           LOGGER.debug("putApplication() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("putApplication() Exception",e);
            throw e;
        }
        LOGGER.debug("putApplication() Exit. applicationId = " +result.getId());
        return result;
   }

   /**
    * Stamps the group with the current user's name, saves it through the service, and logs the id
    * of the returned group.
    */
   public Group putGroup(Group group) throws Exception
   {
      LOGGER.debug(".putGroup() Entry");
      Group result = null;
       try {
           group.setUpdatedByUsername(getUser().getUserName());
           LOGGER.debug("putGroup() invoke service.putGroup()");
           result = getService().putGroup(group);
           LOGGER.debug("putGroup() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("putGroup() Exception",e);
            throw e;
        }
        LOGGER.debug("putGroup() Exit.  groupId = " +result.getId());
        return result;
   }
   
   /**
    * Same save pattern for a permission; the returned object, not the argument, carries the logged
    * id.
    */
   public Permission putPermission(Permission permission) throws Exception
   {
      LOGGER.debug("putPermission() Entry");
      Permission result = null;
       try {
           permission.setUpdatedByUsername(getUser().getUserName());
           LOGGER.debug("putPermission() invoke service.putPermission()");
           result = getService().putPermission(permission);
           LOGGER.debug("putPermission() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("putPermission() Exception",e);
            throw e;
        }
        LOGGER.debug("putPermission() Exit.  permissionId = " +result.getId());
        return result;
   }

   /**
    * Saves a permission link. Unlike deletePermissonLink, it requires a current user, because
    * getUserName() is called without a null check.
    */
   public PermissionLink putPermissionLink(PermissionLink permissionLink) throws Exception
   {
      LOGGER.debug("putPermissionLink() Entry");
      PermissionLink result = null;
       try {
           permissionLink.setUpdatedByUsername(getUser().getUserName());
           LOGGER.debug("putPermissionLink() invoke service.putPermissionLink()");
           result = getService().putPermissionLink(permissionLink);
           LOGGER.debug("putPermissionLink() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("putPermissionLink() Exception",e);
            throw e;
        }
        LOGGER.debug("putPermissionLink() Exit.  permissionLinkId = " +result.getId());
        return result;
   }
   
    /**
     * Stamps the user being saved with the current user's name, not with its own name, then
     * returns the service's result.
     */
    public User putUser(User user) throws Exception {
        LOGGER.debug("putUser() Entry");
        User result = null;
        try {
            user.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("putUser() invoke service.putUser()");
            result = getService().putUser(user);
            LOGGER.debug("putUser() return from service");
        }
        catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("putUser() Exception",e);
            throw e;
        }
        LOGGER.debug("putUser() Exit.  userId = " +result.getId());
        return result;
    }
   
    /**
     * Delegates to deletePermissonLink, so it tolerates a missing current user and gets the same
     * unwrapping of exceptions.
     */
    public Boolean removeGroupOverride(PermissionLink link) throws Exception
    {
        LOGGER.debug("removeGroupOverride() Entry");
        Boolean result = deletePermissonLink(link);
        LOGGER.debug("removeGroupOverride() result = "+result);
        return result;
    }

    /**
     * Deletes one membership link after stamping it with the current user's name; the null default
     * is always replaced or skipped by a rethrow.
     */
    public Boolean removeUserFromGroup(UserGroupLink link) throws Exception
    {
        LOGGER.debug("removeUserFromGroup() Entry");
        Boolean result = null;
        try {
            link.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("removeUserFromGroup() invoke service.deleteUserGroupLink()");
            result = getService().deleteUserGroupLink(link);
            LOGGER.debug("removeUserFromGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("removeUserFromGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("removeUserFromGroup() result = " + result);
        return result;
    }

    /**
     * Sends the user and group directly; no updater name is set in this overload.
     */
    public Boolean removeUserFromGroup(User user, Group group) throws Exception {
        LOGGER.debug("removeUserFromGroup() Entry");
        Boolean result = null;
        try {
            LOGGER.debug("removeUserFromGroup() invoke service.removeUserFromGroup()");
            result = getService().removeUserFromGroup(user,group);
            LOGGER.debug("removeUserFromGroup() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("removeUserFromGroup() Exception",e);
             throw e;
         }
         LOGGER.debug("removeUserFromGroup() result = " + result);
        return result;
    }
    
    /**
     * Same delegation as removeGroupOverride; both end up deleting the given link.
     */
    public Boolean removeUserOverride(PermissionLink link) throws Exception
    {
        LOGGER.debug("removeUserOverride() Entry");
        Boolean result = deletePermissonLink(link);
        LOGGER.debug("removeUserOverride() result = "+result);
        return result;
    }
    
    /**
     * Returns the service's TreeMap; the exit log prints the whole map through its toString().
     */
    public TreeMap<String,Permission> getApplicationProfileForGroup(Application application, Group group) throws Exception
    {
        LOGGER.debug("getApplicationProfileForGroup() Entry application: "+application.getName()+" user: "+group.getName());
        TreeMap<String,Permission> result = new TreeMap<String,Permission>();
        try {
            LOGGER.debug("getApplicationProfileForGroup() invoke service.getApplicationProfileForGroup()");
            result = getService().getApplicationProfileForGroup(application, group);
            LOGGER.debug("getApplicationProfileForGroup() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("getApplicationProfileForGroup() Exception",e);
            throw e;
        }
        LOGGER.debug("getApplicationProfileForGroup() result = "+result);
       return result;
    }
    
    /**
     * Both arguments are checked before any service call. These IllegalArgumentExceptions are
     * thrown outside the try block, so they are neither unwrapped nor logged as service failures.
     * For example, a department source with a non-department target fails the second check. Only
     * the target is stamped with the current user's name.
     */
    public Group replaceDepartmentGroupPermissions(Group source, Group target) throws Exception 
    {
        LOGGER.debug("replaceDepartmentGroupPermissions() Entry");
        Group result = null;
        if(source == null || target == null) {
            throw new IllegalArgumentException("neither source nor target can be null!");
        }
        if(!(source.isDepartmentGroup() && target.isDepartmentGroup())) {
            throw new IllegalArgumentException("both source and target must be department groups!");
        }
        try {
            target.setUpdatedByUsername(getUser().getUserName());
            LOGGER.debug("replaceDepartmentGroupPermissions() invoke service.replaceDepartmentGroupPermissions()");
            result = getService().replaceDepartmentGroupPermissions(source, target);
            LOGGER.debug("replaceDepartmentGroupPermissions() return from service");
         } catch (Exception e) {
             e = getNestedException(e);
             LOGGER.error("replaceDepartmentGroupPermissions() Exception",e);
             throw e;
         }
         LOGGER.debug("replaceDepartmentGroupPermissions() Exit.  groupId = " +result.getId());
         return result;
    }
    
    /**
     * Static lookup by names through the shared instance; any failure is logged and gives null,
     * not an empty map, so callers must check for null.
     */
    public static final TreeMap<String,Permission> getApplicationProfileForUser(String applicationName, String userNtLogon)
    {
        TreeMap<String,Permission> result = null;
        try {
            OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
            result = client.getService().getApplicationProfileForUser(applicationName, userNtLogon);
        }
        catch(Exception x) {
            LOGGER.error(".getApplicationProfileForUser() Exception received",x);
        }
        return result;
    }
    
    
    /**
     * isAuthorized uses this to fill the permission cache for the current user; on success, the
     * returned map is keyed by permission name.
     */
    public TreeMap<String,Permission> getApplicationProfileForUser(Application application, User user) throws Exception
    {
        LOGGER.debug("getApplicationProfileForUser() Entry application: "+application.getName()+" user: "+user.getUserName());
        TreeMap<String,Permission> result = new TreeMap<String,Permission>();
        try {
            LOGGER.debug("getApplicationProfileForUser() invoke service.getApplicationProfileForUser()");
            result = getService().getApplicationProfileForUser(application, user);
            LOGGER.debug("getApplicationProfileForUser() return from service");
        } catch (Exception e) {
            e = getNestedException(e);
            LOGGER.error("getApplicationProfileForUser() Exception",e);
            throw e;
        }
        LOGGER.debug("getApplicationProfileForUser() " +result.size() +" permissions found");
       return result;
    }

   /**
    * Called only from init, so _user changes only when a service initialization succeeds.
    */
   private void setUser(User user)
   {
      _user = user;
   }

   /**
    * Pings the service through the base class, prints a prompt, waits ten seconds and pings again,
    * so the second ping shows how the client behaves after whatever happened to the service during
    * the pause.
    */
   public static void main(String[] args) throws Exception
   {
      // The log4j configuration path is relative to the working directory, so the program must be
      // started from the directory that contains it.
      DOMConfigurator.configure("etc/log4j.xml");
      OpsConsolePermissionsClient client = getInstance();
      client.ping();
      System.out.println("kill it now");
      Thread.sleep(10000);
      client.ping();
      
   }
}
