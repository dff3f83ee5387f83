/*
 * Stores the text held under the state key revisionContent at the request's path, in the
 * repository that getRepository returns for that path.
 */
package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.Map;

/**
 *  WriteRevisionContentCommand writes the content in the session named
 *  <code>revisionContent</code>.
 */
public class WriteRevisionContentCommand extends AbstractCommand {

    /**
     * @see com.zenravia.action.Command#execute(Map, Map)
     */
    public Map execute(Map inParameters, Map inState)
            throws WSPException {
                
        String path = getPath(inParameters);
        String content = (String)inState.get("revisionContent");
        // A missing entry fails here, before any repository is looked up.
        if (content == null) {
            throw new WSPException("Expected session attribute \"revisionContent\"");
        }
        
        try {
            getRepository(path).put(path, content);
            
            return null;
            
        } catch (Exception ex) {
            // Failures in both the repository lookup and the write are rethrown wrapped in
            // WSPException.
            throw new WSPException(ex);
        }
    }

}
