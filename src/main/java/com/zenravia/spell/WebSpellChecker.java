/*
 * Finds misspelled words in a dom4j document one CharacterData node at a time, writes the chosen
 * replacements back into that node and stores the whole tree through WriteContentCommand. After
 * initChecker sets the root, findFirstError and then findNextError walk the tree.
 * checkElementSpelling runs the engine, and the engine's spellingError callback on this object
 * fills the current XmlSpellChanges. saveChanges applies that node's replacements, and saveXml
 * serializes the result. The current changes, the last node's tokenizer and the ignore list stay
 * on the instance between these calls.
 */
package com.zenravia.spell;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.event.StringWordTokenizer;
import com.swabunga.spell.event.WordTokenizer;
import com.zenravia.modules.edit.WriteContentCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.CharacterData;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.syrator.SyraTorContext;
import org.syrator.SiteContext;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tyrex.util.ArraySet;

public class WebSpellChecker extends SpellChecker implements SpellCheckListener {
    /**
     * Caller's parameter map. saveXml adds "content" to it and passes it to the command, so it
     * must be set before saving.
     */
    protected Map fieldOriginalParams;

    protected XmlSpellChanges fieldCurrentChanges;
    protected StringWordTokenizer fieldTextToCheck;

    protected Element fieldRootElement;

    /**
     * Kept on the instance rather than passed down, so once it is set deep in the tree it stays
     * set as the recursion returns to outer elements.
     */
    protected boolean fieldFoundTextLocation;

    protected boolean getFoundTextLocation() {
        return fieldFoundTextLocation;
    }

    protected void setFoundTextLocation(boolean inFoundTextLocation) {
        fieldFoundTextLocation = inFoundTextLocation;
    }

    public Map getOriginalParams() {
        return fieldOriginalParams;
    }

    public void setOriginalParams(Map inOriginalParams) {
        fieldOriginalParams = inOriginalParams;
    }

    /**
     * Stores the pretty-printed UTF-8 text of the tree under "content" and returns the "sourceURL"
     * entry of the same parameters. The command gets a new session map holding only the user name
     * and context. Clearing the tokenizer afterwards makes saveChanges do nothing until another
     * node is checked.
     */
    public String saveXml(SyraTorContext inContext) throws Exception {
        Map args = getOriginalParams();

        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out, format);
        // A root named body contributes only its children, so the stored content has no body
        // wrapper.
        if ("body".equals(getRootElement().getName())) {
            Iterator iter = getRootElement().nodeIterator();
            while (iter.hasNext()) {
                writer.write((Node) iter.next());
            }
        } else {
            writer.write(getRootElement());
        }
        writer.flush();

        String text = new String(out.toByteArray(), "UTF-8");
        args.put("content", text);

        Map session = new HashMap();
        session.put("username", inContext.get("username"));
        session.put("context", inContext);

        WriteContentCommand command = new WriteContentCommand();
        command.setSiteContext((SiteContext) inContext.get("site"));
        command.execute(args, session);

