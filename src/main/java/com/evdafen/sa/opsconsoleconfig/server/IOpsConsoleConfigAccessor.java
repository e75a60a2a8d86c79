package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;

import java.util.List;

/**
 * The interface for all the interaction that the service housed on the Ops Console configuration server would do with the
 * underlying database.
 * 
 */
public interface IOpsConsoleConfigAccessor {
    /**
     * Removes the transactionTime object passed into the function from the database. Upon successful deleting of data from the
     * database the function will return a true otherwise return false.
     * 
     * @param transactionTime The transactionTime object to be deleted.
     * @return The status on the deletion of the record could be a true of a false value. A object returned with the value of
     *         true indicates a successful deletion of the record and a false value means it was not deleted.
     * @throws Exception If the operation fails.
     */
    public Boolean deleteTransactionTime(TransactionTimeDO transactionTime) throws Exception;

    /**
     * Removes the functionUsage object passed into the function from the database. Upon successful deleting of data from the
     * database the function will return a true otherwise return false.
     * 
     * @param functionUsage The functionUsage object to be deleted.
     * @return The status on the deletion of the record could be a true of a false value. A object returned with the value of
     *         true indicates a successful deletion of the record and a false value means it was not deleted.
     * @throws Exception If the operation fails.
     */
    public Boolean deleteFunctionUsage(FunctionUsageDO functionUsage) throws Exception;

    /**
     * Removes the opsConsoleConfig object passed into the function from the database. Upon successful deleting of data from
     * the database the function will return a true otherwise return false.
     * 
     * @param opsConsoleConfig The opsConsoleConfig to be deleted.
     * @return The status on the deletion of the record could be a true of a false value. A object returned with the value of
     *         true indicates a successful deletion of the record and a false value means it was not deleted.
     * @throws Exception If the operation fails.
     */
    public Boolean deleteOpsConsoleConfig(OpsConsoleConfigDO opsConsoleConfig) throws Exception;

    /**
     * Get all the different names of the application for whom usage data has been logged into the database.
     * 
     * @return All the different names of the applications.
     * @throws Exception If the operation fails.
     */
    public List<String> getApplications() throws Exception;

    /**
     * Get all the different environments present in the database table for the Ops Console configuration.
     * 
     * @return All the names of the different environment or stacks that exist in the database table.
     * @throws Exception If the operation fails.
     */
    public List<String> getEnvironments() throws Exception;

    /**
     * Gets all the Keys from the database table.
     * 
     * @return All the keys present in the database table for Ops Console configuration.
     * @throws Exception If the operation fails.
     */
    public List<String> getKeys() throws Exception;

    /**
     * Fetches the function usage data logged in the database that matches the given arguments.
     * 
     * @param functionUsageArgs The arguments used to fetch the usage data.
     * @return The function usage records matching the arguments.
     * @throws Exception If the operation fails.
     */
    public List<FunctionUsageDO> getFunctionUsage(FunctionUsageDO functionUsageArgs) throws Exception;

    /**
     * Get the configuration values for the Ops Console configuration from the database that match the values filled in the
     * given {@link com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO}.
     * 
     * @param firstElement The object containing all the values to fetch the records with.
     * @return The configuration objects fetched from the databases with all the different values in the configuration table.
     * @throws Exception If the operation fails.
     */
    public List<OpsConsoleConfigDO> getOpsConsoleConfig(OpsConsoleConfigDO firstElement) throws Exception;

    /**
     * Inserts the transactionTime object passed into the function into the database. Upon successful inserting of data into
     * the database the function will return a true otherwise return false.
     * 
     * @param transactionTime The transactionTime object to be logged.
     * @return The status on the logging of the record could be a true of a false value. A object returned with the value of
     *         true indicates a successful logging of the record and a false value means it was not logged.
     * @throws Exception If the operation fails.
     */
    public Boolean logTransactionTime(TransactionTimeDO transactionTime) throws Exception;

    /**
     * Inserts the functionUsage object passed into the function into the database. Upon successful inserting of data into the
     * database the function will return a true otherwise return false.
     * 
     * @param functionUsage The functionUsage object to be logged.
     * @return The status on the logging of the record could be a true of a false value. A object returned with the value of
     *         true indicates a successful logging of the record and a false value means it was not logged.
     * @throws Exception If the operation fails.
     */
    public Boolean logFunctionUsage(FunctionUsageDO functionUsage) throws Exception;

    /**
     * Inserts or updates an OpsConsoleConfigDO object in the database. New database entries are inserted while
     * OpsConsoleConfigDO objects which already exist in the database are updated.
     * 
     * @param objectToInsertOrUpdate The OpsConsoleConfigDO to be inserted or updated to the database.
     * @return The status on whether the object was successfully inserted or not.
     * @throws Exception If the operation fails.
     */
    public Boolean putValueIntoOpsConsoleConfig(OpsConsoleConfigDO objectToInsertOrUpdate) throws Exception;

    /**
     * Refreshes the configuration of all the objects associated with the OpsConsoleAccessor Object. Since every accessor class
     * is dependent upon the configuration object, it is important to refresh the current loaded configuration for all the
     * operations associated with the accessors.
     * 
     * @return The status on whether the refresh was a success or a failure.
     * @throws Exception If the operation fails.
     */
    public Boolean refreshConfiguration() throws Exception;

    /**
     * Checks whether the accessor responds.
     * 
     * @return The status of the check.
     * @throws Exception If the operation fails.
     */
    public Boolean ping() throws Exception;
}
