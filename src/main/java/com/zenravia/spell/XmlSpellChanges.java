/*
 * Holds the misspellings reported for one text node, in the order the engine reported them,
 * together with that node. Callers record the user's chosen words with saveText and count earlier
 * repeats with howManyBefore. highlight renders the node's text as HTML with an input and a
 * suggestion list in place of each misspelling.
 */
package com.zenravia.spell;

import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;
import com.zenravia.web.Browser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.dom4j.CharacterData;

public class XmlSpellChanges {
    protected CharacterData fieldFailedCharacterData;
    protected List fieldErrors;

    public int errorCount() {
        return getErrors().size();
    }

    /**
     * Records newWord as a single replacement, not replace-all. If it equals the misspelling or
     * the replacement already set, the event is left as it is.
     */
    public void saveText(int iError, String newWord) {
        SpellCheckEvent event = getError(iError);

        if (!Objects.equals(event.getInvalidWord(), newWord) && !Objects.equals(event.getReplaceWord(), newWord)) {
            event.replaceWord(newWord, false);
        }
    }

    /**
     * Counts earlier events with the same invalid word, stopping at evnt by identity. For the
     * errors teh, cat, teh, the second teh gives 1. If evnt is not in the list, every match is
     * counted.
     */
    public int howManyBefore(SpellCheckEvent evnt) {
        int count = 0;
        Iterator iter = getErrors().iterator();
        while (iter.hasNext()) {
            SpellCheckEvent element = (SpellCheckEvent) iter.next();
            if (element == evnt) {
                break;
            }

            if (element.getInvalidWord().equals(evnt.getInvalidWord())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Each error's word is searched from the end of the previous one, so repeated misspellings
     * pair with their occurrences in order. A word that is not found is skipped and gets no input.
     * Text between errors is escaped, and the word becomes the input's value. For "a teh b" with
     * one error, "a " is kept, the input starts at index 2, and " b" is escaped after the closing
     * markup.
     */
    public String highlight(Browser inBrowser) {
        StringBuffer b = new StringBuffer(getFailedCharacterData().getText());

        int iLastIndex = 0;
        for (int i = 0; i < getErrors().size(); i++) {
            SpellCheckEvent error = getError(i);

            String invalidWord = error.getInvalidWord();
            int newIndex = b.indexOf(invalidWord, iLastIndex);
            if (newIndex != -1) {
                // the text is shown as text: the markup characters before the word are escaped
                String before = escape(b.substring(iLastIndex, newIndex));
                b.replace(iLastIndex, newIndex, before);
                newIndex = iLastIndex + before.length();

                // The quotes are part of the key, so id and name come out as 'error0', 'error1'
                // and so on, matching the error's index.
                String key = "'error" + i + "'";

                String start = "<input class='clear-input' type='text'  id=" + key + " name=" + key + " value='";
                b.insert(newIndex, start);

                StringBuffer end = new StringBuffer("' />");

                if (error.getSuggestions().size() > 0) {
                    end.append("<select class='clear-select" + inBrowser.getNickName() + "' onchange=\"document.getElementById(" + key + ").value=");
                    end.append("options[selectedIndex].text; \" >");
                    end.append("<option></option>\n");
                    Iterator iter = error.getSuggestions().iterator();
                    while (iter.hasNext()) {
                        Word element = (Word) iter.next();
                        end.append("<option>" + element + "</option>\n");
                    }
                    end.append("</select>\n");
                }

                // The word's end, shifted by the length of the inserted start markup.
                int endPoint = newIndex + invalidWord.length() + start.length();
                b.insert(endPoint, end);

                iLastIndex = endPoint + end.length();
            }
        }
        b.replace(iLastIndex, b.length(), escape(b.substring(iLastIndex)));

        return b.toString();
    }

    /**
     * & is replaced first so that the ampersands of the entities added afterwards are not escaped
     * again: a<b becomes a&lt;b.
     */
    protected static String escape(String inText) {
        return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public CharacterData getFailedCharacterData() {
        return fieldFailedCharacterData;
    }

    public void setFailedCharacterData(CharacterData inFailedCharacterData) {
        fieldFailedCharacterData = inFailedCharacterData;
    }

    public List getErrors() {
        if (fieldErrors == null) {
            fieldErrors = new ArrayList();
        }
        return fieldErrors;
    }

    public void addError(SpellCheckEvent inEvent) {
        getErrors().add(inEvent);
    }

    public SpellCheckEvent getError(int inI) {
        return (SpellCheckEvent) getErrors().get(inI);
    }
}
