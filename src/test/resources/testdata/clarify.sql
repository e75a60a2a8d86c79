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
