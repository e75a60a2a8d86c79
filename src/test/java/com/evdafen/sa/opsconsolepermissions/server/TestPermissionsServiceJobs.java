/*
 * Exercises the permissions service through its client singleton against fixed test rows: user
 * start-up and department groups, permission checks with group and user overrides, lists and
 * lookups, group membership, and creating, updating, copying and deleting applications,
 * permissions, groups and users. setUp re-initialises the client as the super-user before each
 * test, because some tests switch the current user with init. Tests that add rows remove them
 * again, often in finally, so the fixed ids and counts other tests check stay true. The private
 * helpers build a permission link, look up a permission by name and collect object names.
 */
package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsolepermissions.client.OpsConsolePermissionsClient;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Application;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Permission;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.dataobjects.User;
import com.evdafen.sa.opsconsolepermissions.exceptions.InvalidGroupException;
import com.evdafen.sa.opsconsolepermissions.exceptions.ObjectWithSameNameExistsException;
import com.evdafen.sa.utils.Configurator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Permissions service jobs through OpsConsolePermissionsClient, on the test rows of
 * testdata/clarify.sql and the stand-in directory.
 */
public class TestPermissionsServiceJobs extends TestBase {

	/**
	 * The shared client singleton, fetched again in each setUp.
	 */
	private OpsConsolePermissionsClient client;

	public TestPermissionsServiceJobs(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		client = OpsConsolePermissionsClient.getInstance();
		// Resets the current user to the super-user, because a test may have switched it with
		// init.
		OpsConsolePermissionsClient.init("opsadmin");
	}

	// A user whose directory department has no group yet gets one, and a company group by prefix
	public void testInitCreatesDepartmentGroupAndFindsCompanyGroup() throws Exception {
		// The department group must not exist yet, so that the next init is what creates it.
		assertNull(client.getDepartmentGroupForName("Capacity Planning"));

		// init for this user creates the missing department group, records an audit row and
		// returns the applications the user may open.
		List<Application> applications = OpsConsolePermissionsClient.init("cd55555");
		User user = client.getUser();
		assertEquals("Capacity Planning", user.getDepartment());
		assertEquals("Evdafen", user.getCompanyGroup().getName());
		User copy = new User();
		// The copy made by clone must carry the company group too, not only the name fields.
		copy.clone(user);
		assertEquals("Evdafen", copy.getCompanyGroup().getName());
		assertTrue(client.getDepartmentGroupForName("Capacity Planning").isDepartmentGroup());
		// Exactly one audit row is expected for the new department group, so running init again
		// would have to reuse the group rather than add another.
		assertEquals(1, new ClarifyDatabaseAccessor().getDeptGroupAudit("cd55555").size());
		assertEquals(1, applications.size());
		assertEquals("TicketingConsole", applications.get(0).getName());
	}

	// User overrides beat group overrides beat the application's default; a super-user may do anything
	public void testPermissionChecksFollowOverrides() throws Exception {
		Application ticketing = client.getApplicationForId(2);
		User user = client.getUserForName("zz00001");
		Group supervisors = client.getGroupForId(6);
		// Before any override this user may close tickets but not create them.
		assertTrue(OpsConsolePermissionsClient.isAuthorized("TicketingConsole", "CloseTicket", "zz00001"));
		assertFalse(OpsConsolePermissionsClient.isAuthorized("TicketingConsole", "CreateTicket", "zz00001"));

		client.addUserToGroup(user, supervisors);
		// Permission 3 of application 2, allowed for group 6; the user now passes through the
		// membership added on the line above.
		PermissionLink groupLink = client.putPermissionLink(link(3, Permission.Source.Group, 6, true));
		assertTrue(OpsConsolePermissionsClient.isAuthorized("TicketingConsole", "CreateTicket", "zz00001"));
		assertEquals(Permission.Source.Group, client.getApplicationProfileForGroup(ticketing, supervisors).get("CreateTicket").getSource());

		// A user-level deny on the same permission (user id 2) beats the group's allow.
		PermissionLink userLink = client.putPermissionLink(link(3, Permission.Source.User, 2, false));
		assertFalse(OpsConsolePermissionsClient.isAuthorized("TicketingConsole", "CreateTicket", "zz00001"));
		// Switches the client's current user so the two-argument isAuthorized below checks this
		// user.
		OpsConsolePermissionsClient.init("zz00001");
		Permission createTicket = client.getApplicationProfileForUser(ticketing, client.getUser()).get("CreateTicket");
		assertEquals(Permission.Source.User, createTicket.getSource());
		assertFalse(OpsConsolePermissionsClient.isAuthorized("TicketingConsole", "CreateTicket"));

		// The super-user is allowed on an application where no override was added for them.
		assertTrue(OpsConsolePermissionsClient.isAuthorized("OnCallConsole", "EditSchedule", "opsadmin"));
		// Cleanup removes the user link, then the group link, then the membership, which returns
		// the fixed rows to their first state.
		assertTrue(client.deletePermissonLink(userLink));
		assertTrue(client.deletePermissonLink(groupLink));
		assertTrue(client.removeUserFromGroup(user, supervisors));
	}

