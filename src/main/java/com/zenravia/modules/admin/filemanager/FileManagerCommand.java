package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;
import com.zenravia.webui.tree.DefaultWebTreeNode;

import java.io.File;
import java.util.Map;

/**
 * The common parts of the file manager's commands: the page tree kept in the session and the
 * checking of the site paths they are given.
 */
public abstract class FileManagerCommand extends AbstractCommand {

    /** The session attribute and context name of the page tree. */
    public static final String PAGE_TREE = "pageTree";

    /**
     * @return the page tree of the session, made over the page root (and shown expanded) when the
     *         session has none yet
     */
    protected PageTreeNode getPageTree(Map inState) {
        PageTreeNode tree = (PageTreeNode) inState.get(PAGE_TREE);
        if (tree == null) {
            tree = createTree(getSiteContext().getRealPageRoot());
            inState.put(PAGE_TREE, tree);
        }
        return tree;
    }

    protected PageTreeNode createTree(File inRoot) {
        PageTreeNode tree = new PageTreeNode(inRoot, "");
        tree.setExpanded(true);
        return tree;
    }

    /**
     * @return the node of the tree at the site path; "/" or "" is the root
     */
    protected DefaultWebTreeNode findNode(PageTreeNode inTree, String inPath) {
        if (inPath == null || inPath.equals("/") || inPath.equals("")) {
            return inTree;
        }
        return inTree.findNode(inPath.endsWith("/") ? inPath.substring(0, inPath.length() - 1) : inPath);
    }

    /**
     * Rereads from disk the children of the folder holding the path, when the session's tree
     * shows it.
     */
    protected void reloadParent(Map inState, String inPath) {
        PageTreeNode tree = (PageTreeNode) inState.get(PAGE_TREE);
        if (tree != null) {
            DefaultWebTreeNode parent = findNode(tree, inPath.substring(0, inPath.lastIndexOf('/') + 1));
            if (parent instanceof PageTreeNode) {
                ((PageTreeNode) parent).reloadChildren();
            }
        }
    }

    /**
     * @return the site path held by the named parameter, which must start with "/" and hold no
     *         ".." segment
     */
    protected String getPath(Map inParameters, String inName) throws WSPException {
        String path = super.getPath(inParameters, inName).replace('\\', '/');
        if (!path.startsWith("/") || ("/" + path + "/").indexOf("/../") >= 0) {
            throw new WSPException("Invalid path \"" + path + "\"");
        }
        return path;
    }
}
