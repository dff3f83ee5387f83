package com.zenravia.modules.edit;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;
import com.zenravia.util.PostMail;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SyraTorContext;
import org.syrator.util.URLUtilities;

/**
 * WriteContentCommand writes a document to the specified path, using
 *  the repository specified at site-level (see AbstractCommand).
 *
 * When a from address is set and a user is present, it sends
 *  notification when modifications are made.
 *
 * Props
 *  - path: path of the document to be saved
 *  - content: text version of the new content
 */
public class WriteContentCommand extends AbstractCommand {

    private static Log log = LogFactory.getLog(WriteContentCommand.class);

    /**
     * fromAddress is the address of the sender in notification.
     *  Default is none.
     */
    protected String fieldFromAddress = null;

    /**
     * groupEmailProperty is the property set for the notification of
     *  users. If there is no group in the user which contains this
     *  property and the property is set to true, no notification
     *  is made. Default is 'wsp.edit.notify'
     */
    protected String fieldGroupEmailProperty = "wsp.edit.notify";

    /**
     * SMTPServer is the e-mail server hosting SMTP service. Default
     *  is localhost.
     */
    protected String fieldSMTPServer = "localhost";

    public Map execute(Map inParameters, Map inState) throws WSPException {
        // Get parameters
        String path = getPath(inParameters);
        // Content is required, and a missing value fails before anything is written.
        String content = getRequiredParameter(inParameters,"content");

        // Get settings from state
        SyraTorContext context = (SyraTorContext) inState.get("context");
        // The state must carry the SyraTorContext under "context". The URL helper is only used
        // when a notification is built.
        URLUtilities urlUtils = (URLUtilities) context.get("url_util");
        User user = getUser(inState);

        log.debug("Writing content to path "+path);
        try {
            // The content is written before any notification, so a mail failure never undoes the
            // write.
            getRepository(path).put(context, path, content);
            // If we have a user and a fromAddress
            if (user != null && getFromAddress() != null) {
                Set emailAddresses = findNotificationEmailAddresses(user);
                // The editing user is included whenever they belong to a flagged group and have an
                // address.
                if (!emailAddresses.isEmpty()) {
                    PostMail mailer = new PostMail();
                    String editedURL = urlUtils.buildStandard(path);

                    // Build the message body.
                    String message =
                        "<html>\n" +
                        "<head><title>WSP Edit Notification</title></head>\n" +
                        "<body>\n" +
                        "  <h3>WSP Edit Notification</h3>\n" +
                        "  <p>User "+user.getUserName()+" has edited the page at <a href=\""+editedURL+"\">"+editedURL+"</a>.</p>\n" +
                        "</body>\n"+
                        "</html>";

                    // Send email to all the addresses.
                    Iterator iter = emailAddresses.iterator();
                    // One message is sent per address. A failure for one address is logged and the
                    // loop moves on to the rest.
                    while (iter.hasNext()) {
                        String emailAddress = (String) iter.next();
                        try {
                            mailer.postMail(emailAddress,
                                "User "+user.getUserName()+" has edited "+path,
                                message, getFromAddress(), getSMTPServer());
                        } catch (Exception ex) {
                            log.error("Could not send edit notification to "+emailAddress+": "+ex.getMessage());
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Failures in writing, URL building or group lookup are wrapped here.
            // Per-address mail errors are caught above and never reach this point.
            throw new WSPException(ex);
        }
        finally {
            // We should have held the lock and edited.
            // Release the lock, whether or not the write and its notice succeeded.
            if (user != null) {
                try {
                    getSiteContext().getActionManager().execute("releaseEditLock", path, context);
                } catch (Exception ex) {
                    throw new WSPException(ex);
                }
            }
        }
        return null;
    }

    /**
     *  findNotificationEmailAddresses looks through the users
     * groups for those that allow e-mail notifications.
     *
     * @param inUser  User instance to scan
     * @return each e-mail address in a Set
     */
    protected Set findNotificationEmailAddresses(User inUser) {
        // The HashSet merges an address shared by several flagged groups, so that address gets a
        // single mail.
        Set emailAddresses = new HashSet();
        Iterator groupIter = inUser.getGroups().iterator();
        while (groupIter.hasNext()) {
            Group group = (Group) groupIter.next();
            String notify = (String) group.get(getGroupEmailProperty());
            // Only the exact value "true" enables a group; a missing property leaves the group
            // out.
            if (notify != null && notify.equals("true")) {

                // Include each e-mail address in the group.
                Iterator userIter = group.getUsers().iterator();
                while (userIter.hasNext()) {
                    User user = (User) userIter.next();
                    String email = user.getEmail();
                    // Members with a null or empty address are skipped.
                    if (email != null && email.length() > 0) {
                        emailAddresses.add(email);
                    }
                }
            }
        }
        return emailAddresses;
    }

    public String getFromAddress() {
        return fieldFromAddress;
    }

    public String getGroupEmailProperty() {
        return fieldGroupEmailProperty;
    }

    public void setFromAddress(String fromAddress) {
        fieldFromAddress = fromAddress;
    }

    public void setGroupEmailProperty(String groupEmailProperty) {
        fieldGroupEmailProperty = groupEmailProperty;
    }

    public String getSMTPServer() {
        return fieldSMTPServer;
    }

    public void setSMTPServer(String smtpServer) {
        fieldSMTPServer = smtpServer;
    }

}
