/*
 * Stand-in for the ticketing services' LDAPUtils (not available here): finds a user's department
 * title with a JNDI LDAP search. Each URL names a directory and its search base, e.g.
 * ldap://127.0.0.1:10389/ou=people,dc=example,dc=com; the user is the entry whose uid matches,
 * its department title the entry's ou. The first directory (Level 3) is asked first, then the
 * second (CTL). An unknown user, or a directory that does not answer, gives null.
 */
package level3.clarify.ticketingservices.utilities;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class LDAPUtils {
	private static final Logger LOGGER = Logger.getLogger(LDAPUtils.class);

	public static String findDepartmentForUser(String userName, String lvl3LdapUrl, String ctlLdapUrl) {
		String result = null;
		if (userName != null) {
			for (String url : new String[] {lvl3LdapUrl, ctlLdapUrl}) {
				if (url != null && result == null) {
					result = search(userName, url);
				}
			}
		}
		return result;
	}

	private static String search(String userName, String url) {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		DirContext context = null;
		try {
			context = new InitialDirContext(env);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(new String[] {"ou"});
			NamingEnumeration<SearchResult> results = context.search("", "(uid={0})", new Object[] {userName}, controls);
			if (results.hasMore()) {
				Attribute department = results.next().getAttributes().get("ou");
				return department == null ? null : (String) department.get();
			}
		} catch (Exception e) {
			LOGGER.warn("LDAPUtils.findDepartmentForUser() " + url + ": " + e.getMessage());
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (Exception e) {
					// nothing to release
				}
			}
		}
		return null;
	}
}
