package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.opsconsolepermissions.dataobjects.DeptGroupAudit;
import com.evdafen.sa.opsconsolepermissions.dataobjects.Group;
import com.evdafen.sa.opsconsolepermissions.dataobjects.PermissionLink;
import com.evdafen.sa.opsconsolepermissions.exceptions.GroupNotFoundException;
import com.evdafen.sa.opsconsolepermissions.exceptions.InvalidGroupException;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Unit tests for the ClarifyDatabaseAccessor class.
 */
public class TestClarifyDatabaseAccessor extends TestCase
{
   private static final Logger LOGGER = Logger.getLogger(TestClarifyDatabaseAccessor.class);

   private static final String TEST_USER = "bogus.user";
   private static final String TEST_DEPT = "TEST_DEPARTMENT";
   private static final String TEST_DEPT2 = "TEST_DEPARTMENT2";
   
   // Use an obviously bogus name to reduce the chance of false positives when searching.
   private static final String TEST_DEPT_DASH = "999-BOGUS";
   
   protected ClarifyDatabaseAccessor accessor;
   
   /**
    * The id column comes from the database sequence, so inserts never supply it. entry_time and
    * mod_dt are parameters 1 and 5.
    */
   private static final String SQL_PUT_DEPT_GROUP_AUDIT = "INSERT INTO tktserv.ocperms_dept_group_audit " +
      "(entry_time, user_name, group_name, mod_by, mod_dt, id) VALUES(?,?,?,?,?,tktserv.ocperms_dept_group_audit_seq.nextval)";   
   private static final String SQL_DELETE_DEPT_GROUP_AUDIT = "DELETE FROM tktserv.ocperms_dept_group_audit " +
      "WHERE user_name = ?";
   private static final String SQL_COUNT_DEPT_GROUP_AUDIT = "SELECT COUNT(*) FROM tktserv.ocperms_dept_group_audit";
   private static final String SQL_COUNT_DEPT_GROUP_AUDIT_BY_USER = 
      "SELECT COUNT(*) FROM tktserv.ocperms_dept_group_audit WHERE user_name = ?";
   
   static
   {
      // Configurator.getInstance() runs once when the class loads, so configuration is in place
      // before setUp builds the accessor or any helper asks ConnectionsUtils for a connection.
      Configurator.getInstance();
   }
   