        setTextToCheck(null);
        return (String) args.get("sourceURL");
    }

    /**
     * Re-tokenizes the node's current final text. For each error in order, it moves one shared
     * tokenizer on to the next word equal to the invalid word and applies the event there. The
     * tokenizer never rewinds, so repeated misspellings pair with their occurrences in order. An
     * error whose word is not found exhausts the tokenizer and leaves later errors unapplied. The
     * result overwrites the node's text in the tree.
     */
    public void saveChanges(XmlSpellChanges changes) {
        if ((changes == null) || (getTextToCheck() == null)) {
            return;
        }

        StringWordTokenizer newTokens = new StringWordTokenizer(getTextToCheck().getFinalText());

        for (int i = 0; i < changes.errorCount(); i++) {
            SpellCheckEvent event = changes.getError(i);
            while (newTokens.hasMoreWords()) {
                String currentWord = newTokens.nextWord();
                if (currentWord.equals(event.getInvalidWord())) {
                    handleEvent(newTokens, event);  // This updates newTokens as well...
                    break;
                }
            }
        }

        changes.getFailedCharacterData().setText(newTokens.getFinalText());
    }

    /**
     * Applies the replacement the user chose for the event to the word the tokenizer is at.
     */
    protected void handleEvent(WordTokenizer inTokens, SpellCheckEvent inEvent) {
        // Any other action leaves the word unchanged, and REPLACEALL changes only the occurrence
        // the tokenizer is at.
        short action = inEvent.getAction();
        if ((action == SpellCheckEvent.REPLACE) || (action == SpellCheckEvent.REPLACEALL)) {
            inTokens.replaceWord(inEvent.getReplaceWord());
        }
    }

    public StringWordTokenizer getTextToCheck() {
        return fieldTextToCheck;
    }

    public void setTextToCheck(StringWordTokenizer inTextToCheck) {
        fieldTextToCheck = inTextToCheck;
    }

    public XmlSpellChanges getCurrentChanges() {
        return fieldCurrentChanges;
    }

    public void clear() {
        fieldCurrentChanges = null;
    }

    protected void setCurrentChanges(XmlSpellChanges inCurrentChanges) {
        fieldCurrentChanges = inCurrentChanges;
    }

    /**
     * Registering itself routes the engine's misspellings to spellingError. The flags skip
     * sentence capitals, internet addresses, upper-case words and words with digits.
     */
    public WebSpellChecker(SpellDictionary dictionary) {
        super(dictionary);
        addSpellCheckListener(this);

        getConfiguration().setBoolean(Configuration.SPELL_IGNORESENTENCECAPITALIZATION, true);
        getConfiguration().setBoolean(Configuration.SPELL_IGNOREINTERNETADDRESSES, true);
        getConfiguration().setBoolean(Configuration.SPELL_IGNOREUPPERCASE, true);
        getConfiguration().setBoolean(Configuration.SPELL_IGNOREDIGITWORDS, true);
    }

    public WebSpellChecker(String inPath) throws Exception {
        this(new SpellDictionaryHashMap(new File(inPath)));
    }

    /**
     * Registers the listener too, but keeps the engine's default configuration.
     */
    public WebSpellChecker(SpellDictionary dictionary, int threshold) {
        super(dictionary, threshold);
        addSpellCheckListener(this);
    }

    public void initChecker(Document inXML) throws Exception {
        fieldRootElement = inXML.getRootElement();
    }

    /**
     * External entities are off and the resolver answers every external reference with empty
     * input, so nothing outside inXML is read. After parsing, it clears earlier changes and prints
     * the document, encoded as inEncode, to standard output.
     */
    public void initChecker(String inXML, String inEncode) throws Exception {
        SAXReader reader = new SAXReader();
        reader.setValidation(false);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        StringReader in = new StringReader(inXML);
        Document document = reader.read(in);
        fieldRootElement = document.getRootElement();
        // a new text to check: the changes found in the text before no longer apply
        clear();

        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding(inEncode);
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, format);
        writer.write(document);
        writer.close();


        System.out.println(out.toString());
    }

    public Element getRootElement() {
        return fieldRootElement;
    }

    public XmlSpellChanges findFirstError() throws Exception {
        setFoundTextLocation(false);
        return findErrorFrom(getRootElement(), null);
    }

    /**
     * Text nodes up to and including inStartItem are skipped, so the node just handled is not
     * checked again. If inStartItem is not in the tree, the result is null.
     */
    public XmlSpellChanges findNextError(CharacterData inStartItem) throws Exception {
        setFoundTextLocation(false);
        return findErrorFrom(getRootElement(), inStartItem);
    }

    public boolean isElement(Node inNode) {
        return (inNode.getNodeType() == Node.ELEMENT_NODE);
    }

    /**
     * Returns the first CharacterData node with errors in depth-first document order, or null. In
     * dom4j, comments and CDATA count as CharacterData as well as text.
     */
    public XmlSpellChanges findErrorFrom(Element inItem, CharacterData startFrom) throws Exception {
        XmlSpellChanges error = null;
        if (startFrom == null) {
            setFoundTextLocation(true);
        }

        Iterator iter = inItem.nodeIterator();
        while (iter.hasNext()) {
            Object child = iter.next();
            if (child instanceof CharacterData) {
                if (getFoundTextLocation()) {  // Don't start spell checking until right after we found the last spot
                    error = checkElementSpelling((CharacterData) child);
                    if (error != null) {
                        return error;
                    }
                } else if (child == startFrom) {
                    setFoundTextLocation(true);
                }
            } else if (child instanceof Element) {
                error = findErrorFrom((Element) child, startFrom);
                if (error != null) {
                    return error;
                }
            }
        }

        return null;
    }

    /**
     * The tokenizer and a new XmlSpellChanges are stored before checkSpelling because the engine
     * calls spellingError synchronously and that callback appends to the current changes.
     * saveChanges later reads the tokenizer. With no errors the method returns null but leaves
     * both stored.
     */
    public XmlSpellChanges checkElementSpelling(CharacterData inItem) throws Exception {
        String text = inItem.getText();

        StringWordTokenizer tokens = new StringWordTokenizer(text);
        setTextToCheck(tokens);

        XmlSpellChanges error = new XmlSpellChanges();
        error.setFailedCharacterData(inItem);

        setCurrentChanges(error);
        checkSpelling(tokens);

        if (error.errorCount() > 0) {
            return error;
        } else {
            return null;
        }
    }

    /**
     * A space always follows the name and each attribute, so p with class="x" gives <p class="x" >
     * and p without attributes gives <p >.
     */
    public String renderStart(Element inElement) {
        StringBuffer out = new StringBuffer();

        out.append("<");
        out.append(inElement.getName());
        out.append(" ");

        Iterator iter = inElement.attributes().iterator();
        while (iter.hasNext()) {
            Attribute attrib = (Attribute) iter.next();

            out.append(attrib.getName());
            out.append("=\"");
            out.append(attrib.getValue());
            out.append("\" ");
        }

        out.append(">");
        return out.toString();
    }

    public void spellingError(SpellCheckEvent event) {
        if (getIgnoreList().contains(event.getInvalidWord())) {
            return;
        }

        // Only words made up entirely of letters are reported
        if (!areAllLetters(event.getInvalidWord())) {
            return;
        }

        getCurrentChanges().addError(event);
    }

    /**
     * Character.isLetter accepts letters of any script. "don't" and "abc1" give false, and an
     * empty string gives true.
     */
    protected boolean areAllLetters(String inError) {
        for (int i = 0; i < inError.length(); i++) {
            if (!Character.isLetter(inError.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    protected Set fieldIgnoreList;

    /**
     * Created on first use and kept for the checker's life, so a word ignored once is skipped in
     * every later node. addIgnore fills it from a node's errors.
     */
    protected Set getIgnoreList() {
        if (fieldIgnoreList == null) {
            fieldIgnoreList = new ArraySet();
        }
        return fieldIgnoreList;
    }

    protected void setIgnoreList(Set inIgnoreList) {
        fieldIgnoreList = inIgnoreList;
    }

    public void addIgnore(XmlSpellChanges oldChanges) {
        Iterator iter = oldChanges.getErrors().iterator();
        while (iter.hasNext()) {
            SpellCheckEvent error = (SpellCheckEvent) iter.next();
            getIgnoreList().add(error.getInvalidWord());
        }
    }
}
