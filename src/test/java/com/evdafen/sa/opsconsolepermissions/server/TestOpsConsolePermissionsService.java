/*
 * Runs the permissions client against a live service: one scenario builds an application with 36
 * permissions, two groups with group-level overrides and two users with user-level overrides, then
 * checks how allowed flags resolve. Every object it creates carries the "junittest" prefix, so the
 * prefix-based cleanup method can find and delete it later. createPermission, createGroupOverride
 * and createUserOverride each fill in a data object, save it through the client and return the
 * saved copy, whose ids later steps depend on. Several methods call the static init with a user
 * name before calling getInstance or the static isAuthorized, so init must come first.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsolepermissions.client.OpsConsolePermissionsClient;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.utils.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * JUnit 3 style test case built on TestBase; only testPing and testInit carry the plain "test"
 * name prefix, while getApplicationProfileForUser and the private helpers are called from other
 * methods or by hand.
 */
public class TestOpsConsolePermissionsService extends TestBase {
	private static final Logger LOGGER = Logger.getLogger(TestOpsConsolePermissionsService.class);
	private static final String CLASS_NAME = "TestOpsConsolePermissionsService";
	/**
	 * Every test user, group, application and permission name starts with this prefix; the cleanup
	 * method deletes exactly the objects whose names start with it.
	 */
	private static final String TEST_OBJECT_NAME_PREFIX = "junittest";
	/**
	 * Resolves to "junittest.TestLastName.TestFirstName" and is passed to init before test objects
	 * are created or deleted.
	 */
	private static final String TEST_USERNAME = TEST_OBJECT_NAME_PREFIX + ".TestLastName" + "." + "TestFirstName";
	
	private static final String TEST_USER_1_FIRST_NAME = TEST_OBJECT_NAME_PREFIX + ".UserFirstName1";
	private static final String TEST_USER_1_LAST_NAME = TEST_OBJECT_NAME_PREFIX + ".UserLastName1";
	/**
	 * Follows the last-name, dot, first-name pattern, giving
	 * "junittest.UserLastName1.junittest.UserFirstName1".
	 */
	private static final String TEST_USER_1_USERNAME = TEST_USER_1_LAST_NAME + "." + TEST_USER_1_FIRST_NAME;
	
	private static final String TEST_USER_2_FIRST_NAME = TEST_OBJECT_NAME_PREFIX + ".UserFirstName2";
	private static final String TEST_USER_2_LAST_NAME = TEST_OBJECT_NAME_PREFIX + ".UserLastName2";
	private static final String TEST_USER_2_USERNAME = TEST_USER_2_LAST_NAME + "." + TEST_USER_2_FIRST_NAME;

	private static final String TEST_GROUP_1_NAME = TEST_OBJECT_NAME_PREFIX + ".Group1";
	private static final String TEST_GROUP_1_DESCRIPTION = "Test group1";

	private static final String TEST_GROUP_2_NAME = TEST_OBJECT_NAME_PREFIX + ".Group2";
	private static final String TEST_GROUP_2_DESCRIPTION = "Test group2";

	private static final String TEST_APPLICATION_1_NAME = TEST_OBJECT_NAME_PREFIX + ".Application1";
	private static final String TEST_APPLICATION_1_DESCRIPTION = "Test application1";

	/**
	 * Taken once when the test object is constructed; methods that call init take getInstance()
	 * again rather than using this field.
	 */
	private OpsConsolePermissionsClient _client = OpsConsolePermissionsClient.getInstance(); 
	
	protected OpsConsolePermissionsClient getClient() {
		return _client;
	}
	
    /**
     * Passes the JUnit test name through to TestBase.
     */
    public TestOpsConsolePermissionsService(String name) {
        super(name);
    }
    