   /**
    * Set up objects for the next test.
    */
   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
      accessor = new ClarifyDatabaseAccessor();
   }

   /**
    * Remove objects when done with the test.
    */
   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
      
      // Some of the tests create groups with the bogus department name - keep the db clean.
      try
      {
         // Any group named TEST_DEPT_DASH is removed here, whichever test created it, so
         // createTestGroup and testGetDepartmentGroupForName start without it.
         Group g = accessor.getDepartmentGroupForName(TEST_DEPT_DASH);
         if (g != null)
         {
            // Explicitly remove any permission links
            List<PermissionLink> links = accessor.getPermissionLinksForGroup(g.getId());
            for ( PermissionLink pl : links )
            {
               accessor.deletePermissionLink(pl);
            }
            
            // Now delete the group itself.
            accessor.deleteGroup(g);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }      
      
      // deleteTestUser opens its own connection, so it works after the accessor is dropped. Any
      // exception it throws propagates out of tearDown.
      accessor = null;
      deleteTestUser();
   }

   ////////////////////////////////////////
   
   /**
    * Tests retrieval of all audit data.
    */
   public void testGetDeptGroupAudit()
   {
      List<DeptGroupAudit> results = null;
      
      LOGGER.info("START testGetDeptGroupAudit");

      // Get a basic count so we can compare our result set to it.
      int expectedCnt = 0;
      try
      {
         // With a null user name, getCount counts the whole audit table.
         expectedCnt = getCount(null);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         fail(e1.getMessage());
      }
      
      try
      {
         results = accessor.getDeptGroupAudit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(results);
      assertEquals(expectedCnt, results.size());
      
      LOGGER.info("END testGetDeptGroupAudit");
   }

   ////////////////////////////////////////
   
   /**
    * Tests retrieval of audit data for a single user.
    */
   public void testGetDeptGroupAuditByUser()
   {
      List<DeptGroupAudit> results = null;      
      
      LOGGER.info("START testGetDeptGroupAuditByUser");
      
      // Each count is read straight from the table before the accessor call, so the assertion
      // stays valid however many rows already exist.
      int expectedCnt = 0;
      try
      {
         expectedCnt = getCount(TEST_USER);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         fail(e1.getMessage());
      }
      
      try
      {
         // Before TEST_USER is added, the accessor's list must match the direct table count for
         // that user.
         results = accessor.getDeptGroupAudit(TEST_USER);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(results);
      assertEquals(expectedCnt, results.size());

      LOGGER.info("testGetDeptGroupAuditByUser: adding test user entry");
      
      try
      {
         addTestUser(TEST_DEPT);
      }
      catch (Exception e2)
      {
         e2.printStackTrace();
         fail(e2.getMessage());
      }
      
      try
      {
         // The count is re-read after the insert, so the comparison does not assume exactly one
         // new row.
         expectedCnt = getCount(TEST_USER);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         fail(e1.getMessage());
      }
      
      try
      {
         results = accessor.getDeptGroupAudit(TEST_USER);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(results);
      assertEquals(expectedCnt, results.size());
      
      LOGGER.info("END testGetDeptGroupAuditByUser");      
   }

   ////////////////////////////////////////
   
   /**
    * Tests checking whether audit data exists for a single user and department.
    */
   public void testUserDeptGroupAuditExists()
   {
      Boolean bExists = null;      
      
      LOGGER.info("START testUserDeptGroupAuditExists");
      
      try
      {
         bExists = accessor.userDeptGroupAuditExists(TEST_USER, TEST_DEPT);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(bExists);
      assertFalse(bExists);

      LOGGER.info("testUserDeptGroupAuditExists: adding test user entry for " + TEST_DEPT);
      
      try
      {
         addTestUser(TEST_DEPT);
      }
      catch (Exception e2)
      {
         e2.printStackTrace();
         fail(e2.getMessage());
      }
      
      try
      {
         bExists = accessor.userDeptGroupAuditExists(TEST_USER, TEST_DEPT);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(bExists);
      assertTrue(bExists);

      // The existence check follows only the user's most recent audit entry. After TEST_DEPT2 is
      // added below, the TEST_DEPT check that was true flips to false, and the TEST_DEPT2 check
      // becomes true.
      try
      {
         bExists = accessor.userDeptGroupAuditExists(TEST_USER, TEST_DEPT2);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(bExists);
      assertFalse(bExists);
      
      LOGGER.info("testUserDeptGroupAuditExists: adding test user entry for " + TEST_DEPT2);
      
      try
      {
         addTestUser(TEST_DEPT2);
      }
      catch (Exception e2)
      {
         e2.printStackTrace();
         fail(e2.getMessage());
      }
      
      // Both TEST_DEPT and TEST_DEPT2 rows now exist for TEST_USER, yet TEST_DEPT must report
      // false. An existence check that matched any row for the pair would fail here.
      try
      {
         bExists = accessor.userDeptGroupAuditExists(TEST_USER, TEST_DEPT);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(bExists);
      assertFalse(bExists);
      
      try
      {
         bExists = accessor.userDeptGroupAuditExists(TEST_USER, TEST_DEPT2);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(bExists);
      assertTrue(bExists);      
      
      LOGGER.info("END testUserDeptGroupAuditExists");      
   }

   ////////////////////////////////////////
   
   /**
    * Tests creation of audit data.
    */
   public void testCreateDeptGroupAudit()
   {
      List<DeptGroupAudit> results = null;
      int expectedCnt = 0;

      LOGGER.info("START testCreateDeptGroupAudit");

      try
      {
         expectedCnt = getCount(TEST_USER);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         fail(e1.getMessage());
      }
      
      try
      {
         results = accessor.getDeptGroupAudit(TEST_USER);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(results);
      // This assumes TEST_USER has no audit rows when the test starts. tearDown's deleteTestUser
      // provides that after every test.
      assertTrue(results.isEmpty());
      assertEquals(expectedCnt, results.size());
      
      DeptGroupAudit newAudit = new DeptGroupAudit();
      newAudit.setUserName(TEST_USER);
      newAudit.setGroupName(TEST_DEPT);

      LOGGER.info("testCreateDeptGroupAudit: ADDING USER AUDIT");
      
      try
      {
         // Only user and group names are set. The accessor must supply the remaining columns for
         // the row to be counted below.
         accessor.createDeptGroupAudit(newAudit);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      try
      {
         expectedCnt = getCount(TEST_USER);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         fail(e1.getMessage());
      }
      
      try
      {
         results = accessor.getDeptGroupAudit(TEST_USER);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(results);
      assertFalse(results.isEmpty());
      assertEquals(expectedCnt, results.size());
      
      LOGGER.info("END testCreateDeptGroupAudit");      
   }
   
   ////////////////////////////////////////

   /**
    * Tests retrieval of a single department group record.
    */
   public void testGetDepartmentGroupForName()
   {
      String departmentName = null;
      Group actual = null;
      
      LOGGER.info("START testCreateDeptGroupAudit");

      // First let's try some null/empty/bogus values.
      try
      {
         // Both null and "" must return null rather than throw.
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }

      departmentName = "";
      try
      {
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      departmentName = "000-BOGUS";
      try
      {
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }

      // Try searching for a known value...
      departmentName = "OSS Assurance Consolidate Program";
      try
      {
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNotNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }

      // And try searching for a really-bogus value.
      departmentName = TEST_DEPT_DASH;
      try
      {
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }

      // So far so good.  Let's add the really-bogus value then...
      Group newGroup = null;
      try
      {
         // The new group must come back persisted with a positive id and the same name. tearDown
         // removes it afterwards.
         newGroup = accessor.createDepartmentGroup(departmentName, "UNIT.TEST");
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      assertNotNull(newGroup);
      assertTrue(newGroup.getId() > 0);
      assertEquals(departmentName, newGroup.getName());

      // ...and try to fetch the same name.
      try
      {
         actual = accessor.getDepartmentGroupForName(departmentName);
         assertNotNull(actual);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      assertNotNull(actual);
      assertTrue(actual.getId() > 0);
      assertEquals(departmentName, actual.getName());
      // The fetched group must be the same record just created, not another group with the same
      // name.
      assertEquals(newGroup.getId(), actual.getId());

      // (tearDown() will stealth-delete the new record for us.)

      LOGGER.info("END testGetDepartmentGroupForName");      
   }
   
   public void testGetAllDepartmentGroups()
   {
      List<Group> actual = null;
      
      LOGGER.info("START testGetAllDepartmentGroups");

      // NOTE:  I'm not sure what's reasonable for test code to do to determine the number of 
      // return records.  Just check for positive result set, then individually confirm data.
      try
      {
         actual = accessor.getAllDepartmentGroups();
         assertNotNull(actual);
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      assertNotNull(actual);
      // An empty department list counts as failure, so this needs department data present.
      assertTrue(actual.size() > 0);
      
      LOGGER.info("testGetAllDepartmentGroups: actual.size=" + actual.size());      
      
      for (Group g : actual)
      {
         assertNotNull(g);
         // Every group returned by getAllDepartmentGroups must be flagged as a department group.
         assertTrue(g.isDepartmentGroup());
      }
         
      LOGGER.info("END testGetAllDepartmentGroups");      
   }
   
   /**
    * Tests guardrails of replaceDepartmentGroupPermissions() to make sure that the null source cannot be used.
    */
   public void testReplaceDepartmentGroupPermissions_SourceGuardrails()
   {
      Group source = null;
      Group target = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_SourceGuardrails");

      target = createTestGroup();
      
      try
      {
         // A null group must raise IllegalArgumentException, and its message must contain "group
         // cannot be null!".
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof IllegalArgumentException);
         assertTrue(e.getMessage().contains("group cannot be null!"));         
      }
      
      // Now try an invalid ID.
      source = new Group();
      // An unpersisted group with id -1 must be rejected as GroupNotFoundException rather than
      // IllegalArgumentException. The null check alone does not cover this case.
      source.setId(-1);
      source.setDepartmentGroup(true);
      source.setPersisted(false);
      
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof GroupNotFoundException);
      }
      
      // And try a non-department group.
      List<Group> nonDeptGroups = null;
      try
      {
         nonDeptGroups = accessor.getAllNonDepartmentGroups();
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      assertNotNull(nonDeptGroups);
      // This needs at least one non-department group in the database. Passing one as the source
      // must raise InvalidGroupException.
      assertTrue(nonDeptGroups.size() > 0);
      
      source = nonDeptGroups.get(0);
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof InvalidGroupException);
      }
      
      LOGGER.info("END testReplaceDepartmentGroupPermissions_SourceGuardrails");      
   }  
   
   /**
    * Tests guardrails of replaceDepartmentGroupPermissions() to make sure that the null target cannot be used.
    */
   public void testReplaceDepartmentGroupPermissions_TargetGuardrails()
   {
      // The null target must be rejected with the same message as a null source.
      Group source = null;
      Group target = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_TargetGuardrails");

      source =  createTestGroup();
      
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof IllegalArgumentException);
         assertTrue(e.getMessage().contains("group cannot be null!"));         
      }
      
      // Now try an invalid ID.
      target = new Group();
      // This mirrors the source case: an unpersisted id -1 target must give
      // GroupNotFoundException.
      target.setId(-1);
      target.setDepartmentGroup(true);
      target.setPersisted(false);
      
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof GroupNotFoundException);
      }
      
      // And try a non-department group.
      List<Group> nonDeptGroups = null;
      try
      {
         nonDeptGroups = accessor.getAllNonDepartmentGroups();
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      assertNotNull(nonDeptGroups);
      assertTrue(nonDeptGroups.size() > 0);
      
      target = nonDeptGroups.get(0);
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof InvalidGroupException);
      }
      
      LOGGER.info("END testReplaceDepartmentGroupPermissions_TargetGuardrails");      
   }

   /**
    * Tests guardrails of replaceDepartmentGroupPermissions() to make sure that the source/target cannot be the same.
    */
   public void testReplaceDepartmentGroupPermissions_SourceAndTargetSame()
   {
      Group source = null;
      Group target = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_SourceAndTargetSame");
      
      source = createTestGroup();
      // Source and target are the same object here. The accessor must reject the pair with
      // InvalidGroupException and the message "source and target cannot be the same group!".
      target = source;
      
      try
      {
         accessor.replaceDepartmentGroupPermissions(source, target);
         fail("Expected exception not received!");
      }
      catch (Exception e)
      {
         LOGGER.info(e.getMessage(), e);
         assertTrue(e instanceof InvalidGroupException);
         assertTrue(e.getMessage().contains("source and target cannot be the same group!"));         
      }

      LOGGER.info("START testReplaceDepartmentGroupPermissions_SourceAndTargetSame");      
   }

   /**
    * Tests copying an empty group, test both source/target for empty/non-empty groups.
    */
   public void testReplaceDepartmentGroupPermissions_CopyEmptyGroup()
   {
      Group source = null;
      Group target = null;
      Group actual = null;
      
      List<PermissionLink> targetPerms = null;
      List<PermissionLink> sourcePerms = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyEmptyGroup");
      
      // If no empty department group exists, the test logs a warning and returns. It then passes
      // without exercising the copy.
      source = findEmptyDeptGroup();
      if (source == null)
      {
         LOGGER.warn("Unable to test - no empty group to copy");
         return;
      }
      
      // The target is reused if an earlier run left it behind, so it may already hold links. The
      // copy must still leave it empty.
      target = createTestGroup();

      try
      {
         actual = accessor.replaceDepartmentGroupPermissions(source, target);
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      assertNotNull(actual);
      // The method returns the target group, identified by id, not the source.
      assertEquals(target.getId(), actual.getId());
      
      try
      {
         targetPerms = accessor.getPermissionLinksForGroup(target.getId());
         sourcePerms = accessor.getPermissionLinksForGroup(source.getId());
         
         assertNotNull(targetPerms);
         assertNotNull(sourcePerms);

         assertTrue(targetPerms.isEmpty());
         assertTrue(sourcePerms.isEmpty());
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyEmptyGroup");      
   }   

   /**
    * Tests copying a non-empty group to an empty target.
    */
   public void testReplaceDepartmentGroupPermissions_CopyNonEmptyGroupToEmptyTarget()
   {
      Group source = null;
      Group target = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyNonEmptyGroupToEmptyTarget");
      
      source = findNonEmptyDeptGroup();
      if (source == null)
      {
         LOGGER.warn("Unable to test - no non-empty group to copy");
         return;
      }
      
      target = createTestGroup();

      copyAndVerify(source, target);
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyNonEmptyGroupToEmptyTarget");      
   }
   
   /**
    * Tests copying a non-empty group to a non-empty target.
    */
   public void testReplaceDepartmentGroupPermissions_CopyNonEmptyGroupToPopulatedTarget()
   {
      Group source = null;
      Group target = null;
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyNonEmptyGroupToPopulatedTarget");
      
      // The result holds exactly two groups or none, so a single emptiness check covers both
      // cases.
      List<Group> testGroups = findNonEmptyDeptGroups(2);
      if (testGroups.isEmpty())
      {
         LOGGER.warn("Unable to test - not enough test group");
         return;
      }
      
      // The first source fills the fresh or reused target. The second call then replaces that
      // content.
      source = testGroups.get(0);
      target = createTestGroup();

      copyAndVerify(source, target);

      // The second copy onto the now-populated target checks replace semantics. copyAndVerify
      // requires the target's links to match the second source exactly, so links left over from
      // the first source make it fail.
      source = testGroups.get(1);
      copyAndVerify(source, target);
      
      LOGGER.info("START testReplaceDepartmentGroupPermissions_CopyNonEmptyGroup");      
   }      

   /**
    * Method that encapsulates results verification for tests of replaceDepartmentGroupPermissions() - 
    * take source and target groups, call the method, then confirm permissions were copied as expected. 
    * @param   source the source group to copy from.
    * @param   target the target group to copy to.
    */
   private void copyAndVerify(Group source, Group target)
   {
      Group actual = null;
      
      List<PermissionLink> targetPerms = null;
      List<PermissionLink> sourcePerms = null;
    
      try
      {
         actual = accessor.replaceDepartmentGroupPermissions(source, target);
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      assertNotNull(actual);
      assertEquals(target.getId(), actual.getId());
      
      try
      {
         targetPerms = accessor.getPermissionLinksForGroup(target.getId());
         sourcePerms = accessor.getPermissionLinksForGroup(source.getId());
         
         assertNotNull(targetPerms);
         assertNotNull(sourcePerms);

         // Equal sizes plus the two-way id match below mean every permission id appears on both
         // sides.
         assertEquals(targetPerms.size(), sourcePerms.size());
         
         // Compare by permission ID in both directions.
         for (PermissionLink tpl : targetPerms)
         {
            boolean found = false;
            
            for (PermissionLink spl : sourcePerms)
            {
               // Matching is by permission id only. Link ids and group ids legitimately differ
               // between source and target.
               if (tpl.getPermissionId() == spl.getPermissionId())
               {
                  found = true;
               }
            }
            
            assertTrue("tpl permision not found! ID=" + tpl.getPermissionId(), found);
         }
         
         // ...and from the other direction.
         for (PermissionLink spl : sourcePerms)
         {
            boolean found = false;
            
            for (PermissionLink tpl : targetPerms)
            {
               if (tpl.getPermissionId() == spl.getPermissionId())
               {
                  found = true;
               }
            }
            
            assertTrue("spl permision not found! ID=" + spl.getPermissionId(), found);
         }
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }      

   }   

   /**
    * Convenience method that confirms a valid source group exists.
    * @return   the first empty group found, null if no empty group is found or if an exception is thrown.
    */
   private Group findEmptyDeptGroup()
   {
      Group result = null;
      
      try
      {
         // This walks department groups in the order the accessor returns them and takes the first
         // with no links. Each group costs one query.
         List<Group> groups = accessor.getAllDepartmentGroups();
         for (Group g : groups)
         {
            List<PermissionLink> perms = accessor.getPermissionLinksForGroup(g.getId());
            if (perms.size() == 0)
            {
               result = g;
               break;
            }
         }
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      return result;
   }
   
   /**
    * Convenience method that confirms a valid source group exists.  This is a good test/verification
    * point for the testing tool (it would be bogus to blindly assume the database has good data to use as a
    * source list).
    * @return   the first group with at least one permission link, null on exception or if no non-empty group is found.
    */
   private Group findNonEmptyDeptGroup()
   {
      Group result = null;
      
      try
      {
         List<Group> groups = accessor.getAllDepartmentGroups();
         for (Group g : groups)
         {
            // The first department group with at least one link is chosen. A null result makes the
            // caller skip its test.
            List<PermissionLink> perms = accessor.getPermissionLinksForGroup(g.getId());
            if (perms.size() > 0)
            {
               result = g;
               break;
            }
         }
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      return result;
   }
   
   /**
    * <p>
    * Convenience method that confirms the requested number of valid, non-empty groups exist.  This is a good
    * test/verification point for the testing tool (it would be bogus to blindly assume the database has good
    * data to use as a source list).
    * </p>
    * @param   count the number of non-empty groups to find.
    * @return   a list of the first count groups found with at least one permission link, an empty list if the
    * threshold isn't met or if the method encounters an exception
    */
   private List<Group> findNonEmptyDeptGroups(int count)
   {
      List<Group> result = new ArrayList<Group>();

      // A non-positive count returns an empty list without touching the database.
      if (count <= 0)
      {
         return result;
      }
      
      try
      {
         List<Group> groups = accessor.getAllDepartmentGroups();
         for (Group g : groups)
         {
            List<PermissionLink> perms = accessor.getPermissionLinksForGroup(g.getId());
            if (perms.size() > 0)
            {
               // Groups are added in the accessor's order, so the result holds the first count
               // non-empty groups.
               result.add(g);
               // count is decremented per hit and reaches zero once enough groups are found, which
               // ends the scan.
               --count;
               
               if (count <= 0)
               {
                  break;
               }
            }
         }
      }
      catch (Exception e)
      {
         LOGGER.error(e.getMessage(), e);
         fail(e.getMessage());
      }
      
      // If the threshold wasn't met, return an empty list.
      if (count > 0)
      {
         result.clear();
      }
      
      return result;
   }

   ////////////////////////////////////////
   
   /**
    * Convenience method to get a row count from the audit table.
    * @param   userName the (optional) user name to limit the check to, null for all records
    * @return  the number of records for the given user name (or entire table).
    * @throws Exception if unable to query the data source.
    */
   private int getCount(String userName) throws Exception
   {
      JDBCConnectionWrapper connection = null;
      String sql = null;
      int count = 0;
      
      // A null user selects the unfiltered count. Otherwise the statement has one parameter bound
      // below.
      sql = (userName == null)?SQL_COUNT_DEPT_GROUP_AUDIT:SQL_COUNT_DEPT_GROUP_AUDIT_BY_USER;      
     
      try
      {
         connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
         // The statement is prepared on the wrapper's underlying JDBC connection, and that
         // connection is closed in finally.
         PreparedStatement psDeptGroupAudit = connection.getConnection().prepareStatement(sql);
         
         if (userName != null)
         {
            psDeptGroupAudit.setString(1, userName);
         }
         
         ResultSet results = executeQuery("getCount", psDeptGroupAudit);
         // COUNT(*) yields a single row, and count stays 0 if none is read.
         if (results.next())
         {
            count = results.getInt(1);
         }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // Only the connection is passed. The statement and result set are not handed to
         // closeConnection.
         ConnectionsUtils.closeConnection(null, null, connection);
      }
      
      return count;
   }
   
   /**
    * Adds a record to the audit table.
    * @param   department the department to use for the tests.
    * @throws Exception if unable to query the data source.
    */
   private void addTestUser(String department) throws Exception
   {
      JDBCConnectionWrapper connection = null;
      // A single timestamp fills both entry_time and mod_dt, so the two always match for a test
      // row.
      Timestamp NOW = new Timestamp(Calendar.getInstance().getTimeInMillis());
    
      try
      {
         connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
         PreparedStatement psDeptGroupAudit = connection.getConnection().prepareStatement(SQL_PUT_DEPT_GROUP_AUDIT);
         psDeptGroupAudit.setTimestamp(1, NOW);
         psDeptGroupAudit.setString(2, TEST_USER);
         psDeptGroupAudit.setString(3, department);
         // mod_by is fixed to "UNIT_TEST" for rows this class inserts. Deletion keys on user_name
         // only.
         psDeptGroupAudit.setString(4, "UNIT_TEST");
         psDeptGroupAudit.setTimestamp(5, NOW);
         
         executeUpdate("addTestUser", psDeptGroupAudit);
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         ConnectionsUtils.closeConnection(null, null, connection);
      }
   }

   /**
    * Deletes all the data for our test user from the audit table.
    * @throws Exception if unable to query the data source.
    */
   private void deleteTestUser() throws Exception
   {
      JDBCConnectionWrapper connection = null;
      
      try
      {
         connection = ConnectionsUtils.getOpsConsolePermissionsDatabaseConnection();
         PreparedStatement psDeptGroupAudit = connection.getConnection().prepareStatement(SQL_DELETE_DEPT_GROUP_AUDIT);
         // Every audit row for TEST_USER is removed, including those made through
         // createDeptGroupAudit.
         psDeptGroupAudit.setString(1, TEST_USER);
         
         executeUpdate("deleteTestUser", psDeptGroupAudit);
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         ConnectionsUtils.closeConnection(null, null, connection);
      }
   }
   
   /**
    * Executes an update wrapped in some convenience code.
    * @param methodName the name of the calling method (for more informative logging).
    * @param statement the statement to execute.
    * @return  the result of executing statement.
    * @throws Exception if unable to query the data source.
    */
   private int executeUpdate(String methodName, PreparedStatement statement) throws Exception
   {
      String message = methodName + "() ";
      // The value -1 is never returned. Either executeUpdate's row count comes back or the
      // exception is rethrown.
      int result = -1;
      
      try
      {
         // The update runs on the caller's connection, and the result is returned before the
         // caller's finally closes it.
         result = statement.executeUpdate();
         return result;
      }
      catch(Exception e)
      {
         LOGGER.error(message, e);
         throw e;
      }
   }
   
   /**
    * Executes a query wrapped in some convenience code.
    * @param methodName the name of the calling method (for more informative logging).
    * @param statement the statement to execute.
    * @return  the result set returned from executing statement.
    * @throws Exception if unable to query the data source.
    */
   private ResultSet executeQuery(String methodName, PreparedStatement statement) throws Exception
   {
      String message = methodName + "() ";
      ResultSet result = null;
      
      // Queries are logged at info before running. Both helpers log failures with the caller's
      // name and rethrow.
      LOGGER.info(message);
      
      try
      {
         result = statement.executeQuery();
         return result;
      }
      catch(Exception e)
      {
         LOGGER.error(message, e);
         throw e;
      }
   }
   
   ////////////////////////////////////////
   
   /**
    * Creates the bogus test group, or gets the group if it already exists.
    * @return  the group.
    */
   private Group createTestGroup()
   {
      String departmentName = TEST_DEPT_DASH;
      Group newGroup = null;
      
      try
      {
         // An existing group is reused because a failed tearDown can leave one behind. Creating a
         // second group with the same name is avoided.
         newGroup = accessor.getDepartmentGroupForName(departmentName);
         if (newGroup == null)
         {
            // "UNIT.TEST" is passed as the second argument of createDepartmentGroup, as in
            // testGetDepartmentGroupForName.
            newGroup = accessor.createDepartmentGroup(departmentName, "UNIT.TEST");
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         fail(e.getMessage());
      }
      
      // Whether the group was found or created, it must have a positive id and the expected name.
      assertNotNull(newGroup);
      assertTrue(newGroup.getId() > 0);
      assertEquals(departmentName, newGroup.getName());
      
      return newGroup;
   }
}
