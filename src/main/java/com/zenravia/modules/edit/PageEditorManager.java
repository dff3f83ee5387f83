package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.web.Browser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Configurable;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 *  PageEditorManager is responsible for obtaining the appropriate
 * PageEditor for editing a certain page.  This takes information
 * about the browser and uses a PageEditorSelector
 * instance to access the right PageEditor object.
 */
public class PageEditorManager implements Configurable {

    // -- Instance -------------------------------------------------------

    /**
     *  SiteContext reference.
     */
    protected SiteContext fieldSiteContext;

    /**
     *  pageEditors holds a mapping between PageEditor names and
     * PageEditor instances.
     */
    protected Map fieldPageEditors = new HashMap();

    /**
     *  PageEditorSelector instance used to determine which
     * PageEditor is appropriate.
     */
    protected PageEditorSelector fieldPageEditorSelector;

    static final Log log = LogFactory.getLog(PageEditorManager.class);

    /**
     * Set SiteContext on this object.  It is passed on to each
     *  PageEditor loaded afterwards.
     *
     * @param inContext       the SiteContext
     */
    public void setSiteContext(SiteContext inContext) {
        fieldSiteContext = inContext;
    }

    /**
     * Initialize the manager from its Configuration.
     *
     * @param inConfig       Configuration to load from
     * @throws Exception if there was a problem loading the page editors
     */
    public void loadConfiguration(Configuration inConfig) throws Exception {
        // Load each page editor.
        Iterator i = inConfig.getChildren("page-editor").iterator();
        // Editors are registered by their name attribute, and a later entry with the same name
        // replaces the earlier one. An entry that fails to load is logged and skipped, and the
        // remaining entries still load.
        while (i.hasNext()) {
            loadPageEditor((Configuration) i.next());
        }

        // Load the page editor selector.
        Configuration pageEditorSelectorConfig =
            inConfig.getChild("page-editor-selector");
        // Without a selector, getPageEditor always returns null.
        if (pageEditorSelectorConfig != null) {
            loadPageEditorSelector(pageEditorSelectorConfig);
        } else {
            log.error("No page-editor-selector specified");
        }
    }

    /**
     * Get the page editor for this view.
     *
     *  @param inBrowser  Browser instance for the client.
     *  @param inPath     view path
     *  @return the initialized PageEditor instance, or null if none is found
     *  @throws Exception if there was a problem retrieving the page editor
     */
    public PageEditor getPageEditor(Browser inBrowser, String inPath)
    throws Exception {
        PageEditor editor = null;

        if (fieldPageEditorSelector != null) {
            Page page = getSiteContext().getPageManager().getPage(inPath);

            // Get the editor name, and then get the editor instance.
            String editorName = fieldPageEditorSelector.
                getPageEditor(getSiteContext(), inBrowser, page.getContentPath());
            // The name from the selector must match a page-editor name attribute. An unknown or
            // null name yields null from the map.
            editor = (PageEditor) fieldPageEditors.get(editorName);
        }
        if (editor == null) {
            log.error("No suitable PageEditor found.  Check PageEditorManager configuration.");
        }
        else {
            log.debug("Returning PageEditor: "+editor);
        }
        // Callers get null when no editor is found; only an error is logged here.
        return editor;
    }

    /**
     *  loadPageEditor creates a single PageEditor and registers it
     * under its name.
     *
     *  @param inConfig   PageEditor configuration
     */
    protected void loadPageEditor(Configuration inConfig) throws Exception {
        String name = inConfig.getAttribute("name");
        String classname = inConfig.getAttribute("classname");

        // Validate the name and classname.
        if (name == null) {
            log.error("page-editor must specify the 'name' attribute");
            return;
        }
        if (classname == null) {
            log.error("page-editor "+name+" must specify the 'class' attribute");
            return;
        }

        // Now initialize the PageEditor.
        try {
            log.debug("Creating page-editor "+name+" of type "+classname);
            // The class needs a public no-argument constructor. A class that does not implement
            // PageEditor fails at this cast and is caught below.
            PageEditor editor = (PageEditor)
                Class.forName(classname).newInstance();

            // Load the SiteContext and configuration.
            editor.setSiteContext(fieldSiteContext);
            // An exception thrown by the editor's own loadConfiguration is not among the caught
            // types. It propagates out of this manager's loadConfiguration, and later page-editor
            // entries are not loaded.
            editor.loadConfiguration(inConfig);

            // We succeeded in creating a new PageEditor.  Add it to the
            // map of PageEditors.
            log.debug("Adding PageEditor "+name+": "+editor);
            // The editor is only registered once construction and configuration have both
            // succeeded.
            fieldPageEditors.put(name, editor);
        } catch (ClassNotFoundException e) {
            log.error("Could not find page-editor class: "+classname);
        } catch (InstantiationException e) {
            log.error("Could not instantiate page-editor class: " + classname + ".  Reason: " + e.getMessage());
        } catch (IllegalAccessException e) {
            log.error("Could not instantiate page-editor class: " + classname + ".  Reason: " + e.getMessage());
        } catch (ClassCastException e) {
            log.error("Specified page-editor class " + classname + " does not implement PageEditor");
        }
    }

    /**
     *  loadPageEditorSelector initializes the PageEditorSelector.
     *
     *  @param inConfig   Configuration of the selector
     */
    protected void loadPageEditorSelector(Configuration inConfig)
    throws Exception {
        String classname = inConfig.getAttribute("classname");

        // Validate the classname.
        if (classname == null) {
            log.error("page-editor-selector must specify the 'class' attribute");
            return;
        }

        // Now initialize the PageEditorSelector.
        try {
            log.debug("Creating page-editor-selector of type "+classname);
            fieldPageEditorSelector = (PageEditorSelector)
                Class.forName(classname).newInstance();
            // Exceptions from the selector's own configuration are not caught here and propagate
            // to the caller.
            fieldPageEditorSelector.loadConfiguration(inConfig);
        } catch (ClassNotFoundException e) {
            log.error("Could not find page-editor-selector class: "+classname);
        } catch (InstantiationException e) {
            log.error("Could not instantiate page-editor-selector class: " + classname + ".  Reason: " + e.getMessage());
        } catch (IllegalAccessException e) {
            log.error("Could not instantiate page-editor-selector class: " + classname + ".  Reason: " + e.getMessage());
        } catch (ClassCastException e) {
            log.error("Specified page-editor-selector class " + classname + " does not implement PageEditorSelector");
        }
    }

    protected SiteContext getSiteContext() {
        return fieldSiteContext;
    }

}