    /**
     * Loads the application's permissions, each group's profile and the user's profile for a1, all
     * as maps keyed by permission name, and logs them side by side. It iterates only the
     * application's keys, so every permission name there must also be present in the three profile
     * maps, or the lookup yields null and the log line throws.
     */
    private void runProfileLookupTest(Application a1, Group g1, Group g2, User u1) throws Exception {
    	OpsConsolePermissionsClient client = getClient();
    	TreeMap<String, Permission> applicationPermissions = client.getPermissionsForApplication(a1);
    	TreeMap<String, Permission> group1Permissions = client.getApplicationProfileForGroup(a1, g1);
    	TreeMap<String, Permission> group2Permissions = client.getApplicationProfileForGroup(a1, g2);
    	TreeMap<String, Permission> userPermissions = client.getApplicationProfileForUser(a1, u1);

    	LOGGER.info("*");
    	LOGGER.info("*");
    	LOGGER.info("*");
    	LOGGER.info("\t\t\t\t\t\t\t\t\t\tApp\t\t\tGroup1\t\tGroup2\t\tUser");

    	// Tags each printed value with where it was resolved from: (A) application default, (G)
    	// group override, (U) user override.
    	Map<Permission.Source, String> sourceMap = new HashMap<Permission.Source, String>(3);
    	sourceMap.put(Permission.Source.Application, "(A)");
    	sourceMap.put(Permission.Source.Group, "(G)");
    	sourceMap.put(Permission.Source.User, "(U)");

    	// TreeMap keys iterate in ascending string order, so zero-padded names such as
    	// "...Permission01" through "...Permission36" print in numeric order.
    	for (String permissionName : applicationPermissions.keySet()) {
			Permission aP = applicationPermissions.get(permissionName);
			Permission g1P = group1Permissions.get(permissionName);
			Permission g2P = group2Permissions.get(permissionName);
			Permission uP = userPermissions.get(permissionName);
			// "true" is one character shorter than "false", so an extra tab follows a true value
			// to keep columns aligned; for example, "true(A)" is followed by two tabs and
			// "false(A)" by one.
			LOGGER.info(
					aP.getName() + "\t" + aP.isAllowed() + sourceMap.get(aP.getSource()) + (aP.isAllowed() ? "\t" : "") + "\t" +
							g1P.isAllowed() + sourceMap.get(g1P.getSource()) + (g1P.isAllowed() ? "\t" : "") + "\t" +
									g2P.isAllowed() + sourceMap.get(g2P.getSource()) + (g2P.isAllowed() ? "\t" : "") + "\t" +
											uP.isAllowed() + sourceMap.get(uP.getSource())
					);
		}
    }

