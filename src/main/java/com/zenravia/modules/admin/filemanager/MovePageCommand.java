package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;

import java.util.Map;

import org.syrator.Repository;

/**
 * Moves the page at "path" to "newPath" in the page's repository, with its configuration file
 * (PATH.xconf) when it has one.
 */
public class MovePageCommand extends FileManagerCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters);
        String newPath = getPath(inParameters, "newPath");
        Repository repository = getRepository(path);
        try {
            repository.move(path, newPath);
            if (repository.exists(path + ".xconf")) {
                repository.move(path + ".xconf", newPath + ".xconf");
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        reloadParent(inState, path);
        reloadParent(inState, newPath);
        return null;
    }
}
