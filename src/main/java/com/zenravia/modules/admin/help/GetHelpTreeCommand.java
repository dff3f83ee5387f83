package com.zenravia.modules.admin.help;

import com.zenravia.WSPException;
import com.zenravia.modules.admin.filemanager.FileManagerCommand;
import com.zenravia.modules.admin.filemanager.PageTreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts into the context, as "helpTree", a tree of the help pages below the site path "path"
 * (/admin/help by default). The tree is kept in the session.
 */
public class GetHelpTreeCommand extends FileManagerCommand {

    public static final String HELP_TREE = "helpTree";
    public static final String DEFAULT_HELP_PATH = "/admin/help";

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = (getParameter(inParameters, "path") == null) ? DEFAULT_HELP_PATH : getPath(inParameters);
        PageTreeNode tree = (PageTreeNode) inState.get(HELP_TREE);
        if (tree == null || !tree.getFile().equals(new File(getSiteContext().getRealPageRoot(), path))) {
            tree = new PageTreeNode(new File(getSiteContext().getRealPageRoot(), path), path);
            tree.setExpanded(true);
            inState.put(HELP_TREE, tree);
        }
        Map result = new HashMap();
        result.put(HELP_TREE, tree);
        return result;
    }
}
