package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.HashMap;
import java.util.Map;

import org.syrator.FileRevision;

/**
 * GetRevisionContentCommand reads a past revision of a document.
 *
 * Props
 *  - path: path of the document
 *  - revision: the revision number
 *
 * State and context
 *  - revisionContent: the revision's text, which WriteRevisionContentCommand writes back
 */
public class GetRevisionContentCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters);
        FileRevision revision = new FileRevision();
        revision.setNumber(getRequiredParameter(inParameters, "revision"));
        try {
            String content = getRepository(path).getRevision(path, revision);
            inState.put("revisionContent", content);
            Map result = new HashMap();
            result.put("revisionContent", content);
            return result;
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }

}
