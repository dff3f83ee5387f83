/*
 * Plugs administration features into the host's module system. init reads an optional root FTP URL
 * from the configuration, and getDefinedActions builds a name-to-action map on its first call.
 * Most entries wrap a command object in CommandAction, while the privilege check and the file
 * upload are registered as actions themselves. Once the map is filled, each action's description
 * is set to its own key. The same map and the same action instances are then returned on every
 * later call.
 */
package com.zenravia.modules.admin;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.action.CommandAction;
import com.zenravia.modules.admin.filemanager.CopyPageCommand;
import com.zenravia.modules.admin.filemanager.DeletePageCommand;
import com.zenravia.modules.admin.filemanager.ExpandTreeNodeCommand;
import com.zenravia.modules.admin.filemanager.FileUploadAction;
import com.zenravia.modules.admin.filemanager.GetPageTreeCommand;
import com.zenravia.modules.admin.filemanager.MovePageCommand;
import com.zenravia.modules.admin.filemanager.ReloadTreeCommand;
import com.zenravia.modules.admin.help.GetHelpTreeCommand;
import com.zenravia.modules.admin.imagepicker.GetPickerTreeCommand;
import com.zenravia.modules.admin.users.AddGroupPermissionsCommand;
import com.zenravia.modules.admin.users.AddUsersToGroupCommand;
import com.zenravia.modules.admin.users.CreateGroupCommand;
import com.zenravia.modules.admin.users.CreateGroupPropertiesCommand;
import com.zenravia.modules.admin.users.CreateUserCommand;
import com.zenravia.modules.admin.users.CreateUserPropertiesCommand;
import com.zenravia.modules.admin.users.DeleteGroupPropertiesCommand;
import com.zenravia.modules.admin.users.DeleteGroupsCommand;
import com.zenravia.modules.admin.users.DeleteUserPropertiesCommand;
import com.zenravia.modules.admin.users.DeleteUsersCommand;
import com.zenravia.modules.admin.users.GetGroupListCommand;
import com.zenravia.modules.admin.users.GetGroupUserListCommand;
import com.zenravia.modules.admin.users.GetUserGroupListCommand;
import com.zenravia.modules.admin.users.GetUserListCommand;
import com.zenravia.modules.admin.users.RemoveGroupPermissionsCommand;
import com.zenravia.modules.admin.users.RemoveUsersFromGroupCommand;
import com.zenravia.modules.admin.users.SetUserPasswordCommand;
import com.zenravia.modules.admin.users.UpdateGroupPropertiesCommand;
import com.zenravia.modules.admin.users.UpdateUserPropertiesCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.syrator.SyraTorModule;
import org.syrator.SiteContext;
import org.syrator.action.Action;

/**
 * Administration function module for the control panel.
 */
public class AdminModule implements SyraTorModule {

    /**
     * Root FTP URL as stored by setRootFTPURL, so it has at most one fewer trailing slash than the
     * configured value. It stays null when init receives a null configuration.
     */
    protected String fieldRootFTPURL;
    /**
     * Maps action names to Action instances. It is null until the first getDefinedActions call,
     * and that call fills it.
     */
    protected Map fieldDefinedActions;

    public void init(SiteContext site, Configuration configuration) throws Exception {
        // A null configuration is tolerated and leaves the root FTP URL unset instead of failing.
        if (configuration != null) {
            // Goes through the setter so that the configured value gets its trailing slash
            // trimmed.
            setRootFTPURL(configuration.getChildValue("root-ftp-url"));
        }
    }

    public String getDescription() {
        return "Administration";
    }

