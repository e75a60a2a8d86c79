-- Test rows of the Clarify database

-- Ops Console plugins: ten applications in PROD, and five more environments
INSERT INTO TKTSERV.OPS_CONSOLE_CONFIG (ENVIRONMENT, NT_LOGIN, APPLICATION, CONFIG_KEY, CONFIG_VALUE, MOD_DT) VALUES
    ('PROD', NULL, 'AlarmAnalysis', 'PluginUrl', 'http://127.0.0.1/plugins/alarmanalysis.jar', SYSDATE),
    ('PROD', NULL, 'AssociatedAlarms', 'PluginUrl', 'http://127.0.0.1/plugins/associatedalarms.jar', SYSDATE),
    ('PROD', NULL, 'MailboxStatus', 'PluginUrl', 'http://127.0.0.1/plugins/mailboxstatus.jar', SYSDATE),
    ('PROD', NULL, 'OnCallConsole', 'PluginUrl', 'http://127.0.0.1/plugins/oncallconsole.jar', SYSDATE),
    ('PROD', NULL, 'OpsConsolePerformance', 'PluginUrl', 'http://127.0.0.1/plugins/performance.jar', SYSDATE),
    ('PROD', NULL, 'Permissions Admin Tool', 'PluginUrl', 'http://127.0.0.1/plugins/pat.jar', SYSDATE),
    ('PROD', NULL, 'SummaryAnalyzer', 'PluginUrl', 'http://127.0.0.1/plugins/summaryanalyzer.jar', SYSDATE),
    ('PROD', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/plugins/ticketingconsole.jar', SYSDATE),
    ('PROD', NULL, 'TransactionLog', 'PluginUrl', 'http://127.0.0.1/plugins/transactionlog.jar', SYSDATE),
    ('PROD', NULL, 'WebLogicStatus', 'PluginUrl', 'http://127.0.0.1/plugins/weblogicstatus.jar', SYSDATE),
    ('DEV', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/dev/ticketingconsole.jar', SYSDATE),
    ('TEST', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/test/ticketingconsole.jar', SYSDATE),
    ('QA', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/qa/ticketingconsole.jar', SYSDATE),
    ('UAT', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/uat/ticketingconsole.jar', SYSDATE),
    ('STAGE', NULL, 'TicketingConsole', 'PluginUrl', 'http://127.0.0.1/stage/ticketingconsole.jar', SYSDATE),
    ('PROD', NULL, 'OpsConsole', 'Version', '3.2', SYSDATE),
    ('PROD', NULL, 'OpsConsole', 'HelpUrl', 'http://127.0.0.1/help', SYSDATE),
    ('PROD', NULL, 'OpsConsole', 'RefreshSeconds', '30', SYSDATE),
    ('PROD', NULL, 'OpsConsole', 'MaxRows', '500', SYSDATE),
    ('PROD', 'sample.userone', 'TicketingConsole', 'Layout', 'compact', SYSDATE);

-- Permissions: department groups named by directory title (Field Services has no links), a
-- plain group, two company groups, two more applications with their permissions
INSERT INTO TKTSERV.OCPERMS_GROUPS (ID, GROUP_NAME, DESCRIPTION, DEPT_GROUP, MOD_BY, MOD_DT) VALUES
    (2, 'OSS Assurance Consolidate Program', NULL, 1, 'test', SYSDATE),
    (3, 'Network Operations Center', NULL, 1, 'test', SYSDATE),
    (4, 'Service Management', NULL, 1, 'test', SYSDATE),
    (5, 'Field Services', NULL, 1, 'test', SYSDATE),
    (6, 'NOC Supervisors', 'Supervisors of the NOC', 0, 'test', SYSDATE),
    (7, 'Evdafen', 'Employees', 0, 'test', SYSDATE),
    (8, 'Evdafen Contractors', 'Contractors', 0, 'test', SYSDATE);
INSERT INTO TABLE_X_WFM_NEW_CFG (GROUPING, FIELD_NAME, VALUE) VALUES
    ('COMPANY_CUID_PREFIXES', 'DEFAULT', 'Evdafen'),
    ('COMPANY_CUID_PREFIXES', 'ZZ', 'Evdafen Contractors');
INSERT INTO TKTSERV.OCPERMS_APPLICATIONS (ID, APPLICATION_NAME, DESCRIPTION, MOD_BY, MOD_DT) VALUES
    (2, 'TicketingConsole', 'Tickets', 'test', SYSDATE),
    (3, 'OnCallConsole', 'On-call schedules', 'test', SYSDATE);
INSERT INTO TKTSERV.OCPERMS_PERMISSION_DEFS (ID, APPLICATION_ID, PERMISSION, DESCRIPTION, ALLOWED, MOD_BY, MOD_DT) VALUES
    (2, 2, 'Access', 'Use the application', 1, 'test', SYSDATE),
    (3, 2, 'CreateTicket', 'Create tickets', 0, 'test', SYSDATE),
    (4, 2, 'CloseTicket', 'Close tickets', 1, 'test', SYSDATE),
    (5, 3, 'Access', 'Use the application', 0, 'test', SYSDATE),
    (6, 3, 'EditSchedule', 'Edit schedules', 0, 'test', SYSDATE);
INSERT INTO TKTSERV.OCPERMS_PERMISSION_LINKS (ID, APPLICATION_ID, PERMISSION_DEF_ID, LINK_TYPE, LINK_ID, ALLOWED, MOD_BY, MOD_DT) VALUES
    (2, 2, 3, 2, 3, 1, 'test', SYSDATE),
    (3, 3, 5, 2, 3, 1, 'test', SYSDATE),
    (4, 3, 5, 2, 4, 1, 'test', SYSDATE),
    (5, 3, 6, 2, 4, 1, 'test', SYSDATE);
INSERT INTO TKTSERV.OCPERMS_USERS (ID, FIRST_NAME, LAST_NAME, USER_NAME, MOD_BY, MOD_DT) VALUES
    (2, 'Sample', 'One', 'zz00001', 'test', SYSDATE);

-- Clarify users (testuser2 disabled), their employees, group queues NOC Tier 1/2, personal
-- queues, wipbins, and the transaction log row that is there before the server starts
INSERT INTO TABLE_USER (OBJID, LOGIN_NAME, STATUS) VALUES (101, 'testuser1', 1), (102, 'testuser2', 0), (103, 'testuser3', 1);
INSERT INTO TABLE_EMPLOYEE (OBJID, EMPLOYEE2USER, X_NT_LOGIN_ID, WORK_GROUP, E_MAIL, EMPLOYEE_NO) VALUES
    (201, 101, 'SampLe.UseR', 'NOC', 'sample.user@corp.example', '99000001'),
    (202, 102, 'demo.PerSon', 'NOC', 'demo.person@corp.example', '99000002'),
    (203, 103, 'xx00000', 'Field', 'xx00000@corp.example', '99000003');
INSERT INTO TABLE_QUEUE (OBJID, TITLE, S_TITLE, DESCRIPTION, X_PARTNER_IND) VALUES
    (301, 'NOC Tier 1', 'NOC TIER 1', 'First line', 'NOC'),
    (302, 'NOC Tier 2', 'NOC TIER 2', 'Second line', 'NOC'),
    (303, 'testuser1 Personal', 'TESTUSER1 PERSONAL', 'Own queue', NULL),
    (304, 'Partner Shared', 'PARTNER SHARED', 'Shared with partners', 'A|B');
INSERT INTO MTM_QUEUE4_USER23 (QUEUE2USER, USER_ASSIGNED2QUEUE) VALUES (301, 101), (301, 103), (303, 101), (304, 101), (302, 102);
INSERT INTO MTM_QUEUE5_USER24 (QUEUE_SUPVR2USER, SUPVR_ASSIGNED2QUEUE) VALUES (302, 101);
INSERT INTO TABLE_WIPBIN (OBJID, TITLE, WIPBIN_OWNER2USER) VALUES (401, 'Default', 101), (402, 'Escalations', 101);
INSERT INTO TKTSERV.TICKETING_SERVICES_LOG (LOG_EID, TRANSACTION_TIME, EVENT, CLASSNAME, HOST_NAME, RESPONSE_CODE, DATE_TIME, REQUEST_OBJECT, ROW_COUNT)
    VALUES (1, 250, 'CreateTicket', 'TicketService', 'tktsvc1.corp.example', '0', SYSDATE, '<request/>', 1);

-- Mailboxes: one without a Processed folder, one with a wrong password
INSERT INTO TABLE_X_WFM_NEW_CFG (GROUPING, FIELD_NAME, VALUE) VALUES
    ('TS.EMAIL_TICKETING', 'IMAP_Mailbox-LOCAL', 'Legacy|legacy|legacy1'),
    ('TS.EMAIL_TICKETING', 'IMAP_Mailbox-LOCAL', 'Locked|escalations|wrong-password');
