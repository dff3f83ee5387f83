package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GetRevisionsCommand retrieves the list of past revisions
 * of the specified path, using the repository
 * specified at site-level.
 *
 * Props
 *  - path: path of the document
 *
 * State
 *  - revisions: list of revisions, if the repository
 *      returned any
 *
 */
public class GetRevisionsCommand extends AbstractCommand {

  private static Log log = LogFactory.getLog(GetRevisionsCommand.class);

  public Map execute(Map inParameters, Map inState) throws WSPException {
    // The list is cleared first, so a failed or empty lookup does not leave a stale list from an
    // earlier run in the state.
    inState.remove("revisions");

    String path = getPath(inParameters);

    try {
      List revisions = getRepository(path).getRevisions(path);
      // A null result leaves "revisions" absent rather than set to null. A repository without
      // history throws UnsupportedOperationException, which is ignored silently.
      if (revisions != null) {
        inState.put("revisions", revisions);
      }
    }
    catch (UnsupportedOperationException uoe) {
      // Repository does not keep past revisions
    }
    catch (Exception ex) {
      log.warn("Got exception trying to retrieve revisions: "+ex.getMessage());
    }
    return null;
  }

}