    public Map getDefinedActions() {
        // Builds the map only when it is still null, so later calls return the same map and action
        // objects. Changes a caller makes to the returned map therefore affect every later caller.
        if (fieldDefinedActions == null) {
            fieldDefinedActions = new HashMap();
            // Unlike most entries, this one is an action in its own right rather than a command
            // wrapped in CommandAction.
            fieldDefinedActions.put("enforcePrivilege", new EnforcePrivilegeAction());
            
            fieldDefinedActions.put("expandTreeNode",   new CommandAction(new ExpandTreeNodeCommand()));
            fieldDefinedActions.put("getPageTree",      new CommandAction(new GetPageTreeCommand()));
            fieldDefinedActions.put("copyPage",         new CommandAction(new CopyPageCommand()));
            fieldDefinedActions.put("deletePage",       new CommandAction(new DeletePageCommand()));
            fieldDefinedActions.put("movePage",         new CommandAction(new MovePageCommand()));
            fieldDefinedActions.put("reloadTree",       new CommandAction(new ReloadTreeCommand()));
            // The upload is also a standalone action and is not wrapped in CommandAction.
            fieldDefinedActions.put("uploadFile",       new FileUploadAction());

            fieldDefinedActions.put("addGroupPermissions",      new CommandAction(new AddGroupPermissionsCommand()));
            fieldDefinedActions.put("addUsersToGroup",          new CommandAction(new AddUsersToGroupCommand()));
            fieldDefinedActions.put("createGroup",              new CommandAction(new CreateGroupCommand()));
            fieldDefinedActions.put("createGroupProperties",    new CommandAction(new CreateGroupPropertiesCommand()));
            fieldDefinedActions.put("createUser",               new CommandAction(new CreateUserCommand()));
            fieldDefinedActions.put("createUserProperties",     new CommandAction(new CreateUserPropertiesCommand()));
            fieldDefinedActions.put("deleteGroups",             new CommandAction(new DeleteGroupsCommand()));
            fieldDefinedActions.put("deleteGroupProperties",    new CommandAction(new DeleteGroupPropertiesCommand()));
            fieldDefinedActions.put("deleteUsers",              new CommandAction(new DeleteUsersCommand()));
            fieldDefinedActions.put("deleteUserProperties",     new CommandAction(new DeleteUserPropertiesCommand()));
            fieldDefinedActions.put("getGroupList",             new CommandAction(new GetGroupListCommand()));
            fieldDefinedActions.put("getGroupUserList",         new CommandAction(new GetGroupUserListCommand()));
            fieldDefinedActions.put("getUserList",              new CommandAction(new GetUserListCommand()));
            fieldDefinedActions.put("getUserGroupList",         new CommandAction(new GetUserGroupListCommand()));
            fieldDefinedActions.put("removeGroupPermissions",   new CommandAction(new RemoveGroupPermissionsCommand()));
            fieldDefinedActions.put("removeUsersFromGroup",     new CommandAction(new RemoveUsersFromGroupCommand()));
            fieldDefinedActions.put("setUserPassword",          new CommandAction(new SetUserPasswordCommand()));
            fieldDefinedActions.put("updateGroupProperties",    new CommandAction(new UpdateGroupPropertiesCommand()));
            fieldDefinedActions.put("updateUserProperties",     new CommandAction(new UpdateUserPropertiesCommand()));
            
            fieldDefinedActions.put("getHelpTree", new CommandAction(new GetHelpTreeCommand()));
            // Callers look this action up by the key "getPicker", whatever the command class is
            // called.
            fieldDefinedActions.put("getPicker", new CommandAction(new GetPickerTreeCommand()));
            
            // Runs after every put, so each entry gets a description equal to its key. For
            // example, the action stored under "copyPage" is described as "copyPage".
            Iterator iter = fieldDefinedActions.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                ((Action) fieldDefinedActions.get(name)).setDescription(name);
            }
        }

        return fieldDefinedActions;
    }

    /**
     * Releases nothing, because the module holds only the URL string and the action map.
     */
    public void destroy() {
    }

    public String getRootFTPURL() {
        // Returns the value without any trailing slash that setRootFTPURL trimmed, or null if it
        // was never set.
        return fieldRootFTPURL;
    }

    public void setRootFTPURL(String rootFTPURL) {
        // Only a single trailing slash is removed: "a/b/" becomes "a/b", "a/b//" becomes "a/b/",
        // and "/" becomes the empty string. Null, and any value without a trailing slash, is
        // stored unchanged.
        if (rootFTPURL != null && rootFTPURL.endsWith("/")) {
            fieldRootFTPURL = rootFTPURL.substring(0, rootFTPURL.length() - 1);
        } else {
            fieldRootFTPURL = rootFTPURL;
        }
    }
}