	/**
	 * Both lifecycle hooks only delegate to TestBase; any init with a user name happens inside the
	 * individual tests.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Passes only when ping() returns true; any exception is reported as a failure.
	 */
	public void testPing() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testPing() ";
		LOGGER.info(METHOD_NAME + "Entry");
		try {
			boolean result = this.getClient().ping();
			assertTrue(result);
		} catch (Exception e) {
			fail("Exception");
			throw e;
		}
		LOGGER.info(METHOD_NAME + "Complete");
	}

	// the leading underscores keep JUnit from running this test
	public void __testDeleteTestObjects() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testDeleteTestObjects() ";
		LOGGER.info(METHOD_NAME + "Entry");
		try {
			// init is called with the fixed test user name before the instance is fetched and used
			// for the deletions.
			OpsConsolePermissionsClient.init(TEST_USERNAME);
			OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();

			// Deletion runs in a fixed order: users, then groups, applications and finally
			// permissions.
			List<User> allUsers = client.getAllUsers();
			for (User user : allUsers) {
				String name = user.getUserName();
				// Names rejected by StringHelper.hasText are skipped before startsWith is reached.
				if (StringHelper.hasText(name) && name.startsWith(TEST_OBJECT_NAME_PREFIX)) {
					client.deleteUser(user);
				}
			}
			
			List<Group> allGroups = client.getAllGroups();
			for (Group group : allGroups) {
				String name = group.getName();
				if (StringHelper.hasText(name) && name.startsWith(TEST_OBJECT_NAME_PREFIX)) {
					client.deleteGroup(group);
				}
			}

			List<Application> allApplications = client.getAllApplications();
			for (Application application : allApplications) {
				String name = application.getName();
				if (StringHelper.hasText(name) && name.startsWith(TEST_OBJECT_NAME_PREFIX)) {
					client.deleteApplication(application);
				}
			}

			// Test permission names are the application name plus a suffix, e.g.
			// "junittest.Application1.Permission01", so they also match the prefix.
			List<Permission> allPermissions = client.getAllPermissions();
			for (Permission permission : allPermissions) {
				String name = permission.getName();
				if (StringHelper.hasText(name) && name.startsWith(TEST_OBJECT_NAME_PREFIX)) {
					client.deletePermission(permission);
				}
			}
		} catch (Exception e) {
			fail("Exception");
			throw e;
		}
		LOGGER.info(METHOD_NAME + "Exit");
	}
	
	// the leading underscores keep JUnit from running this test
	public void __testGetAllNonDepartmentGroups() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testGetAllNonDepartmentGroups() ";
		LOGGER.info(METHOD_NAME + "Entry");
		
		List<Group> groups = this.getClient().getAllNonDepartmentGroups();
		for (Group group : groups) {
			LOGGER.info(METHOD_NAME + group.getName());
		}
		int numResults = groups.size();
		// Both bounds are exclusive: a count of 6 through 49 passes, while 5 or 50 fails.
		assertTrue("Unexpected number of NonDepartment groups", (5 < numResults) && (numResults < 50));
		LOGGER.info(METHOD_NAME + "Exit");
	}
	
	// the leading underscores keep JUnit from running this test
	public void __testGetAccessPermissionsForGroup() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testGetAccessPermissionsForGroup() ";
		LOGGER.info(METHOD_NAME + "Entry");
		
		List<Group> groups = this.getClient().getAllGroups();
		for (Group group : groups) {
			// Stops at the first group named "150"; if there is none, getAccessPermissionsForGroup
			// is never called.
			if ("150".equals(group.getName())) {
				this.getClient().getAccessPermissionsForGroup(group);
				break;
			}
		}
		LOGGER.info(METHOD_NAME + "Exit");
	}
	
	// the leading underscores keep JUnit from running this test
	public void __testgetPermissionLinksForGroupAndApplication() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testgetPermissionLinksForGroupAndApplication() ";
		LOGGER.info(METHOD_NAME + "Entry");
		
		// group150 and applicationOnCall stay null when no name matches, and are passed on as null
		// in that case.
		Group group150 = null;
		List<Group> groups = this.getClient().getAllGroups();
		for (Group group : groups) {
			if ("150".equals(group.getName())) {
				group150 = group;
				break;
			}
		}
		
		Application applicationOnCall = null;
		List<Application> applications = this.getClient().getAllApplications();
		for (Application application : applications) {
			if ("OnCallConsole".equals(application.getName())) {
				applicationOnCall = application;
				break;
			}
		}
		
		// The returned links are not checked; only an exception from the call would show up.
		this.getClient().getPermissionLinksForGroupAndApplication(group150, applicationOnCall);
		
		LOGGER.info(METHOD_NAME + "Exit");
	}
	
	// the leading underscores keep JUnit from running this test
	public void __testCreateTestObjects() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testCreateTestObjects() ";
		LOGGER.info(METHOD_NAME + "Entry");
		try {
			OpsConsolePermissionsClient.init(TEST_USERNAME);
			OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();

			Application a1 = new Application();
			a1.setName(TEST_APPLICATION_1_NAME);
			a1.setDescription(TEST_APPLICATION_1_DESCRIPTION);
			// putApplication returns the saved application, and a1 is replaced with it so
			// createPermission can read its id.
			a1 = client.putApplication(a1);

			// Odd-numbered permissions default to allowed and even-numbered ones to denied, which
			// gives the override matrix below a known starting value.
			Permission p01 = createPermission(client, a1, ".Permission01", "Test permission 01", true);
			Permission p02 = createPermission(client, a1, ".Permission02", "Test permission 02", false);
			Permission p03 = createPermission(client, a1, ".Permission03", "Test permission 03", true);
			Permission p04 = createPermission(client, a1, ".Permission04", "Test permission 04", false);
			Permission p05 = createPermission(client, a1, ".Permission05", "Test permission 05", true);
			Permission p06 = createPermission(client, a1, ".Permission06", "Test permission 06", false);
			Permission p07 = createPermission(client, a1, ".Permission07", "Test permission 07", true);
			Permission p08 = createPermission(client, a1, ".Permission08", "Test permission 08", false);
			Permission p09 = createPermission(client, a1, ".Permission09", "Test permission 09", true);
			Permission p10 = createPermission(client, a1, ".Permission10", "Test permission 10", false);
			Permission p11 = createPermission(client, a1, ".Permission11", "Test permission 11", true);
			Permission p12 = createPermission(client, a1, ".Permission12", "Test permission 12", false);
			Permission p13 = createPermission(client, a1, ".Permission13", "Test permission 13", true);
			Permission p14 = createPermission(client, a1, ".Permission14", "Test permission 14", false);
			Permission p15 = createPermission(client, a1, ".Permission15", "Test permission 15", true);
			Permission p16 = createPermission(client, a1, ".Permission16", "Test permission 16", false);
			Permission p17 = createPermission(client, a1, ".Permission17", "Test permission 17", true);
			Permission p18 = createPermission(client, a1, ".Permission18", "Test permission 18", false);
			Permission p19 = createPermission(client, a1, ".Permission19", "Test permission 19", true);
			Permission p20 = createPermission(client, a1, ".Permission20", "Test permission 20", false);
			Permission p21 = createPermission(client, a1, ".Permission21", "Test permission 21", true);
			Permission p22 = createPermission(client, a1, ".Permission22", "Test permission 22", false);
			Permission p23 = createPermission(client, a1, ".Permission23", "Test permission 23", true);
			Permission p24 = createPermission(client, a1, ".Permission24", "Test permission 24", false);
			Permission p25 = createPermission(client, a1, ".Permission25", "Test permission 25", true);
			Permission p26 = createPermission(client, a1, ".Permission26", "Test permission 26", false);
			Permission p27 = createPermission(client, a1, ".Permission27", "Test permission 27", true);
			Permission p28 = createPermission(client, a1, ".Permission28", "Test permission 28", false);
			Permission p29 = createPermission(client, a1, ".Permission29", "Test permission 29", true);
			Permission p30 = createPermission(client, a1, ".Permission30", "Test permission 30", false);
			Permission p31 = createPermission(client, a1, ".Permission31", "Test permission 31", true);
			Permission p32 = createPermission(client, a1, ".Permission32", "Test permission 32", false);
			Permission p33 = createPermission(client, a1, ".Permission33", "Test permission 33", true);
			Permission p34 = createPermission(client, a1, ".Permission34", "Test permission 34", false);
			Permission p35 = createPermission(client, a1, ".Permission35", "Test permission 35", true);
			Permission p36 = createPermission(client, a1, ".Permission36", "Test permission 36", false);

			Group g1 = new Group();
			g1.setName(TEST_GROUP_1_NAME);
			g1.setDescription(TEST_GROUP_1_DESCRIPTION);
			g1.setDepartmentGroup(false);
			// Reassigned to the saved group so createGroupOverride can use its id.
			g1 = client.putGroup(g1);
			
			// g1 overrides every permission except p01, p02, p13, p14, p25 and p26, which keep the
			// application default at group level.
			createGroupOverride(client, g1, p03, true);
			createGroupOverride(client, g1, p04, true);
			createGroupOverride(client, g1, p05, false);
			createGroupOverride(client, g1, p06, false);

			createGroupOverride(client, g1, p07, true);
			createGroupOverride(client, g1, p08, true);
			createGroupOverride(client, g1, p09, true);
			createGroupOverride(client, g1, p10, true);
			createGroupOverride(client, g1, p11, false);
			createGroupOverride(client, g1, p12, false);

			createGroupOverride(client, g1, p15, true);
			createGroupOverride(client, g1, p16, true);
			createGroupOverride(client, g1, p17, false);
			createGroupOverride(client, g1, p18, false);
			createGroupOverride(client, g1, p19, true);
			createGroupOverride(client, g1, p20, true);
			createGroupOverride(client, g1, p21, true);
			createGroupOverride(client, g1, p22, true);
			createGroupOverride(client, g1, p23, false);
			createGroupOverride(client, g1, p24, false);

			createGroupOverride(client, g1, p27, true);
			createGroupOverride(client, g1, p28, true);
			createGroupOverride(client, g1, p29, false);
			createGroupOverride(client, g1, p30, false);

			createGroupOverride(client, g1, p31, true);
			createGroupOverride(client, g1, p32, true);
			createGroupOverride(client, g1, p33, true);
			createGroupOverride(client, g1, p34, true);
			createGroupOverride(client, g1, p35, false);
			createGroupOverride(client, g1, p36, false);

			Group g2 = new Group();
			g2.setName(TEST_GROUP_2_NAME);
			g2.setDescription(TEST_GROUP_2_DESCRIPTION);
			g2.setDepartmentGroup(false);
			// Like g1, g2 must be saved before any override uses its id.
			g2 = client.putGroup(g2);
			
			
			// g2 overrides p07 to p12, p19 to p24 and p31 to p36; p01 to p06, p13 to p18 and p25
			// to p30 have no g2 link.
			createGroupOverride(client, g2, p07, true);
			createGroupOverride(client, g2, p08, true);
			createGroupOverride(client, g2, p09, false);
			createGroupOverride(client, g2, p10, false);

			createGroupOverride(client, g2, p11, false);
			createGroupOverride(client, g2, p12, false);
			
			createGroupOverride(client, g2, p19, true);
			createGroupOverride(client, g2, p20, true);
			createGroupOverride(client, g2, p21, false);
			createGroupOverride(client, g2, p22, false);
			
			createGroupOverride(client, g2, p23, false);
			createGroupOverride(client, g2, p24, false);
			
			createGroupOverride(client, g2, p31, true);
			createGroupOverride(client, g2, p32, true);
			createGroupOverride(client, g2, p33, false);
			createGroupOverride(client, g2, p34, false);
			
			createGroupOverride(client, g2, p35, false);
			createGroupOverride(client, g2, p36, false);
			
			User u1 = new User();
			u1.setFirstName(TEST_USER_1_FIRST_NAME);
			u1.setLastName(TEST_USER_1_LAST_NAME);
			u1.setUserName(TEST_USER_1_USERNAME);
			u1 = client.putUser(u1);
			// Both users belong to both groups, so each user profile can draw on the overrides of
			// g1 and g2 at once.
			client.addUserToGroup(u1, g1);
			client.addUserToGroup(u1, g2);

			User u2 = new User();
			u2.setFirstName(TEST_USER_2_FIRST_NAME);
			u2.setLastName(TEST_USER_2_LAST_NAME);
			u2.setUserName(TEST_USER_2_USERNAME);
			u2 = client.putUser(u2);
			client.addUserToGroup(u2, g1);
			client.addUserToGroup(u2, g2);

			// permission, group and user organization is complete at this point
			OpsConsolePermissionsClient.init(u1.getUserName());
			
			// u1 gets allowed overrides on p13 to p24 and denied overrides on p25 to p36; p01 to
			// p12 have no user-level link.
			createUserOverride(client, u1, p13, true);
			createUserOverride(client, u1, p14, true);
			createUserOverride(client, u1, p15, true);
			createUserOverride(client, u1, p16, true);

			createUserOverride(client, u1, p17, true);
			createUserOverride(client, u1, p18, true);
			createUserOverride(client, u1, p19, true);
			createUserOverride(client, u1, p20, true);

			createUserOverride(client, u1, p21, true);
			createUserOverride(client, u1, p22, true);
			createUserOverride(client, u1, p23, true);
			createUserOverride(client, u1, p24, true);
			
			createUserOverride(client, u1, p25, false);
			createUserOverride(client, u1, p26, false);
			createUserOverride(client, u1, p27, false);
			createUserOverride(client, u1, p28, false);
			
			createUserOverride(client, u1, p29, false);
			createUserOverride(client, u1, p30, false);
			createUserOverride(client, u1, p31, false);
			createUserOverride(client, u1, p32, false);
			
			createUserOverride(client, u1, p33, false);
			createUserOverride(client, u1, p34, false);
			createUserOverride(client, u1, p35, false);
			createUserOverride(client, u1, p36, false);
			
			// Prints the resolved matrix for u1 before the isAuthorized checks so the values can
			// be compared by eye.
			runProfileLookupTest(a1, g1, g2, u1);
			
			OpsConsolePermissionsClient.init(u1.getUserName());
			
			// isAuthorized is given no user, so the preceding init with u1's name ties these
			// checks to u1. p01 defaults to true and has no group or user link, so true is
			// expected.
			boolean allowed = OpsConsolePermissionsClient.isAuthorized(a1.getName(), p01.getName());
			assertTrue("p01 error", allowed == true);
			
			// p02 defaults to false with no overrides, so it is expected to stay denied.
			allowed = OpsConsolePermissionsClient.isAuthorized(a1.getName(), p02.getName());
			assertTrue("p02 error", !allowed);

			allowed = OpsConsolePermissionsClient.isAuthorized(a1.getName(), p03.getName());
			assertTrue("p03 error", allowed);
			
			// p04 defaults to false, but g1 links it as allowed and g2 has no link, so u1 is
			// expected to be allowed.
			allowed = OpsConsolePermissionsClient.isAuthorized(a1.getName(), p04.getName());
			assertTrue("p04 error", allowed);
			
			// A name that is not a permission of a1 is expected to come back as not allowed.
			allowed = OpsConsolePermissionsClient.isAuthorized(a1.getName(), "unknownname");
			assertTrue("p05 error", !allowed);
			
			// Adds u1 to the group with id 1, runs init again and prints the matrix a second time
			// so it can be compared with the first printout.
			Group superUsers = client.getGroupForId(1);
			client.addUserToGroup(u1, superUsers);
			OpsConsolePermissionsClient.init(u1.getUserName());

			runProfileLookupTest(a1, g1, g2, u1);
		} catch (Exception e) {
			LOGGER.error("testCreateTestObjects() Exception", e);
			fail("Exception");
			throw e;
		}

		LOGGER.info(METHOD_NAME + "Exit");
	}
	
	
	
	
	// the leading underscores keep JUnit from running this test
	public void __testIsAuthorized() {
		
		final String METHOD_NAME = CLASS_NAME + ".testIsAuthorized() ";
		LOGGER.info(METHOD_NAME + "Entry");
		
		try {
			// Exceptions are only printed here and nothing is asserted, so this method never fails
			// on its own.
			OpsConsolePermissionsClient.init("sample.userone");
			boolean result =  OpsConsolePermissionsClient.isAuthorized("Permissions Admin Tool", "PAT.ViewUserSettings");
			System.out.println(result);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.info(METHOD_NAME + "Complete");
	}
	
	// the leading underscores keep JUnit from running this test
	public void __testReadAndWriteOfAccess() {
		
		final String METHOD_NAME = CLASS_NAME + ".testReadAndWriteOfAccess() ";
		LOGGER.info(METHOD_NAME + "Entry");
		
		try {
			OpsConsolePermissionsClient.init("sample.usertwo");
			OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
			// Reads the application with id 1 and saves each access permission back unchanged,
			// logging what the service returns for each.
			Application application = client.getApplicationForId(1);
		    TreeMap<String, Permission> permissions = OpsConsolePermissionsClient.getInstance().getPermissionsForApplication(application);
		    for (Permission permission  : permissions.values()){
   		    	if (permission.isAccessPermission()){
		    	   Permission persistedPermission = client.putPermission(permission);	
				   LOGGER.info(persistedPermission.toString());
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.info(METHOD_NAME + "Complete");
	}
	
	public void testInit() {
		
		System.out.println("testing");
		
		final String METHOD_NAME = CLASS_NAME + ".testInit() ";
		LOGGER.info(METHOD_NAME + "Entry");
		LOGGER.info(METHOD_NAME + "Init a test user: " + "junittestlastname" + "." + "junittestfirstname");
		List<Application> apps = null;
		try {
			// init returns the applications available to the given user name; its size is asserted
			// below.
			List<Application> applications = OpsConsolePermissionsClient.init("ZZ00002");
			for (Application application : applications) { 
				LOGGER.info(METHOD_NAME + "Application: " + application.getName());
			}
			User user = OpsConsolePermissionsClient.getInstance().getUser();
			// apps is still null here, so getAllApplications always runs; if it throws, apps stays
			// null and the loop below throws a NullPointerException, which the outer catch turns
			// into a failure.
			if(apps == null){
				try {
					apps = OpsConsolePermissionsClient.getInstance().getAllApplications();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Application ticketingConsole = null;
			
			// Keeps the first application named "TicketingConsole"; with no match, null is passed
			// to getApplicationProfileForUser.
			for (Application app : apps) {
				if("TicketingConsole".equals(app.getName()))	{
					ticketingConsole = app;
					break;
				}
			}
			Map<String,Permission> permissions = OpsConsolePermissionsClient.getInstance().getApplicationProfileForUser(ticketingConsole, user);
			for (Permission permission : permissions.values()) {
				String permissionName = permission.getName();
				System.out.println("Permision Name::  "+ permissionName + " Permission Allowed::::  " + permission.isAllowed());
			}
			LOGGER.info(METHOD_NAME + user);
			// This assertion sits inside the try, but its failure is an Error rather than an
			// Exception, so the catch below does not intercept it.
			assertTrue("No applications returned for a test user", applications.size() > 0);
		} catch (Exception e) {
			LOGGER.error(METHOD_NAME + "Exception calling init() for a test user", e);
			fail("Exception calling init() for a test user");
		}
		LOGGER.info(METHOD_NAME + "Complete");
	}

	// the leading underscores keep JUnit from running this test
	public void __testGetUserForName() throws Exception {
		final String METHOD_NAME = CLASS_NAME + ".testGetUserForName() ";
		LOGGER.info(METHOD_NAME + "Entry");
		try {
			OpsConsolePermissionsClient.init("sample.userthree");
			OpsConsolePermissionsClient client = OpsConsolePermissionsClient.getInstance();
			// Passes only if the service finds a user for "zz00001".
			User user = client.getUserForName("zz00001");
			LOGGER.info(METHOD_NAME + user);
			assertTrue("found user", user != null);
		} catch (Exception e) {
			fail("Exception");
			throw e;
		}		
		LOGGER.info(METHOD_NAME + "Exit");
	}

	/**
	 * Builds a group-level link: the application id comes from the permission and the link id from
	 * the group, so both must already be saved with ids. The link is saved through
	 * putPermissionLink and the saved copy is returned.
	 */
	private PermissionLink createGroupOverride(
			OpsConsolePermissionsClient client, Group group,
			Permission permission, boolean allowed) throws Exception {
		PermissionLink result = new PermissionLink();
		result.setApplicationId(permission.getApplicationId());
		result.setPermissionId(permission.getId());
		result.setLinkId(group.getId());
		result.setLinkType(Permission.Source.Group);
		result.setAllowed(allowed);
		result = client.putPermissionLink(result);
		return result;
	}

	/**
	 * Same as createGroupOverride, but the link id is the user's id and the link type is User.
	 */
	private PermissionLink createUserOverride(
			OpsConsolePermissionsClient client, User user,
			Permission permission, boolean allowed) throws Exception {
		PermissionLink result = new PermissionLink();
		result.setApplicationId(permission.getApplicationId());
		result.setPermissionId(permission.getId());
		result.setLinkId(user.getId());
		result.setLinkType(Permission.Source.User);
		result.setAllowed(allowed);
		result = client.putPermissionLink(result);
		return result;
	}

	private Permission createPermission(OpsConsolePermissionsClient client,
			Application application, String nameSuffix, String description,
			boolean allowed) throws Exception {
		Permission result = new Permission();
		// The name is the application name plus the suffix, e.g. "junittest.Application1" +
		// ".Permission01" gives "junittest.Application1.Permission01".
		result.setName(application.getName() + nameSuffix);
		result.setDescription(description);
		result.setApplicationId(application.getId());
		// The allowed flag saved here is the application-level default that group and user links
		// override.
		result.setAllowed(allowed);
		result = client.putPermission(result);
		return result;
	}

	/**
	 * Logs every permission in u's profile for the application, in ascending name order; any
	 * exception is logged and fails the calling test.
	 */
	public void getApplicationProfileForUser(Application application, User user) {
	
		final String METHOD_NAME = CLASS_NAME + ".getApplicationProfileForUser() ";
		LOGGER.info(METHOD_NAME + "Application: " + application.getName() + " user: " + user.getUserName());
		
		try {
		    TreeMap<String, Permission> permissions =  OpsConsolePermissionsClient.getInstance().getApplicationProfileForUser(application, user);
		    for(String permissionName : permissions.keySet()) {
		    	Permission permission = permissions.get(permissionName);
				LOGGER.info(METHOD_NAME  + "permission: " + permission.toString());
		    }
		} catch (Exception e) {
			LOGGER.error(METHOD_NAME + "Exception", e);
			fail("Exception calling init() for a Super User");
		}
		LOGGER.info(METHOD_NAME + "Exit");
	}

}