	public void testListsAndLookups() throws Exception {
		assertTrue(names(client.getAllApplications()).contains("TicketingConsole"));
		List<Group> departmentGroups = client.getAllDepartmentGroups();
		assertFalse(departmentGroups.isEmpty());
		for (Group group : departmentGroups) {
			assertTrue(group.isDepartmentGroup());
		}
		List<Group> nonDepartmentGroups = client.getAllNonDepartmentGroups();
		assertFalse(nonDepartmentGroups.isEmpty());
		for (Group group : nonDepartmentGroups) {
			assertFalse(group.isDepartmentGroup());
		}
		// Every group is either a department group or not, so the two lists together must hold
		// exactly all groups.
		assertEquals(client.getAllGroups().size(), departmentGroups.size() + nonDepartmentGroups.size());
		List<Permission> accessPermissions = client.getAccessPermissions();
		assertFalse(accessPermissions.isEmpty());
		for (Permission permission : accessPermissions) {
			assertEquals("Access", permission.getName());
		}
		assertEquals("opsadmin", client.getSuperUsers().get(0).getUserName());
		assertTrue(client.getGroupForId(1).isSuperUserGroup());
		// Two fetches of group 3 collapse to one set entry, which depends on Group's equals and
		// hashCode treating them as the same.
		assertEquals(1, new HashSet<Group>(Arrays.asList(client.getGroupForId(3), client.getGroupForId(3))).size());
		// The lookup ignores case: the upper-case name finds the same user, id 2, that the other
		// tests use.
		assertEquals(2, client.getUserForName("ZZ00001").getId());
		assertEquals("Network Operations Center", client.getDepartmentDescriptionForNumber("100"));
	}

	public void testGroupMembership() throws Exception {
		User user = client.getUserForName("zz00001");
		Group fieldServices = client.getGroupForId(5);
		client.addUserToGroup(user, fieldServices);
		assertTrue(names(client.getGroupsForUser(user)).contains("Field Services"));
		// The user is expected to start with no other group links, so the one just added is the
		// only one.
		assertEquals(1, client.getGroupLinksForUser(user).size());
		assertEquals("zz00001", client.getUsersForGroup(fieldServices).get(0).getUserName());

		assertTrue(client.removeUserFromGroup(user, fieldServices));
		assertTrue(client.getUsersForGroup(fieldServices).isEmpty());
	}

	public void testOverridesAreReadPutAndDeleted() throws Exception {
		Application onCall = client.getApplicationForId(3);
		Group noc = client.getGroupForId(3);
		// Group 3 starts with one link on application 3; the link added next makes two, and its
		// removal makes one again.
		assertEquals(1, client.getPermissionLinksForGroupAndApplication(noc, onCall).size());

		PermissionLink link = client.putPermissionLink(link(6, Permission.Source.Group, 3, true));
		assertEquals(2, client.getPermissionLinksForGroupAndApplication(noc, onCall).size());
		// Permission 6 belongs to application 3, so the new group link adds to the overrides of
		// EditSchedule, which then has two.
		assertEquals(2, client.getOverridesForPermission(permission(onCall, "EditSchedule")).size());

		assertTrue(client.removeGroupOverride(link));
		assertEquals(1, client.getPermissionLinksForGroupAndApplication(noc, onCall).size());
	}

