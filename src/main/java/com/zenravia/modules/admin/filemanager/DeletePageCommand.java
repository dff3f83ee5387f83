package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;

import java.util.Map;

import org.syrator.Repository;

/**
 * Removes the page at "path" from the page's repository, with its configuration file
 * (PATH.xconf) when it has one.
 */
public class DeletePageCommand extends FileManagerCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters);
        Repository repository = getRepository(path);
        try {
            repository.remove(path);
            if (repository.exists(path + ".xconf")) {
                repository.remove(path + ".xconf");
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        reloadParent(inState, path);
        return null;
    }
}
