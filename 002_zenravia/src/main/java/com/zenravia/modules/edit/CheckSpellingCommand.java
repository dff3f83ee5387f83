package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;
import com.zenravia.spell.WebSpellChecker;
import com.zenravia.spell.XmlSpellChanges;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.util.URLUtilities;

/**
 * <p>
 * The CheckSpellingCommand is a Command object that manages the spell
 * checking session.
 * </p>
 * <p>
 * <b>Required Request Parameters</b><br>
 * "path" - The path to the file being checked
 * </p>
 */
public class CheckSpellingCommand extends AbstractCommand {
   
	/**
	 * <p>
	 * Executes one step of a spell checking session; without a "nextaction"
	 * parameter the session is set up.
	 * </p>
	 * <p>
	 * <b>Required Request Parameters</b><br>
	 * "path" - The path to the file being checked
	 * </p>
	 */


	public Map execute(Map inParameters, Map inState) throws WSPException {
		try {
			Map result = new HashMap();
            

           

			SyraTorContext context = (SyraTorContext) inState.get("context");
            HttpServletRequest request = (HttpServletRequest) inState.get("request");

			WebSpellChecker spellCheck = (WebSpellChecker) inState.get("spellCheck");

			// The checker is created only once per state, using the English dictionary under the
			// site root.
			if (spellCheck == null) {
				spellCheck =
					new WebSpellChecker(getSiteContext().getRoot().getAbsolutePath() +
						                "/admin/editors/spell/dictionary/english.0");
				inState.put("spellCheck", spellCheck);
			}
			result.put("spellCheck", spellCheck);

			String nextaction = (String)inParameters.get("nextaction");

            
			XmlSpellChanges currentChanges = null;
			if (nextaction == null) {
				
				String path = getRequiredParameter(inParameters, "path");
				Page page = getSiteContext().getPageManager().getPage(path);
                
				ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A child context carries the page under the reserved name "page". Reserved-name
                // checking is switched off only for this put.
                SyraTorContext context2 = new SyraTorContext(context, this);
                context2.disableCheckReservedNames(this);
                context2.put("page", page);
                context2.enableCheckReservedNames(this);
				// XML content is rendered raw by the "file" generator, and everything else is
				// rendered by the "xhtml" generator. Either way, the output is read as UTF-8.
				if (page.getContentPath().endsWith(".xml")) {
                    getSiteContext().getGenerator("file").generate(context2, null, out);
				} else {
                    getSiteContext().getGenerator("xhtml").generate(context2, null, out);
				}
				String content = new String(out.toByteArray(), "UTF-8");
				spellCheck.initChecker(content, "UTF-8");

				URLUtilities urlutil = (URLUtilities)context.get("url_util");

				spellCheck.setOriginalParams(inParameters);
			}
			context.put("spellCheck", spellCheck);
			if (nextaction == null || "go-next".equals(nextaction) || "finish".equals(nextaction)) {
				XmlSpellChanges oldChanges = spellCheck.getCurrentChanges();
				if (oldChanges != null) {
					// The corrected words come from request parameters "error0", "error1" and so
					// on, one for each error in the current step.
					for (int i = 0; i < oldChanges.getErrors().size(); i++) {
						String newword = request.getParameter("error" + i);
						oldChanges.saveText(i, newword);
					}
					spellCheck.saveChanges(oldChanges);
                    currentChanges = spellCheck.findNextError(oldChanges.getFailedCharacterData());                              
				} else {
					currentChanges = spellCheck.findFirstError();
				}
				// A null result means no errors remain, so the session falls through to the finish
				// branch and saves.
				if (currentChanges == null) {
					nextaction = "finish";
				}
			}
			String address = (String) spellCheck.getOriginalParams().get("origURL");
			if ("cancel".equals(nextaction)) {
				spellCheck.clear();
				result.put("redirect", address);
			} else if ("ignore".equals(nextaction)) {
                XmlSpellChanges oldChanges = spellCheck.getCurrentChanges();
                spellCheck.addIgnore(oldChanges);                              
                currentChanges = spellCheck.findNextError(oldChanges.getFailedCharacterData());                              
                if (currentChanges == null) {
                    nextaction = "finish";
                }
			}
			// Saves the corrected XML and clears the checker, so the next request without
			// "nextaction" starts a fresh session.
			if ("finish".equals(nextaction)) {
				spellCheck.saveXml(context);
				spellCheck.clear();
				result.put("redirect", address);
			}
			return result;
		} catch (Throwable ex) {
			throw new WSPException(ex);
		}
	}

}
