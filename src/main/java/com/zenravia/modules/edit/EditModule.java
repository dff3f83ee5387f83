/*
 * Sets up the page editing module. Init builds a page editor manager by reflection from the
 * page-editor-manager configuration, then creates a write-content command and applies any
 * notification settings to it. getDefinedActions later builds and caches a map from action names
 * to command actions. That map captures the manager and the write-content command as they stand at
 * its first call, so init has to run before it. Each of the three lock commands gets the one
 * registry returned by getEditLockRegistry.
 */
package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.action.CommandAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SyraTorModule;
import org.syrator.SiteContext;
import org.syrator.action.Action;

/**
 * This module contains the page editing APIs and page editors for
 * WSP.
 */
public class
EditModule
	implements
		SyraTorModule
{
    /**
     * Used when the page-editor-manager element has no classname attribute.
     */
    protected static final String
    	DEFAULT_PAGE_EDITOR_MANAGER =
    		"com.zenravia.modules.edit.PageEditorManager";
    
    /**
     * Built on the first call to getDefinedActions and returned unchanged after that.
     */
    protected Map fieldActions;
    /**
     * Stays null if the page-editor-manager configuration is absent or its class cannot be
     * created.
     */
    protected PageEditorManager fieldPageEditorManager;
    protected WriteContentCommand fieldWriteContentCommand;
    /**
     * Created lazily by getEditLockRegistry.
     */
    protected EditLockRegistry fieldEditLockRegistry;

    private static Log log =
        LogFactory.getLog(EditModule.class);
    
    public String
    getDescription()
    {
        return "Page Editor";
    }

    /**
     * Initializes this module.  The class used for the
     * <code>PageEditorManager</code> may be named by the
     * <code>classname</code> attribute; otherwise the default is used.
     */
    public void
    init(
    	SiteContext   site,
        Configuration configuration)
            throws Exception
    {
        Configuration pageEditorManagerConfig =
            configuration.getChild("page-editor-manager");
        // Without this element no manager is made; init only logs the problem and goes on.
        if(pageEditorManagerConfig != null) {
            String classname = pageEditorManagerConfig.getAttribute("classname");
            
            if(classname == null) {
            	// Use default
            	classname =
            		DEFAULT_PAGE_EDITOR_MANAGER;
            }
            
            try {
                log.debug(
                    "Creating page-editor-manager of type " + classname);
                // newInstance needs an accessible no-argument constructor. A class that is not a
                // PageEditorManager fails at the cast, which the ClassCastException handler below
                // catches.
                PageEditorManager manager = (PageEditorManager)
                    Class.forName(classname).newInstance();
                
                // The manager is stored before it gets its site and configuration, so the field
                // already holds it if loadConfiguration throws. Any exception not caught below
                // leaves init.
                setPageEditorManager(manager);
                manager.setSiteContext(site);
                manager.loadConfiguration(pageEditorManagerConfig);
            }
            catch(ClassNotFoundException e) {
                // Each of these handlers only logs, so init still finishes and the manager is left
                // unset.
                log.error(
                    "Could not find page-editor-manager class: " +
                    classname);
            }
            catch(InstantiationException e) {
                log.error(
                    "Could not instantiate page-editor-manager class: " +
                    classname + ".  Reason: " + e.getMessage());
            }
            catch(IllegalAccessException e) {
                log.error(
                    "Could not instantiate page-editor-manager class: " +
                    classname + ".  Reason: " + e.getMessage());
            }
            catch(ClassCastException e) {
                log.error(
                    "Specified page-editor-manager class " + classname +
                    " does not implement PageEditorManager");
            }
        }
        else {
            log.error(
                "page-editor-manager not found");
        }

        // Each call to init replaces the command with a new one. A notification child that is
        // missing leaves its setting unset on that command.
        setWriteContentCommand(new WriteContentCommand());

        Configuration notificationConfig =
            configuration.getChild("notification");
        if(notificationConfig != null) {
            String fromEmail =
                notificationConfig.getChildValue("from-email");
            if(fromEmail != null) {
                getWriteContentCommand()
                    .setFromAddress(fromEmail);
            }
            
            String groupEmailProperty =
                notificationConfig.getChildValue("group-email-property");
            if(groupEmailProperty != null) {
                getWriteContentCommand()
                    .setGroupEmailProperty(groupEmailProperty);
            }

            String smtpServer =
                notificationConfig.getChildValue("smtp-server");
            if(smtpServer != null) {
                getWriteContentCommand()
                    .setSMTPServer(smtpServer);
            }
        }
    }

	@Override
    public Map
	getDefinedActions()
    {
        // The actions are made only once. Changes made by a later init do not reach the map after
        // this point.
        if(fieldActions == null) {
            fieldActions = new HashMap();
            fieldActions.put(
                "setEditMode",
                new CommandAction(new SetEditModeCommand()));
            
            fieldActions.put(
                "writeContent",
                new CommandAction(getWriteContentCommand()));
            fieldActions.put(
                "writeConfig",
                new CommandAction(new WriteConfigCommand()));
            fieldActions.put(
                "writeFile",
                new CommandAction(new WriteFileCommand()));
            fieldActions.put(
                "getConfig",
                new CommandAction(new GetConfigCommand()));
            fieldActions.put(
                "writeStylesheet",
                new CommandAction(new WriteStylesheetCommand()));
            fieldActions.put(
                "getRevisions",
                new CommandAction(new GetRevisionsCommand()));
            fieldActions.put(
                "getRevisionContent",
                new CommandAction(new GetRevisionContentCommand()));
            fieldActions.put(
                "writeRevisionContent",
                new CommandAction(new WriteRevisionContentCommand()));
            // The field is read directly here, so a null manager at this moment is passed on as
            // null.
            fieldActions.put(
                "getPageEditor",
                new CommandAction(
                    new GetPageEditorCommand(fieldPageEditorManager)));
            fieldActions.put(
	            "checkSpelling",
	            new CommandAction(
		                          new CheckSpellingCommand()));

            // The claim, forcible claim and release commands share the registry instance that
            // getEditLockRegistry returns, so a lock set by one is seen by the others.
            fieldActions.put(
                "claimEditLock",
                new CommandAction(
                	new ClaimEditLockCommand(getEditLockRegistry())));
            
            fieldActions.put(
                "forciblyClaimEditLock",
                new CommandAction(
                	new ForciblyClaimEditLockCommand(getEditLockRegistry())));
            
            fieldActions.put(
                "releaseEditLock",
                new CommandAction(
                	new ReleaseEditLockCommand(getEditLockRegistry())));

            // Each action's description is its own map key. For example, the action stored under
            // claimEditLock gets the description claimEditLock.
            Iterator actions = fieldActions.keySet().iterator();
            while(actions.hasNext()) {
                String action = (String) actions.next();
                ((Action) fieldActions.get(action))
                    .setDescription(action);
            }
        }

        return fieldActions;
    }

    public void
    destroy()
    {
    }

    /**
     * Returns the page editor manager used by this module.
     */
    public PageEditorManager
    getPageEditorManager()
    {
        return fieldPageEditorManager;
    }

    /**
     * Sets the page editor manager used by this module.
     */
    protected void
    setPageEditorManager(
    	PageEditorManager inManager)
    {
        fieldPageEditorManager = inManager;
    }

    /**
	 * @return the fieldWriteContentCommand
	 */
	public WriteContentCommand
    getWriteContentCommand()
    {
		return fieldWriteContentCommand;
	}

	/**
	 * @param inWriteContentCommand the fieldWriteContentCommand to set
	 */
	public void
    setWriteContentCommand(
    	WriteContentCommand inWriteContentCommand)
    {
		fieldWriteContentCommand = inWriteContentCommand;
	}
    
	/*
	 * @return the fieldEditLockRegistry, created on first use
	 */
	public EditLockRegistry
    getEditLockRegistry()
    {
		// The registry is made on first use, and every later call returns the same instance.
		if(fieldEditLockRegistry == null) {
			fieldEditLockRegistry = new EditLockRegistry();
		}
		
		return fieldEditLockRegistry;
	}
}
