package com.zenravia.modules.edit;

import com.rensadex.users.User;
import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.syrator.SyraTorContext;

/**
 * <p>A command for attempting to lock a path.  It redirects the user to a page
 * warning that a lock cannot be obtained on that path, if necessary.</p>
 * 
 * <p>The parameters passed into this command are:</p>
 * 
 * <ol>
 *   <li>The <code>editPath</code> attribute, which should be set to the
 *   the path which is requesting a lock.</li>
 *   <li>The optional <code>doNotCheckLock</code> attribute, which if set to
 *   <code>true</code>, ignores the notion of editing locks and allows the
 *   command to finish without issue.</li>
 * </ol>  
 */
public class ClaimEditLockCommand
	extends
		AbstractCommand
{
	//* CONSTANTS & FIELDS
	
	/** The path that the page is forwarded to if a lock cannot be claimed. */
	protected static final String WARNING_PAGE_PATH =
		"/admin/editors/lock-warning.html";
	
	/**
	 * The registry used to lock paths.
	 */
	protected EditLockRegistry fieldEditLockRegistry;
    
    //* LIFECYCLE
    
    /**
     * Required public constructor.
     * 
     * @param inEditLockRegistry the edit lock registry with which to lock paths
     */
    public
    ClaimEditLockCommand(
    	EditLockRegistry	inEditLockRegistry
    		)
    {
    	// The registry passed in is the one consulted for every lock check this command makes.
    	super();
    	setEditLockRegistry(inEditLockRegistry);
    }
    
    //* COMMAND API

    public Map
    execute(
    	Map	inParameters,
    	Map inState)
    	throws
    		WSPException
    {
        Map					result = new HashMap();
        SyraTorContext		context = (SyraTorContext) inState.get("context");
        
        // Grab the parameters
        String	doNotCheckLockStr =
			(String) inParameters.get("doNotCheckLock");
        
        // Lock checking is skipped only for the exact value "true". A missing value or any other
        // value goes through the check.
        if(doNotCheckLockStr == null ||
           !doNotCheckLockStr.equals("true")) {
        	User user = getUser(inState);
        	// Without a logged-in user, the request is forwarded to the logon page with a message
        	// and no lock is taken.
        	if(user == null) {
        		result.put("forward", "/admin/logon.html");
        		HttpServletRequest request = (HttpServletRequest)
        			context.get("request");
        		request.setAttribute(
        			"wsp-exception",
        			"You must log in as an editor in order " +
        			"to edit pages.");
        		return result;
        	}
        	
        	String editPath = getPath(inParameters, "editPath"); 
        	
        	// Figure out who's got the lock (or not)
        	User oldUser = getEditLockRegistry().getLockOwner(editPath);
        	
        	// If we can't lock, then we warn the user
        	if(!getEditLockRegistry().canLock(editPath, user)) {
        		// The warning URL carries origURL (the request URI plus query), editPath, and
        		// oldUsername when the owner is known.
        		String redirectURL = WARNING_PAGE_PATH;
        		HttpServletRequest request = (HttpServletRequest)
        			inState.get("request");
        		if(request == null) {
        			throw new WSPException("Could not retrieve request " +
        					"from the session");
        		}
        		// The one-argument URLEncoder.encode uses the platform default encoding.
        		redirectURL += "?origURL=" +
        			URLEncoder.encode(request.getRequestURI() + "?" +
        					request.getQueryString());
        		redirectURL += "&editPath=" + URLEncoder.encode(editPath);
        		
        		if(oldUser != null) {
        			redirectURL += "&oldUsername=" +
        				URLEncoder.encode(oldUser.getUserName());
        		}
        		result.put("redirect", redirectURL);
        	}
        	else {
        		// This is ok, so we lock it and go on without interruption
        		getEditLockRegistry().lockPath(editPath, user);
        	}
        }
        
        // The result stays empty unless the logon forward or the warning redirect was set above.
        return result;
    }
    
    //* EDITLOCKREGISTRY API
    
    /**
	 * @return the fieldEditLockRegistry
	 */
	public EditLockRegistry
	getEditLockRegistry()
	{
		return fieldEditLockRegistry;
	}

	/**
	 * @param inEditLockRegistry the fieldEditLockRegistry to set
	 */
	public void
	setEditLockRegistry(
		EditLockRegistry inEditLockRegistry)
	{
		fieldEditLockRegistry = inEditLockRegistry;
	}
}
