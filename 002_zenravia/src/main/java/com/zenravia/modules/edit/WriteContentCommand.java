package com.zenravia.modules.edit;

import com.anthonyeden.lib.log.LogManager;
import com.anthonyeden.lib.log.Logger;
import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;
import com.zenravia.util.PostMail;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.syrator.SyraTorContext;
import org.syrator.util.URLUtilities;

/**
 *  This Command writes the "content" parameter to the path 
 *  specified by the "path" parameter.
 *  
 *  The user is also looked for, and if found then it is used to send an
 *  e-mail to any of the groups' members according to the
 *  <code>groupEmailProperty</code> attribute. 
 *
 */
public class WriteContentCommand extends AbstractCommand {

    //=========================================================================
    
    private static Logger log = LogManager.getLogger(WriteContentCommand.class.getName());

    //=========================================================================
    
    /** 
     *  config var: the address from which the notification email will appear
     *  to be coming from
     */
    protected String fieldFromAddress = null;

    /** 
     *  config var: the property of user groups that should be checked for a 
     *  value of "true" to flag the group for sending email notifications of 
     *  page saves
     */
    protected String fieldGroupEmailProperty = "wsp.edit.notify";

    /** 
     *  config var: the SMTP server to be used
     */
    protected String fieldSMTPServer = "localhost";
    
    //=========================================================================

    /**
     * @see com.zenravia.action.Command#execute(Map, Map)
     */
    public Map execute(Map inParameters, Map inState)
            throws WSPException {
        
        String path = getPath(inParameters);
        String content = getRequiredParameter(inParameters, "content");
        SyraTorContext context = (SyraTorContext)inState.get("context");
        URLUtilities urlUtils = (URLUtilities)context.get("url_util");
        User user = getUser(inState);

        log.debug("Writing content to path " + path);
        
        try {
            getRepository(path).put(path, content);
            
            // EMAIL NOTIFICATION
            // if a fromAddress has been properly set in the bean's properties, 
            // get set of the recipients of edit notification emails, and send
            if (user != null && getFromAddress() != null) {
                Set emailAddresses = findNotificationEmailAddresses(user);
                
                // recipients of the notification e-mail
                if (!emailAddresses.isEmpty()) {
                    
                    PostMail mailer = new PostMail();
                    
                    String editedURL = urlUtils.buildStandard(path);
                    
                    // message to send
                    String message = "<html>\n<head><title>WSP Edit Notification</title></head>"
                            + "\n<body>"
                            + "\n  <h3>WSP Edit Notification</h3>"
                            + "\n  <p>User " + user.getUserName()
                            + " has edited the page at <a href=\""
                            + editedURL + "\">"
                            + editedURL + "</a>.</p>\n"
                            + "</body>\n"
                            + "</html>";
                            
                    // send the email
                    String emailAddress;
                    Iterator iter = emailAddresses.iterator();
                    while (iter.hasNext()) {
                        emailAddress = (String)iter.next();
                        try {
                            mailer.postMail(emailAddress,
                                    "User " + user.getUserName() 
                                        + " has edited " + path,
                                    message, 
                                    getFromAddress(), getSMTPServer());

                        } catch (Exception ex) {
                            log.error("Could not send edit notification to " 
                                    + emailAddress
                                    + ": " + ex.getMessage());
                        }
                    }
                }
            
                // UNLOCK
                // try to unlock the page that's currently locked
                getSiteContext().getActionManager().execute(
                        "releaseEditLock",
                        path,
                        context);
            }
            
            return null;
            
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }
    
    
    /**
     * Returns the Set of email addresses the should be notified of the specified 
     * user's edit, according to the criteria specified by the groupEmailProperty 
     * configuration property.
     * 
     * @param inUser the user that has just made an edit
     * @return Set a Set of all the e-mail addresses we should send edit notifications to
     */
    protected Set findNotificationEmailAddresses(User inUser) {
        Set emailAddresses = new HashSet();
        
        // recipients of the notification e-mail
        Iterator groupIter = inUser.getGroups().iterator();
        Group group;
        Iterator userIter;
        User user;
        String email;
        String notify;
        
        // for all the groups...
        while (groupIter.hasNext()) {
            
            group = (Group)groupIter.next();
            
            // if the group's notify property says so...
            notify = (String)group.get(getGroupEmailProperty());
            if (notify != null && notify.equals("true")) {
                
                // find all of the users' email addresses in that group
                userIter = group.getUsers().iterator();
                while (userIter.hasNext()) {
                    
                    user = (User)userIter.next();
                    email = user.getEmail();
                    
                    // if their email address has been set, add to the recipient set
                    if (email != null && email.length() > 0) {
                        emailAddresses.add(email);
                    }
                }
            }
        }     
               
        return emailAddresses;
    }
    
    
    //========================================================================
    
    /** Return {@link #fieldFromAddress fieldFromAddress}. */
    public String getFromAddress() {
        return fieldFromAddress;
    }
    /** Return {@link #fieldGroupEmailProperty fieldGroupEmailProperty}. */
    public String getGroupEmailProperty() {
        return fieldGroupEmailProperty;
    }
    /** Set {@link #fieldFromAddress fieldFromAddress}. */
    public void setFromAddress(String inString) {
        fieldFromAddress = inString;
    }
    /** Set {@link #fieldGroupEmailProperty fieldGroupEmailProperty}. */
    public void setGroupEmailProperty(String inString) {
        fieldGroupEmailProperty = inString;
    }
    /** Return {@link #fieldSMTPServer fieldSMTPServer}. */
    public String getSMTPServer() {
        return fieldSMTPServer;
    }
    /** Set {@link #fieldSMTPServer fieldSMTPServer}. */
    public void setSMTPServer(String inString) {
        fieldSMTPServer = inString;
    }
    //========================================================================

}
