/*
 * Drives a spell-check session over one page across several requests, keeping a WebSpellChecker in
 * the state map between them. A call with no nextaction renders the page, loads the text into the
 * checker and records the request parameters. Later calls apply the user's corrections, skip a
 * word or cancel. When no error is left, or on finish, the checker saves the result and the
 * command returns a redirect to the original URL.
 */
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

/**
 * This action starts spellchecking of the current page.  It must
 * refrain from doing any print to the "response" object.</p>
 */
public class
CheckSpellingCommand
	extends
		AbstractCommand
{
	@Override
	public Map
	execute(
		Map	inParameters,
		Map	inState
			)
		throws
			WSPException
	{
		try {
			Map result = new HashMap();

			SyraTorContext		context =
				(SyraTorContext) inState.get("context");
			HttpServletRequest	request =
				(HttpServletRequest) inState.get("request");

			// Reusing the checker from the state map is what carries the session across requests;
			// a new one is made only when none is stored.
			WebSpellChecker spellCheck =
				(WebSpellChecker) inState.get("spellCheck");
			if(spellCheck == null) {
				spellCheck =
				new WebSpellChecker(
					getSiteContext().getRoot().getAbsolutePath() +
					"/admin/editors/spell/dictionary/english.0");
				inState.put("spellCheck", spellCheck);
			}
			result.put("spellCheck", spellCheck);

			String nextaction = (String) inParameters.get("nextaction");

			XmlSpellChanges currentChanges = null;

			if(nextaction == null){
				String path = getRequiredParameter(
					inParameters, "path");
				Page page = getSiteContext().getPageManager().getPage(path);
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				// The page is put into a child context with the reserved-name check turned off
				// only for that one put, so later puts on this context are still checked.
				SyraTorContext pageContext = new SyraTorContext(context, this);
				pageContext.disableCheckReservedNames(this);
				pageContext.put("page", page);
				pageContext.enableCheckReservedNames(this);

				if(page.getContentPath().endsWith(".xml")) {
					getSiteContext().getGenerator("file")
						.generate(pageContext, null, out);
				}
				else {
					// The xhtml generator writes the body's content only; the body element makes
					// it one document, and the checker saves only what is inside it.
					out.write("<body>".getBytes("UTF-8"));
					getSiteContext().getGenerator("xhtml")
						.generate(pageContext, null, out);
					out.write("</body>".getBytes("UTF-8"));
				}
				// The rendered bytes are decoded as UTF-8, which is the encoding the body tags
				// were written in.
				String content = new String(out.toByteArray(), "UTF-8");
				spellCheck.initChecker(content, "UTF-8");

				spellCheck.setOriginalParams(inParameters);
			}
			context.put("spellCheck", spellCheck);

			// Cancel and ignore skip this block, since neither saves corrections.
			if(nextaction == null || "go-next".equals(nextaction) ||
			   "finish".equals(nextaction)) {
				XmlSpellChanges oldChanges = spellCheck.getCurrentChanges();
				if(oldChanges != null) {
					// Corrections come back as numbered request parameters. With three errors,
					// error0, error1 and error2 are read and saved in that order.
					for(int i = 0; i < oldChanges.getErrors().size(); i++) {
						String newword = request.getParameter("error"+i);
						oldChanges.saveText(i, newword);
					}

					spellCheck.saveChanges(oldChanges);
					currentChanges =
						spellCheck.findNextError(
						oldChanges.getFailedCharacterData());
				} else {
					currentChanges =
						spellCheck.findFirstError();
				}

				// With no error left, turning the action into finish makes the finish block below
				// save and redirect within this same call.
				if(currentChanges == null) nextaction = "finish";
			}

			// origURL comes from the parameters stored on the first call, not from this request.
			String address =
				(String) spellCheck.getOriginalParams().get("origURL");
			if("cancel".equals(nextaction)) {
				spellCheck.clear();
				// Go straight back to the original URL
				result.put("redirect", address);
			}

			if("ignore".equals(nextaction)) {
				XmlSpellChanges oldChanges =
					spellCheck.getCurrentChanges();
				spellCheck.addIgnore(oldChanges);
				currentChanges =
					spellCheck.findNextError(
					oldChanges.getFailedCharacterData());
				// An ignore that finds no further error also falls through to the finish block, so
				// one call can ignore a word and finish.
				if(currentChanges == null) nextaction = "finish";
			}

			if("finish".equals(nextaction)) {
				spellCheck.saveXml(context);
				spellCheck.clear();
				// All done. Lets go back to the original URL.
				result.put("redirect", address);
			}

			return result;
		}
		catch(Throwable ex) {
			// Every failure, checked or not, reaches the caller as a WSPException.
			throw new WSPException(ex);
		}
	}
}
