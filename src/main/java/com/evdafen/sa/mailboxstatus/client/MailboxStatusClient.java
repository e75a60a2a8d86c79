/*
 * Client-side access to the mailbox status service. A lazily created shared instance passes each
 * call to the service object that AbstractClient resolves from the service name and interface. It
 * logs entry and elapsed time around the call, and service results and exceptions reach the caller
 * unchanged.
 */
package com.evdafen.sa.mailboxstatus.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterStats;
import com.evdafen.sa.mailboxstatus.server.IMailboxStatusService;
import com.evdafen.sa.utils.ExecutionTimer;

import java.util.List;

import org.apache.log4j.Logger;

public class MailboxStatusClient extends AbstractClient
{
    private static final Logger LOGGER = Logger.getLogger(MailboxStatusClient.class);

    /**
     * Written once under the class lock and read without it; volatile makes the fully built
     * instance visible to threads that skip the synchronized block.
     */
    private static volatile MailboxStatusClient instance;

    public MailboxStatusClient()
    {
        super(IMailboxStatusService.CAJO_SERVICE_NAME, IMailboxStatusService.class);
    }

    /**
     * Double-checked creation: the unlocked null test keeps later calls cheap, and the second test
     * inside the lock stops two racing first callers from each building a client.
     */
    public static MailboxStatusClient getInstance()
    {
        if (instance==null)
        {
            synchronized(MailboxStatusClient.class)
            {
                if (instance == null)
                {
                    instance = new MailboxStatusClient();
                }
            }
        }
        return instance;
    }


    public MailboxClusterStats getLastClusterStats()
    throws Exception
    {
        LOGGER.debug("getLastClusterStats() Entry");
        ExecutionTimer timer = new ExecutionTimer();
        // The timer starts before the remote call, so the logged duration covers the whole round
        // trip.
        MailboxClusterStats result = this.getService().getLastClusterStats();
        LOGGER.debug("getLastClusterStats() return from service.  Duration = " + timer.durationAsString());
        return result;
    }

    public List<MailboxClusterStats> getClusterStatsDump()
    throws Exception
    {
        LOGGER.debug("getClusterStatsDump() Entry");
        ExecutionTimer timer = new ExecutionTimer();
        List<MailboxClusterStats> result = this.getService().getClusterStatsDump();
        LOGGER.debug("getLastClusterStats() return from service.  Duration = " + timer.durationAsString());
        return result;
    }

    /**
     * Narrows the untyped service from the base class to this interface; a service object of
     * another type fails here with a ClassCastException.
     */
    protected IMailboxStatusService getService()
        throws Exception
    {
        return (IMailboxStatusService)super.getService();
    }

	public List<String> testAllConnections()
                    throws Exception {
        LOGGER.debug("testAllConnections() Entry");
        ExecutionTimer timer = new ExecutionTimer();
        List<String> result = this.getService().testAllConnections();
        LOGGER.debug("testAllConnections() return from service.  Duration = " + timer.durationAsString());
        return result;
	}
}
