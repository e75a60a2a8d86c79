/*
 * Queries IMAP mailboxes through JavaMail and turns message counts, or the failures met while
 * reading them, into report strings. The folder helpers take a Store that is already connected.
 * Each opens its folder read-only and closes it in a finally block without expunging, so the
 * caller keeps ownership of the Store. getMessageCountReportsForMailboxes reuses one store and
 * reconnects it for each mailbox. getStore hands a connected store to callers who keep it.
 */
package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class MailboxUtil
{
	private static final Logger LOGGER = Logger.getLogger( MailboxUtil.class );
	
	public static Folder getFolder( Store store, String folderName ) throws MessagingException
	{
		Folder folder = store.getFolder( folderName );
		return folder;
	}
	
	/**
	 * The close in finally runs whether or not counting threw. Its own errors are swallowed, so
	 * they never replace the count or the original exception.
	 */
	public static int getMessageCountForFolder( Store store, String folderName ) throws MessagingException
	{
		Folder folder = null;
		int result = -1;
		try
		{
			folder = getFolder( store, folderName );
			folder.open( Folder.READ_ONLY );
			result = folder.getMessageCount();
		}
		finally
		{
			if( folder != null && folder.isOpen() )
			{
				try
				{
					folder.close( false );
				}
				catch( Exception ignore )
				{}
			}
		}
		return result;
	}
	
	/**
	 * Never throws. A failure appends the exception message in place of the count, giving "Inbox:
	 * 42" on success or "Inbox:  " followed by the error text.
	 */
	public static String getMessageCountReportForFolder( Store store, String folderName )
	{
		String message = folderName + ":  ";
		try
		{
			int count = getMessageCountForFolder( store, folderName );
			message += count;
		}
		catch( Exception e )
		{
			message += e.getMessage();
		}
		return message;
	}
	
	public static List<String> getMessageCountReportsForMailboxes( Collection<MailboxClusterConfiguration.Mailbox> mailboxes, String imapServerName )
	{
		LOGGER.debug( "testAllConnections() Entry" );
		List<String> result = new ArrayList<String>();
		Store store = null;
		try
		{
			// If no store can be obtained, the list holds only this one error line and no mailbox
			// is tried.
			store = MailboxSessionUtil.getSession( imapServerName ).getStore( "imap" );
		}
		catch( Exception e )
		{
			String message = "Unable to connect to Outlook:  " + e.getMessage();
			result.add( message );
			return result;
		}
		// Each mailbox yields a success line plus three tab-indented folder lines, or one line
		// with the connect error. A folder error stays inside its own line.
		for( MailboxClusterConfiguration.Mailbox mailbox : mailboxes )
		{
			String message = mailbox.name + ":  ";
			try
			{
				store.connect( imapServerName, mailbox.userid, mailbox.password );
				message += "Connection successful";
				result.add( message );
				message = "\t" + getMessageCountReportForFolder( store, IMailboxStatusService.nameInbox );
				result.add( message );
				message = "\t" + getMessageCountReportForFolder( store, IMailboxStatusService.nameFallout );
				result.add( message );
				message = "\t" + getMessageCountReportForFolder( store, IMailboxStatusService.nameProcessed );
				result.add( message );
			}
			catch( Exception e )
			{
				message += e.getMessage();
				result.add( message );
			}
			finally
			{
				// The store is closed after every mailbox so the next iteration can connect it
				// with other credentials.
				if( store != null )
				{
					try
					{
						store.close();
					}
					catch( Exception ignore )
					{}
				}
			}
		}
		LOGGER.debug( "testAllConnections() Exit" );
		return result;
	}
	
	/**
	 * Connects using the store from getSession. On any MessagingException it retries once with
	 * getNewSession, and a second failure propagates.
	 */
	public static Store getStore( String imapServerName, MailboxClusterConfiguration.Mailbox mailbox ) throws MessagingException
	{
		Store store = null;
		
		try
		{
			store = MailboxSessionUtil.getSession( imapServerName ).getStore( "imap" );
			store.connect( imapServerName, mailbox.userid, mailbox.password );
		}
		catch( MessagingException e )
		{
			try
			{
				store = MailboxSessionUtil.getNewSession( imapServerName ).getStore( "imap" );
				store.connect( imapServerName, mailbox.userid, mailbox.password );
			}
			catch( MessagingException e1 )
			{
				throw e1;
			}
		}
		
		return store;
	}
	
	public static Message[] getMessagesForFolder( String folderName, Store store ) throws MessagingException
	{
		Folder folder = null;
		Message[] result = null;		
		try
		{
			folder = store.getFolder( folderName );
			folder.open( Folder.READ_ONLY );
			int count = folder.getMessageCount();
			// Reads at most the first ten messages: 25 messages give numbers 1 to 10, and 4 give 1
			// to 4.
			count = Math.min( count, 10 );
			result = folder.getMessages( 1, count );
			for( Message message : result )
			{
				System.out.println( message.getSubject() );
			}
		}
		finally
		{
			if( folder != null && folder.isOpen() )
			{
				try
				{
					folder.close( false );
				}
				catch( Exception ignore )
				{}
			}
		}
		return result;
	}
	
	/**
	 * start and end are message numbers passed straight to Folder.getMessages, so their range
	 * rules and errors come from the folder.
	 */
	public static Message[] getMessagesForFolder( String folderName, Store store, int start, int end ) throws MessagingException
	{
		Folder folder = null;
		Message[] result = null;		
		try
		{
			folder = store.getFolder( folderName );
			folder.open( Folder.READ_ONLY );
			result = folder.getMessages( start, end );
			for( Message message : result )
			{
				System.out.println( message.getSubject() );
			}
		}
		finally
		{
			if( folder != null && folder.isOpen() )
			{
				try
				{
					folder.close( false );
				}
				catch( Exception ignore )
				{}
			}
		}
		return result;
	}
	
}
