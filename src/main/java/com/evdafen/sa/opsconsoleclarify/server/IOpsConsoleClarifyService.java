/*
 * Declares the operations of the ops console service for user lookups by login, NT login or
 * employee number, and for listing groups, group members, queues and wipbins. It also covers
 * one-minute summaries, a single transaction log request object, and starting, stopping or
 * restarting the transaction log service.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;
import com.evdafen.sa.opsconsoleclarify.dataobjects.TransactionLogItem;
import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import java.util.List;

/**
 * Extends the shared console service contract, and each operation declared here may throw
 * Exception.
 */
public interface IOpsConsoleClarifyService extends IOpsConsoleService {

    /**
     * Like any interface field it is implicitly public, static and final, and it holds a fully
     * qualified class name in this package.
     */
    String CAJO_SERVICE_NAME = "com.evdafen.sa.opsconsoleclarify.server.OpsConsoleClarifyService";



    public abstract List<ClarifyUser> buildClarifyUsersForClarifyLogin( String clarifyLogin) throws Exception;

    public abstract List<ClarifyUser> buildClarifyUsersForNtLogin(String ntLogin) throws Exception;

    public abstract List<ClarifyUser> buildClarifyUsersForEmployeeNbr( String employeeNbr) throws Exception;

    public abstract List<ClarifyUser> getClarifyUsersForClarifyLogin( String clarifyLogin) throws Exception;

    public abstract List<ClarifyQueue> getGroupsForClarifyUser( ClarifyUser user) throws Exception;

    public abstract List<ClarifyUser> getMembersOfGroupsForClarifyLogin( String clarifyLogin) throws Exception;

    public abstract List<ClarifyQueue> getQueuesForClarifyUser( ClarifyUser user) throws Exception;

    public abstract List<String> getWipbinsForClarifyUser( ClarifyUser user) throws Exception;

    public abstract OneMinuteSummary getLastMinuteSummary() throws Exception;

    public abstract List<OneMinuteSummary> getOneMinutesSummariesDump() throws Exception;

    /**
     * Takes a boxed Long and returns one item, whereas the DatabaseAccessor method of the same
     * name returns a list.
     */
    public abstract TransactionLogItem getTransactionLogRequestObject(Long eid) throws Exception;

    public abstract void restartTransactionLogService() throws Exception;

    public abstract void startTransactionLogService() throws Exception;

    public abstract void stopTransactionLogService() throws Exception;

}
