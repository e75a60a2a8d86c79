/*
 * Runs read-only SQL lookups for the ops console: users by login, NT login or employee number,
 * their groups, queues and wipbins, members of shared groups, mail settings, a validation flag and
 * the ticketing services transaction log. Each public method takes a Statement supplied by the
 * caller. It fills a query template with MessageFormat, runs it through executeQuery so the SQL is
 * logged, and maps each row to a data object or a string. Text arguments go through
 * escapeSqlLiteral first, and numeric ids use a number format with no grouping separators. The
 * class keeps no state beyond its constant templates, so its methods can be called in any order.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.TransactionLogItem;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DatabaseAccessor
{
    /**
     * Each executed SQL string is logged here at info level, and a failing one again at error
     * level together with its exception.
     */
    private static final Logger LOGGER = Logger.getLogger(DatabaseAccessor.class);

    private static final String ID_FORMATTER = "#########";

    /**
     * In these MessageFormat templates a doubled single quote yields one literal quote, so
     * ''{0}%'' becomes a quoted prefix pattern: "jsm" matches "jsmith". decode maps status 1 to
     * Active and any other value to Disabled. The left join keeps users with no employee row,
     * whose employee columns then come back null.
     */
    private static final String SQL_GET_CLARIFY_USERS_FOR_CLARIFY_LOGIN =
            "SELECT u.objid as ObjId, u.login_name as ClarifyLogin, decode(u.status,1,''Active'',''Disabled'') as Status, e.x_nt_login_id as NtLogin, e.work_group, e.e_mail " +
                    "FROM  table_user u " +
                    "LEFT JOIN table_employee e ON u.objid = e.EMPLOYEE2USER " +
                    "WHERE u.login_name is not null " +
                    "AND u.login_name LIKE ''{0}%'' " +
                    "ORDER BY u.login_name";

    /**
     * Matches the NT login exactly but case-insensitively, because both sides are lowered; the
     * same doubled-quote rule applies.
     */
    private static final String SQL_GET_CLARIFY_USERS_FOR_NT_LOGIN =
            "SELECT u.objid as ObjId, u.login_name as ClarifyLogin, e.x_nt_login_id as NTLogin, decode(u.status,1,''Active'',''Disabled'') as Status, e.work_group, e.e_mail " +
                    "FROM  table_user u " +
                    "LEFT JOIN table_employee e ON u.objid = e.EMPLOYEE2USER " +
                    "WHERE u.login_name is not null " +
                    "and LOWER(e.x_nt_login_id) = LOWER(''{0}'') " +
                    "ORDER BY e.x_nt_login_id";

    /**
     * Rebuilds the employee number in SQL from characters three to eight of the input, behind the
     * prefix 99, so the input "12345678" is compared as "99345678".
     */
    private static final String SQL_GET_CLARIFY_USERS_FOR_EMPLOYEE_NBR =
            "SELECT u.objid as ObjId, u.login_name as ClarifyLogin, e.x_nt_login_id as NTLogin, decode(u.status,1,''Active'',''Disabled'') as Status, e.work_group, e.e_mail " +
                    "FROM  table_user u " +
                    "LEFT JOIN table_employee e ON u.objid = e.EMPLOYEE2USER " +
                    "WHERE u.login_name is not null " +
                    "and e.employee_no = ''99'' || substr(  ''{0}'', 3, 6) " +
                    "ORDER BY e.x_nt_login_id";

    /**
     * Returns queues the objid is assigned to, as a member in the first half or as a supervisor in
     * the second. Each queue must have its partner indicator set with no pipe in it, and UNION
     * drops a queue found in both halves. The number subformat prints the id without grouping,
     * e.g. 268435457 rather than the 268,435,457 that a plain {0} would produce.
     */
    private static final String SQL_GET_GROUPS_FOR_CLARIFY_USER_OBJID =
            "SELECT q.objid as ObjId, q.title AS Name, q.s_title AS UpperCaseName, q.Description AS Description " +
                    "FROM table_queue q, mtm_queue4_user23 mtm " +
                    "WHERE {0, number, #########} = mtm.user_assigned2queue " +
                    "AND mtm.queue2user = q.objid " +
                    "AND q.x_partner_ind IS NOT NULL " +
                    "AND q.x_partner_ind NOT LIKE (''%|%'') " +
                    "UNION " +
                    "SELECT q.objid as ObjId, q.title AS Name, q.s_title AS UpperCaseName, q.Description AS Description " +
                    "FROM table_queue q, mtm_queue5_user24 mtm " +
                    "WHERE {0, number, #########} = mtm.supvr_assigned2queue " +
                    "AND mtm.queue_supvr2user = q.objid " +
                    "AND q.x_partner_ind IS NOT NULL " +
                    "AND q.x_partner_ind NOT LIKE (''%|%'')";


    /**
     * Used without MessageFormat, so its quotes stay single; rownum = 1 caps the result at one
     * row.
     */
    private static final String SQL_GET_IMAP_SERVER = "SELECT value FROM TABLE_X_WFM_NEW_CFG "
            + "where field_name = 'IMAP_Server' "
            + "and GROUPING='TS.EMAIL_TICKETING' "
            + "and rownum = 1";

    private static final String SQL_GET_MANAGED_MAILBOXES =
            "SELECT value FROM TABLE_X_WFM_NEW_CFG "
                    + "where field_name = ''{0}'' "  // field_name = IMAP_Mailbox-<ENVIRONMENT>
                    + "and GROUPING=''TS.EMAIL_TICKETING''";

    /**
     * An aggregate with no GROUP BY always returns exactly one row; on an empty table its value is
     * SQL NULL.
     */
    private static final String SQL_GET_LAST_TRANSACTION_RECORD_EID = "SELECT MAX(log_eid) from TKTSERV.TICKETING_SERVICES_LOG";

    /**
     * Reads every column of the one row with the given id.
     */
    private static final String SQL_GET_LAST_TRANSACTION_RECORD = "SELECT * from TKTSERV.TICKETING_SERVICES_LOG where LOG_EID = {0, number, #########} ";

    /**
     * The inner select collects titles of group queues (partner indicator set, no pipe) that the
     * given login is a member of. The outer query then lists each user who is a member of any
     * queue with one of those titles, the login itself included. The left joins to the supervisor
     * table add no filter, and DISTINCT collapses users reached through several groups. No ORDER
     * BY is given.
     */
    private static final String SQL_GET_MEMBERS_OF_GROUPS_FOR_CLARIFY_LOGIN =
            "SELECT DISTINCT u.login_name as ClarifyLogin, e.x_nt_login_id as NtLogin, e.work_group, decode(u.status,1,''Active'',''Disabled'') as Status " +
                    "FROM table_user u " +
                    "LEFT JOIN table_employee e ON u.objid = e.EMPLOYEE2USER " +
                    "JOIN table_queue q ON q.title IN ( " +
                    "SELECT q.title FROM table_queue q " +
                    "JOIN table_user u ON u.login_name = ''{0}'' " +
                    "JOIN mtm_queue4_user23 qmembers ON qmembers.user_assigned2queue = u.objid AND q.objid = qmembers.queue2user " +
                    "LEFT JOIN mtm_queue5_user24 qowners ON qowners.supvr_assigned2queue = u.objid AND q.objid = qowners.queue_supvr2user " +
                    "WHERE q.x_partner_ind IS NOT NULL " +
                    "AND q.x_partner_ind NOT LIKE (''%|%'') " +
                    ") " +
                    "JOIN mtm_queue4_user23 qmembers ON qmembers.user_assigned2queue = u.objid AND q.objid = qmembers.queue2user " +
                    "LEFT JOIN mtm_queue5_user24 qowners ON qowners.supvr_assigned2queue = u.objid AND q.objid = qowners.queue_supvr2user ";


    // GET_TRANSACTION_LOG_RECORDS
    //
    // This query does not select the request object; it is read separately
    // for a single record by SQL_GET_TRANSACTION_LOG_REQUEST_OBJECT.
    //
    private static final String SQL_GET_TRANSACTION_LOG_RECORDS =
            "Select LOG_EID, " +
                    "TRANSACTION_TIME, " +
                    "EVENT, " +
                    "CLASSNAME, " +
                    "HOST_NAME, " +
                    "RESPONSE_CODE, " +
                    "RESPONSE_TEXT, " +
                    "DATE_TIME, " +
                    "'''' as REQUEST_OBJECT, " +
                    "REQUESTING_USER, " +
                    "CALLING_APP, " +
                    "CALLING_IP_ADDRESS, " +
                    "PROXY_USER, " +
                    "SECONDARY_EVENT, " +
                    "OBJECT_ID, " +
                    "ROW_COUNT " +
                    "from TKTSERV.TICKETING_SERVICES_LOG " +
                    "where EVENT <> ''RunProcess'' " +
                    "and LOG_EID > {0, number, #########} " +
                    "ORDER BY DATE_TIME";


    // GET_TRANSACTION_LOG_REQUEST_OBJECT
    //
    private static final String SQL_GET_TRANSACTION_LOG_REQUEST_OBJECT =
            "Select LOG_EID, " +
                    "TRANSACTION_TIME, " +
                    "EVENT, " +
                    "CLASSNAME, " +
                    "HOST_NAME, " +
                    "RESPONSE_CODE, " +
                    "RESPONSE_TEXT, " +
                    "DATE_TIME, " +
                    "REQUEST_OBJECT, " +
                    "REQUESTING_USER, " +
                    "CALLING_APP, " +
                    "CALLING_IP_ADDRESS, " +
                    "PROXY_USER, " +
                    "SECONDARY_EVENT, " +
                    "OBJECT_ID, " +
                    "ROW_COUNT " +
                    "from TKTSERV.TICKETING_SERVICES_LOG " +
                    "where LOG_EID = {0, number, #########}";

    /**
     * The complement of the group filter: member assignments only, to queues whose partner
     * indicator is null or contains a pipe, sorted by title.
     */
    private static final String SQL_GET_QUEUES_FOR_CLARIFY_OBJID =
            "SELECT q.objid as ObjId, q.title AS Name, q.s_title AS UpperCaseName, q.Description AS Description " +
                    "FROM table_queue q, mtm_queue4_user23 m " +
                    "WHERE q.objid = m.queue2user " +
                    "AND m.user_assigned2queue={0, number, #########} " +
                    "AND ( q.x_partner_ind IS NULL OR q.x_partner_ind LIKE (''%|%'') ) " +
                    "ORDER BY q.title";


    /**
     * Matches on login name, not objid; the WHERE on u.login_name drops wipbins with no owner, so
     * the left join acts as an inner join.
     */
    private static final String SQL_GET_WIPBINS_FOR_CLARIFY_LOGIN =
            "SELECT w.title AS Wipbin " +
                    "FROM table_wipbin w " +
                    "LEFT JOIN table_user u ON w.wipbin_owner2user = u.objid " +
                    "WHERE u.login_name = ''{0}''";

    /**
     * Used without MessageFormat, so its quotes stay single; any number of rows may match.
     */
    private static final String SQL_GET_ACTIVE_USER_VALIDATION_CONFIG =
            "SELECT attribute_value as allowed, mod_by as updtUser, mod_dt as timestamp from sa.table_x_ticketing_cfg " +
                    "where  attribute_category = 'TICKETING_REST_V2' " +
                    "and attribute_name = 'ACTIVE_USER_VALIDATION' ";


    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeSqlLiteral(String value) {
        // A null value is returned as null, and MessageFormat writes that as the text null.
        // "o'brien" becomes "o''brien".
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Runs one query on the caller's statement and logs the SQL first, tagged with the given
     * method name. The result set is returned open for the caller to read; a later query on the
     * same statement replaces it.
     */
    private static ResultSet executeQuery(String methodName, Statement statement, String sql) throws Exception {
        String message = methodName + "() " + sql;
        LOGGER.info(message);
        ResultSet result = null;
        try {
            result = statement.executeQuery(sql);
        } catch (Exception e) {
            // The same exception is logged with its stack trace and rethrown unchanged, so callers
            // see the driver's own error.
            LOGGER.error(message, e);
            throw e;
        }
        return result;
    }


    /**
     * Prefix search over login names, sorted by login, with one ClarifyUser built from each
     * matching row.
     */
    public static List<ClarifyUser> getClarifyUsersForClarifyLogin(Statement statement, String clarifyLogin) throws Exception
    {
        List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);

        // When StringHelper.hasText rejects the input, an empty list is returned and no query
        // runs.
        if( !StringHelper.hasText(clarifyLogin) ) {
            return result;
        }

        String sql = MessageFormat.format(SQL_GET_CLARIFY_USERS_FOR_CLARIFY_LOGIN, escapeSqlLiteral(clarifyLogin));
        ResultSet resultSet = DatabaseAccessor.executeQuery("getClarifyUsersForClarifyLogin", statement, sql);
        while( resultSet.next() ) {
            ClarifyUser user = new ClarifyUser(resultSet);
            result.add(user);
        }

        return result;
    }


    /**
     * Exact, case-insensitive NT login lookup, with the same early empty return as the login
     * search.
     */
    public static List<ClarifyUser> getClarifyUsersForNtLogin(Statement statement, String ntLogin) throws Exception
    {
        List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);

        if( !StringHelper.hasText(ntLogin) ) {
            return result;
        }

        String sql = MessageFormat.format(SQL_GET_CLARIFY_USERS_FOR_NT_LOGIN, escapeSqlLiteral(ntLogin));
        ResultSet resultSet = DatabaseAccessor.executeQuery("getClarifyUsersForNtLogin", statement, sql);
        while( resultSet.next() ) {
            ClarifyUser user = new ClarifyUser(resultSet);
            result.add(user);
        }

        return result;
    }


    /**
     * Looks up users by an employee number that the SQL rewrites as shown on its template. An
     * empty list comes back when the input is rejected or when no row matches.
     */
    public static List<ClarifyUser> getClarifyUsersForEmployeeNbr(Statement statement, String employeeNbr) throws Exception
    {
        List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);

        if( !StringHelper.hasText(employeeNbr) ) {
            return result;
        }

        String sql = MessageFormat.format(SQL_GET_CLARIFY_USERS_FOR_EMPLOYEE_NBR, escapeSqlLiteral(employeeNbr));
        ResultSet resultSet = DatabaseAccessor.executeQuery("getClarifyUsersForEmployeeNbr", statement, sql);
        while( resultSet.next() ) {
            ClarifyUser user = new ClarifyUser(resultSet);
            result.add(user);
        }

        return result;
    }


    /**
     * Lists group memberships for the user's objid; user must be non-null. Each entry is flagged
     * TRUE as a group, while getQueuesForClarifyUser flags its entries FALSE, so callers can tell
     * the two kinds apart.
     */
    public static List<ClarifyQueue> getGroupsForClarifyUser(Statement statement, ClarifyUser user) throws Exception
    {
        List<ClarifyQueue> result = new ArrayList<ClarifyQueue>();

        String sql = MessageFormat.format(SQL_GET_GROUPS_FOR_CLARIFY_USER_OBJID, user.getObjId());
        ResultSet resultSet = DatabaseAccessor.executeQuery("getGroupsForClarifyUser", statement, sql);
        while( resultSet.next() ) {
            ClarifyQueue group = new ClarifyQueue(resultSet);
            group.setGroup(Boolean.TRUE);
            result.add(group);
        }

        return result;
    }


    /**
     * Lists users who share a group with the login. The login is escaped and used as given; no
     * text check comes before the query.
     */
    public static List<ClarifyUser> getMembersOfGroupsForClarifyLogin(Statement statement, String clarifyLogin) throws Exception
    {
        List<ClarifyUser> result = new ArrayList<ClarifyUser>();

        String sql = MessageFormat.format(SQL_GET_MEMBERS_OF_GROUPS_FOR_CLARIFY_LOGIN, escapeSqlLiteral(clarifyLogin));
        ResultSet resultSet = DatabaseAccessor.executeQuery("getMembersOfGroupsForClarifyLogin", statement, sql);
        while( resultSet.next() ) {
            String memberClarifyLogin = resultSet.getString("ClarifyLogin");
            String ntLogin = resultSet.getString("NtLogin");
            String status = resultSet.getString("Status");
            // Only four columns are selected, so the object is filled through setters, and its
            // object id and e-mail stay as the no-argument constructor leaves them.
            ClarifyUser user = new ClarifyUser();
            user.setClarifyLogin(memberClarifyLogin);
            user.setNtLogin(ntLogin);
            user.setStatus(status);
            user.setWorkGroup(resultSet.getString("work_group"));
            result.add(user);
        }

        return result;
    }


    /**
     * Returns the configured IMAP server value; when no row exists, a generic Exception is thrown
     * instead of returning null.
     */
    public static String getImapServer(Statement statement) throws Exception {
        String sql = SQL_GET_IMAP_SERVER;
        ResultSet resultSet = executeQuery("getImapServer", statement, sql);
        if (resultSet.next()) {
            String result = resultSet.getString("value");
            return result;
        } else {
            throw new Exception("Error reading imap server");
        }
    }


    public static List<String> getManagedMailboxes(Statement statement) throws Exception {
        List<String> result = new ArrayList<String>();

        String env = Configurator.getInstance().getEnvironment();
        // The field name is built from the configured environment, so the environment "dev" gives
        // IMAP_Mailbox-DEV; each matching row adds one value, and there may be none.
        String fieldName = "IMAP_Mailbox-" + env.toUpperCase();

        String sql = MessageFormat.format(SQL_GET_MANAGED_MAILBOXES, fieldName);
        ResultSet resultSet = DatabaseAccessor.executeQuery("getQueuesForClarifyUser", statement, sql);
        while (resultSet.next()) {
            String value = resultSet.getString("value");
            result.add(value);
        }
        return result;
    }


    /**
     * Returns the highest LOG_EID. On an empty table the maximum is NULL, which getLong reports as
     * 0.
     */
    public static long getLastTransactionRecordEid(Statement statement) throws Exception {

        String sql = SQL_GET_LAST_TRANSACTION_RECORD_EID;
        ResultSet resultSet = executeQuery("getLastTransactionRecordEid", statement, sql);
        if (resultSet.next()) {
            long result = resultSet.getLong(1);
            return result;
        } else {
            throw new Exception("Error reading last transaction record");
        }
    }


    /**
     * Works in two steps on one statement: it reads the highest LOG_EID, then fetches that row in
     * full.
     */
    public static TransactionLogItem getLastTransactionRecord(Statement statement) throws Exception
    {
        String sql = SQL_GET_LAST_TRANSACTION_RECORD_EID;
        ResultSet resultSet = executeQuery("getLastTransactionRecordEid", statement, sql);
        if (resultSet.next()) {
            long eid = resultSet.getLong(1);
            // The first result set is closed before the statement runs its second query.
            resultSet.close();
            sql = MessageFormat.format(SQL_GET_LAST_TRANSACTION_RECORD, eid);
            resultSet = executeQuery("getLastTransactionRecord", statement, sql);
            if (resultSet.next()) {
                TransactionLogItem result = new TransactionLogItem(resultSet);
                return result;
            }
        }
        // Reached when either query yields no row, e.g. on an empty table, where the id read is 0
        // and no row matches it.
        throw new Exception("Error reading last transaction record");
    }

    /**
     * Lists plain queue memberships for the user's objid, each flagged FALSE as a group.
     */
    public static List<ClarifyQueue> getQueuesForClarifyUser(Statement statement, ClarifyUser user) throws Exception
    {
        List<ClarifyQueue> result = new ArrayList<ClarifyQueue>();

        String sql = MessageFormat.format(SQL_GET_QUEUES_FOR_CLARIFY_OBJID, user.getObjId());
        ResultSet resultSet = DatabaseAccessor.executeQuery("getQueuesForClarifyUser", statement, sql);
        while( resultSet.next() ) {
            ClarifyQueue queue = new ClarifyQueue(resultSet);
            queue.setGroup(Boolean.FALSE);
            result.add(queue);
        }

        return result;
    }


    /**
     * Returns log rows whose LOG_EID is strictly above eid, so 500 yields only ids of 501 or more.
     * RunProcess events are skipped, rows are ordered by DATE_TIME, and the request object column
     * is not read.
     */
    public static List<TransactionLogItem> getTransactionLogRecords(Statement statement, long eid) throws Exception
    {
        List<TransactionLogItem> result = new ArrayList<TransactionLogItem>();

        String sql = MessageFormat.format(SQL_GET_TRANSACTION_LOG_RECORDS, eid);
        ResultSet resultSet = DatabaseAccessor.executeQuery("getTransactionLogRecords", statement, sql);
        while( resultSet.next() ) {
            try {
                // A row whose TransactionLogItem cannot be built is dropped without logging, so
                // the list can be shorter than the number of rows read.
                TransactionLogItem transactionLogItem = new TransactionLogItem(resultSet);
                result.add(transactionLogItem);
            }
            catch( Exception ex ) {
                // Ignore this one.
            }
        }

        return result;
    }


    /**
     * Fetches one full row, request object included, and returns a list of at most one item. No
     * row, or a row that fails to build, gives an empty list; a build failure logs only its
     * message.
     */
    public static List<TransactionLogItem> getTransactionLogRequestObject(Statement statement, long eid) throws Exception
    {
        List<TransactionLogItem> result = new ArrayList<TransactionLogItem>();

        String sql = MessageFormat.format(SQL_GET_TRANSACTION_LOG_REQUEST_OBJECT, eid);
        ResultSet resultSet = DatabaseAccessor.executeQuery("getTransactionLogRequestObject", statement, sql);
        if ( resultSet.next() ) {
            try {
                TransactionLogItem transactionLogItem = new TransactionLogItem(resultSet);
                result.add(transactionLogItem);
            }
            catch( Exception ex ) {
                LOGGER.error("getTransactionLogRequestObject() "  + ex.getMessage());
            }
        }

        return result;
    }


    /**
     * Returns titles of wipbins owned by the user's login, leaving out titles that
     * StringHelper.hasText rejects.
     */
    public static List<String> getWipbinsForClarifyUser(Statement statement, ClarifyUser user) throws Exception
    {
        List<String> result = new ArrayList<String>();

        String sql = MessageFormat.format(SQL_GET_WIPBINS_FOR_CLARIFY_LOGIN, escapeSqlLiteral(user.getClarifyLogin()));
        ResultSet resultSet = DatabaseAccessor.executeQuery("getWipbinsForClarifyLogin", statement, sql);
        while( resultSet.next() ) {
            String wipbin = resultSet.getString("Wipbin");
            if( StringHelper.hasText(wipbin) ) {
                result.add(wipbin);
            }
        }

        return result;
    }

    /**
     * Reads the ACTIVE_USER_VALIDATION setting. It returns null when no row exists, TRUE for Y in
     * any case and FALSE for any other value; when several rows match, the last one read decides.
     */
    public static Boolean getActiveUserValidationFlag(Statement statement) throws Exception
    {
        Boolean result = null;

        String sql = SQL_GET_ACTIVE_USER_VALIDATION_CONFIG;
        ResultSet resultSet = DatabaseAccessor.executeQuery("getActiveUserValidation", statement, sql);
        while( resultSet.next() ) {
            if( resultSet.getString("allowed").equalsIgnoreCase("Y") ) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }

        return result;
    }
}
