/*
 * Builds plain, HTML and HTML-with-image mail and sends it through one shared JavaMail Session
 * pointed at a fixed SMTP host. Each public send method assembles a Message through
 * makeBaseMailMessage, which turns address strings into headers and falls back to the instance's
 * default sender. The Message then goes to sendMessage, which retries once on a rebuilt session
 * when the failure came from an unreachable host or refused connection, first copying the message
 * onto that session. Checked failures reach callers wrapped in RuntimeException by
 * processException.
 */
package com.evdafen.sa.utils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailNotifier
{
    /**
     * Declared before the static block so it is already set when makeNewMailSession synchronizes
     * on it during class load; declared below the block, that lock would still be null.
     */
    private static Object lockObject = new Object();
    protected static final String SMTP_SERVER = "scanmail.corp.example";
	protected static final String HTML_IMAGE_FILENAME = "level3_header.bmp";
    /**
     * Shared by all instances and replaced as a whole by makeNewMailSession after a connection
     * failure; both reads and writes go through lockObject.
     */
    protected static Session mailSession;
    private static final Properties sessionProperties;
    
    private String emailFrom;

    static
    {
        // Kept in a field so a session rebuilt after a failure uses the same mail host setting.
        sessionProperties = new Properties();
        sessionProperties.put("mail.host", SMTP_SERVER);
        makeNewMailSession();
    }
    
    public EmailNotifier()
    {
        super();
        // The default sender combines a fixed prefix, the configured environment name and a fixed
        // domain, so each environment sends from its own address.
        emailFrom = "OpsConsoleServices." + Configurator.getInstance().getEnvironment() + "@corp.example";
    }

    /**
     * Default From: Address is used
     */
    public void sendEmail(String subject, String addrTo, String body)
    {
        sendEmail(subject, addrTo, null, null, body, null);
    }

    /**
     * Default From: Address is used
     */
    public void sendEmail(String subject, String addrTo, String addrCC, String addrBCC, String body)
    {
        sendEmail(subject, addrTo, addrCC, addrBCC, body, null);
    }

    /**
     * If addrFrom is null or empty string, then default From: Address is used
     */
    public void sendEmail(String subject, String addrTo, String addrCC, String addrBCC, String body, String addrFrom)
    {
        try
        {
            // makeMailAddresses can throw IllegalArgumentException for an unparsable address;
            // processException rethrows it unchanged, while a checked MessagingException is
            // wrapped.
            Message message = makeMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom, body);
            sendMessage(message);
        }
        catch (Exception e)
        {
            processException(e);
        }
    }

    /**
     * addrFrom is required
     */
    public void sendEmail(String subject, Address[] addrTo, Address[] addrCC, Address[] addrBCC, Address[] addrFrom, String body)
    {
        try
        {
            // There is no fallback to emailFrom here: a null addrFrom leaves the From header
            // unset, and only addrFrom[0] is used.
            Message message = makeMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom, body);
            sendMessage(message);
        }
        catch (Exception e)
        {
            processException(e);
        }
    }

    /**
     * addrFrom is required
     */
    public void sendEmail(String subject, Address[] addrTo, Address[] addrCC, Address[] addrBCC, Address[] addrFrom, Multipart multipart)
    {
        try
        {
            // The caller's multipart becomes the whole content as given, with no text part added.
            Message message = makeMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom, multipart);
            sendMessage(message);
        }
        catch (Exception e)
        {
            processException(e);
        }
    }

    /**
     * Default From: Address is used
     */
    public void sendHtmlEmail(String subject, String addrTo, String addrCC, String addrBCC, String body)
    {
        sendHtmlEmail(subject, addrTo, addrCC, addrBCC, body, null);
    }

    /**
     * If addrFrom is null or empty string, then default From: Address is used
     */
    public void sendHtmlEmail(String subject, String addrTo, String addrCC, String addrBCC, String body, String addrFrom)
    {
        try
        {
            Message message = makeHtmlMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom, body);
            sendMessage(message);
        }
        catch (Exception e)
        {
            processException(e);
        }
    }


	/**
	 * Default From: Address is used
	 */
	public void sendHtmlEmailWithImage(String subject, String addrTo, String addrCC, String addrBCC, String body)
	{
		try
		{
			// Passes null as the sender, so makeBaseMailMessage falls back to emailFrom.
			Message message = makeHtmlMailWithImageMessage(subject, addrTo, addrCC, addrBCC, null, body);
			sendMessage(message);
		}
		catch (Exception e)
		{
			processException(e);
		}
	}

    protected Message createNewMailMessage()
    {
        // Each message is bound to the session that is current when it is created; cloneMessage
        // relies on this to move a message onto a rebuilt session.
        MimeMessage mm = new MimeMessage(getMailSession());
        return mm;
    }
    
    protected Session getMailSession()
    {
        // Synchronized so a thread sees the session last assigned by makeNewMailSession on another
        // thread, not a stale reference.
        synchronized (lockObject)
        {
            return mailSession;
        }   
    }

    private static void makeNewMailSession()
    {
        synchronized (lockObject)
        {
            // Session.getInstance, unlike getDefaultInstance, creates a new session on each call,
            // which lets a retry leave the failed one behind.
            mailSession = Session.getInstance(sessionProperties,null);  
        }        
    }

    protected Message makeBaseMailMessage(String subject, String addrTo, String addrCC, String addrBCC, String addrFrom) throws MessagingException
    {
        Address[] toAddr = makeMailAddresses(addrTo);
        Address[] ccAddr = makeMailAddresses(addrCC);
        Address[] bccAddr = makeMailAddresses(addrBCC);
        // The sender string goes through the same parser as the recipients; when
        // StringHelper.hasText rejects addrFrom, the instance default is used instead.
        Address[] fromAddr = makeMailAddresses(StringHelper.hasText(addrFrom) ? addrFrom : emailFrom);

        Message message = makeBaseMailMessage(subject, toAddr, ccAddr, bccAddr, fromAddr);
        return message;
    }

    protected Message makeBaseMailMessage(String subject, Address[] addrTo, Address[] addrCC, Address[] addrBCC, Address[] addrFrom) throws MessagingException
    {
        Message message = createNewMailMessage();

        message.setSubject(subject);

        if (addrFrom != null)
        {
            // Only the first parsed sender is used; if the sender string lists two comma-separated
            // addresses, From is set to the first.
            message.setFrom(addrFrom[0]);
        }

        // A null array, which makeMailAddresses returns when there is no text, leaves that header
        // out.
        if (addrTo != null)
        {
            message.addRecipients(RecipientType.TO, addrTo);
        }

        if (addrCC != null)
        {
            message.addRecipients(RecipientType.CC, addrCC);
        }

        if (addrBCC != null)
        {
            message.addRecipients(RecipientType.BCC, addrBCC);
        }

        return message;
    }

    protected static Address[] makeMailAddresses(String addrs)
    {
        Address[] mailAddrs = null;

        if (StringHelper.hasText(addrs))
        {
            try
            {
                // Parses a comma-separated list, so two addresses separated by a comma give an
                // array of two.
                return InternetAddress.parse(addrs);
            }
            catch (AddressException e)
            {
                // The AddressException is replaced by an unchecked exception that carries the raw
                // string, without the parser's own detail attached.
                throw new IllegalArgumentException("Unable to parse following mail address string: (" + addrs + ")");
            }
        }

        return mailAddrs;
    }

    protected Message makeHtmlMailMessage(String subject, String addrTo, String addrCC, String addrBCC, String addrFrom, String body) throws MessagingException
    {
        Message message = makeBaseMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom);
        message.setText(body);
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(body, "text/html");
        MimeMultipart multipart = new MimeMultipart("related");
        multipart.addBodyPart(messageBodyPart);
        // setContent replaces the text set just before, so the message ends up as a related
        // multipart with one text/html part.
        message.setContent(multipart);
        return message;
    }

	protected Message makeHtmlMailWithImageMessage(String subject, String addrTo, String addrCC, String addrBCC, String addrFrom, String body) throws MessagingException {
		Message message = makeBaseMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom);
		message.setText(body);
		MimeMultipart multipart = new MimeMultipart("related");

		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setContent(body, "text/html");
		multipart.addBodyPart(messageBodyPart);

		// getResource with a bare name looks in this class's package, so the image must sit beside
		// the class on the classpath; if it is missing, the mail is sent without it.
		URL url = this.getClass().getResource(HTML_IMAGE_FILENAME);
		if (url != null)
		{
			BodyPart messageBodyPartForImage = new MimeBodyPart();

			try
			{
				URI uri = new URI(url.toString());
				// new File(URI) accepts only file: URIs, so a resource found inside a jar throws
				// here and the empty catch drops the image, leaving only the HTML part.
				File file = new File(uri);
				DataSource fds = new FileDataSource(file);


				messageBodyPartForImage.setDataHandler(new DataHandler(fds));
				// The HTML body can show the image by referring to this fixed Content-ID as a cid:
				// link.
				messageBodyPartForImage.setHeader("Content-ID", "<level3header>");
				messageBodyPartForImage.setFileName(HTML_IMAGE_FILENAME);
				multipart.addBodyPart(messageBodyPartForImage);
			}
			catch (Exception e)
			{
				// Just catch and do nothing
			}

		}

		message.setContent(multipart);
		return message;
	}

    protected Message makeMailMessage(String subject, String addrTo, String addrCC, String addrBCC, String addrFrom, String body) throws MessagingException
    {
        Message message = makeBaseMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom);
        message.setText(body);
        return message;
    }

    protected Message makeMailMessage(String subject, Address[] addrTo, Address[] addrCC, Address[] addrBCC, Address[] addrFrom, String body) throws MessagingException
    {
        Message message = makeBaseMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom);
        message.setText(body);
        return message;
    }

    protected Message makeMailMessage(String subject, Address[] addrTo, Address[] addrCC, Address[] addrBCC, Address[] addrFrom, Multipart multipart) throws MessagingException
    {
        Message message = makeBaseMailMessage(subject, addrTo, addrCC, addrBCC, addrFrom);
        message.setContent(multipart);
        return message;
    }

    public String getEmailFrom()
    {
        return emailFrom;
    }

    public void setEmailFrom(String fromAddress)
    {
        this.emailFrom = fromAddress;
    }


    protected Message cloneMessage(Message original) throws MessagingException, IOException
    {
        Message clone = createNewMailMessage();
        
        // Copies the content, sender, the three recipient lists and the subject; any other headers
        // on the original are not carried over.
        clone.setContent(original.getContent(), original.getContentType());
        clone.addFrom(original.getFrom());
        clone.setRecipients(RecipientType.TO, original.getRecipients(RecipientType.TO));
        clone.setRecipients(RecipientType.CC, original.getRecipients(RecipientType.CC));
        clone.setRecipients(RecipientType.BCC, original.getRecipients(RecipientType.BCC));
        clone.setSubject(original.getSubject());
        
        return clone;
    }
    
    
    private void sendMessage(Message message) throws MessagingException, IOException
    {
        try
        {
            Transport.send(message);         
        }
        catch (MessagingException e)
        {
            // On a connection failure, rebuild the mail session and retry once
            Throwable t = e;
            // Walks the cause chain up to 10 levels, starting with the first cause. The first
            // NoRouteToHostException or ConnectException found triggers the retry: a
            // MessagingException whose direct cause is a ConnectException matches on the first
            // step.
            for (int i=0;i<10;i++)
            {
                if (t.getCause() == null) break;
                t = t.getCause();
                if (t instanceof NoRouteToHostException || t instanceof ConnectException)
                {
                    // The session is rebuilt before cloning so the copy made by
                    // createNewMailMessage is bound to the new session. The retry happens once,
                    // and if it fails that exception propagates instead of the original.
                    makeNewMailSession();
                    message = cloneMessage(message);
                    Transport.send(message);
                    return;
                }
            }
           
            
            // Any other cause, or a chain deeper than 10 levels, rethrows the original exception.
            throw e;
        }
        
    }
    
    private void processException(Exception e)
    {
        // Both branches throw, so every public send method either returns after a successful send
        // or ends with an unchecked exception.
        if (e instanceof RuntimeException)
        {
            throw ((RuntimeException) e);
        }
        else
        {
            throw new RuntimeException(e);
        }
            
        
    }
    
}
