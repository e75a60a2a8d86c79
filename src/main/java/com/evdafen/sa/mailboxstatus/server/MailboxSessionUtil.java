/*
 * Keeps one shared javax.mail Session for IMAP, built from a static property set that each
 * initialisation overwrites with the given server name. getNewSession always builds and stores a
 * fresh session. getSession builds one only when none exists yet, and otherwise returns the stored
 * one whatever server name is passed.
 */
package com.evdafen.sa.mailboxstatus.server;

import java.util.Properties;

import javax.mail.Session;

public class MailboxSessionUtil
{
	/**
	 * Shared by every call; a new server name overwrites mail.imap.host for all sessions built
	 * afterwards.
	 */
	private static final Properties mailSessionProperties = new Properties();
	private static final Object sessionLock = new Object();
	private static Session session = null;

	private synchronized static void initProperties(String imapServerName)
	{
		mailSessionProperties.put("mail.imap.host", imapServerName);
		mailSessionProperties.put("mail.store.protocol", "imap");
        mailSessionProperties.put("mail.transport.protocol", "imap");
        mailSessionProperties.put("objectMimeType", "text/plain; charset=UTF-8");
	}

        public static synchronized Session getNewSession(String imapServerName)
        {
            synchronized(sessionLock)
	    {
		initProperties(imapServerName);
		session = Session.getInstance(mailSessionProperties, null);
	    }
            return session;
        }

	public static synchronized Session getSession(String imapServerName)
	{
		if (session == null)
		{
	        synchronized(sessionLock)
	        {
	        	if (session == null)
	        	{
	        		initProperties(imapServerName);
		            getNewSession(imapServerName);
	        	}
	        }
		}

		return session;
	}
}