	public void testCreateUpdateAndDelete() throws Exception {
		Application application = new Application();
		application.setName("junittest.Application1");
		// The stored copy, with its new id, replaces the local one so later updates and deletes
		// name the same row.
		application = client.putApplication(application);
		Application duplicate = new Application();
		duplicate.setName("junittest.Application1");
		try {
			// Storing a second, separate object with the same name must raise
			// ObjectWithSameNameExistsException.
			client.putApplication(duplicate);
			fail("a second application of the same name was stored");
		} catch (ObjectWithSameNameExistsException e) {
			// refused as it should be
		}
		application.setDescription("the team's own");
		// Putting an object that already has an id updates its row instead of adding one.
		client.putApplication(application);
		assertEquals("the team's own", client.getApplicationForId(application.getId()).getDescription());

		Permission permission = new Permission();
		permission.setName("junittest.Permission1");
		permission.setApplicationId(application.getId());
		permission = client.putPermission(permission);
		Group group = new Group();
		group.setName("junittest.Group1");
		group = client.putGroup(group);
		User user = new User();
		user.setUserName("junittest.user1");
		user = client.putUser(user);
		assertEquals(user.getId(), client.getUserForName("junittest.user1").getId());

		// Rows are deleted in the opposite order of their creation, last the application that owns
		// the permission.
		assertTrue(client.deleteUser(user));
		assertTrue(client.deleteGroup(group));
		assertTrue(client.deletePermission(permission));
		assertTrue(client.deleteApplication(application));
		assertNull(client.getUserForName("junittest.user1"));
	}

	public void testReplaceDepartmentGroupPermissions() throws Exception {
		Group noc = client.getGroupForId(3);
		Group target = new Group();
		target.setName("junittest.Department1");
		target.setDepartmentGroup(true);
		target = client.putGroup(target);
		try {
			// Copies group 3's permission links onto the new department group.
			client.replaceDepartmentGroupPermissions(noc, target);
			// The copied links spread over applications 3 and 2; only their total of two is
			// checked.
			assertEquals(2, client.getPermissionLinksForGroupAndApplication(target, client.getApplicationForId(3)).size()
					+ client.getPermissionLinksForGroupAndApplication(target, client.getApplicationForId(2)).size());
			try {
				// Copying a group onto itself must raise InvalidGroupException.
				client.replaceDepartmentGroupPermissions(target, target);
				fail("a group was copied onto itself");
			} catch (InvalidGroupException e) {
				// refused as it should be
			}
		} finally {
			// Deletes the temporary group even when an assertion fails, so it cannot turn up in
			// other tests' group lists.
			client.deleteGroup(target);
		}
	}

	// A configured accessor that cannot be created is reported, not answered with null
	public void testUnknownAccessorIsReported() throws Exception {
		Configurator configurator = Configurator.getInstance();
		String choice = configurator.getPropertyForActiveEnvironment("OPS_CONSOLE_PERMISSIONS_DATABASE_CHOICE.");
		Field accessor = PermissionsAccessor.class.getDeclaredField("accessor");
		accessor.setAccessible(true);
		Object current = accessor.get(null);
		configurator.setPropertyForActiveEnvironment("OPS_CONSOLE_PERMISSIONS_DATABASE_CHOICE.", "NOSUCHDATABASE");
		// Clearing the cached static accessor makes getInstance build a new one from the bad
		// choice.
		accessor.set(null, null);
		try {
			PermissionsAccessor.getInstance();
			fail("no accessor and no error");
		} catch (IllegalStateException e) {
			// The message must name the key "OPS_CONSOLE_PERMISSIONS_DATABASE_" + choice +
			// "_ACCESSOR.".
			assertTrue(e.getMessage(), e.getMessage().contains("OPS_CONSOLE_PERMISSIONS_DATABASE_NOSUCHDATABASE_ACCESSOR."));
		} finally {
			configurator.setPropertyForActiveEnvironment("OPS_CONSOLE_PERMISSIONS_DATABASE_CHOICE.", choice);
			accessor.set(null, current);
		}
	}

	private PermissionLink link(int permissionId, Permission.Source type, int linkId, boolean allowed) throws Exception {
		PermissionLink link = new PermissionLink();
		// Permission ids up to 4 belong to application 2 and higher ones to application 3; for
		// example link(3, …) goes to 2 and link(6, …) goes to 3.
		link.setApplicationId(permissionId <= 4 ? 2 : 3);
		link.setPermissionId(permissionId);
		link.setLinkType(type);
		link.setLinkId(linkId);
		link.setAllowed(allowed);
		return link;
	}

	private Permission permission(Application application, String name) throws Exception {
		// Returns null when the application has no permission of that name.
		return client.getPermissionsForApplication(application).get(name);
	}

	private static List<String> names(List<?> objects) {
		List<String> result = new ArrayList<String>();
		for (Object object : objects) {
			// Any element that is not a Group is cast to Application, so lists of other types
			// would throw ClassCastException.
			result.add(object instanceof Group ? ((Group) object).getName() : ((Application) object).getName());
		}
		return result;
	}
}
