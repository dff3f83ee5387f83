package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.users.User;
import com.zenravia.web.Browser;

import java.io.OutputStream;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Configurable;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.page.DefaultPageWrapper;

/**
 *  PageWrapper for editable pages.
 */
public class EditablePageWrapper extends DefaultPageWrapper implements Configurable {

    // -- Static ---------------------------------------------------------

    /**
     * Name of the session attribute that signals we are in edit mode.
     * If this is null, we are not in edit mode.
     */
    public static final String EDIT_MODE_ATTRIBUTE = "editMode";

    // -- Instance -------------------------------------------------------

    /**
     *  PageEditorManager reference
     */
    protected PageEditorManager fieldPageEditorManager;

    /**
     *  Edit toolbar page path
     */
    protected String fieldEditToolbarPath;

    private static Log log = LogFactory.getLog(EditablePageWrapper.class);

    /**
     *  Set the PageEditorManager.
     *
     *  @param inManager  the PageEditorManager
     */
    public void setPageEditorManager(PageEditorManager inManager) { fieldPageEditorManager = inManager; }

    /**
     * Overrides DefaultPageWrapper.
     *
     * @param inContext    the SyraTorContext instance
     * @param inPath       logical path to the page
     * @param inOutputStream the OutputStream to wrap
     * @throws Throwable if an error occurs
     */
    public void wrapHeader(SyraTorContext inContext, String inPath, OutputStream inOutputStream) throws Throwable {
        // The toolbar is only added when an edit-toolbar path was configured; with no path every
        // page falls through to the default header.
        String toolbarPath = getEditToolbarPath();
        if (toolbarPath != null && isHeaderOk(inContext, inPath)) {
            log.info("Adding header toolbar for " + inPath);

            // Generate the wrapper page obtained from the toolbar path.
            log.debug("Getting wrapper toolbar page: " + toolbarPath);
            // The toolbar page is looked up by path on every call, and it is generated instead of
            // the default header, so super.wrapHeader is not called on this branch.
            Page toolbarPage = getSiteContext().
                    getPageManager().getPage(toolbarPath);

            // Create the special SyraTorContext required for
            // decorations.  This does not add the wrapper page's
            // context.
            SyraTorContext editingContext =
                createEditingContext(inContext, toolbarPage, inPath);
            // The toolbar is rendered with a context in which "page" is the toolbar page itself
            // and "editPage" is the page being viewed.
            toolbarPage.generate(editingContext, inOutputStream);
        } else {
            log.debug("Skipping header toolbar for " + inPath);
            super.wrapHeader(inContext, inPath, inOutputStream);
        }
    }



    /**
     *  Overrides DefaultPageWrapper.  This surrounds the inner page
     * with special editing decorations.  The header and tail decorations
     * come from a PageEditor as set by the PageEditorManager.
     *
     * @param inContext    the SyraTorContext instance
     * @param inPath       logical path to the page
     * @param inOutputStream the OutputStream to wrap
     * @param inUnstyled     if true then don't use additional styles or contexts
     * @throws Throwable if an error occurs
     */
    public void wrap(
        SyraTorContext inContext,
        String          inPath,
        OutputStream    inOutputStream,
        boolean         inUnstyled
    )
    throws Throwable {
        // Output order matters: the header page, then the inner page through super.wrap, then the
        // footer page, all written to the same stream.
        if (!inUnstyled && isEditable(inContext, inPath)) {
            log.info("Adding editing decoration for " + inPath);

            // The browser from the context is passed on to the editor selector, so the chosen
            // editor can differ per client.
            Browser browser = (Browser) inContext.get("browser");
            PageEditor editor = getPageEditorManager().
                getPageEditor(browser, inPath);

            // Get the two decoration pages.
            Page headerPage = editor.getDecorationHeader();
            Page footerPage = editor.getDecorationFooter();

            // Create the special SyraTorContext required for
            // decorations.  This does not add the wrapper page's
            // context.
            SyraTorContext editingContext =
                createEditingContext(inContext, headerPage, inPath);
            headerPage.generate(editingContext, inOutputStream);

            // Generate actual content.
            super.wrap(inContext, inPath, inOutputStream, inUnstyled);

            // The footer reuses the context built for the header, so while the footer renders,
            // "page" still refers to the header page.
            footerPage.generate(editingContext, inOutputStream);
        } else {
            log.debug("Skipping editing decoration for " + inPath);
            super.wrap(inContext, inPath, inOutputStream, inUnstyled);
        }
    }

    /**
     * Initialize this module from its Configuration.  This will
     * load the toolbar for editing wrappers.
     *
     * @param inConfig Configuration
     * @throws Exception if an error occurs during initialization
     */
    public void loadConfiguration(Configuration inConfig) throws Exception {
        // Null when the edit-toolbar child is absent, which turns the header toolbar off in
        // wrapHeader.
        fieldEditToolbarPath = inConfig.getChildValue("edit-toolbar");
        log.debug("Using edit toolbar path: " + fieldEditToolbarPath);
    }

    /**
     *  Determine if the view may be edited using a decorated view.
     * Currently, this occurs if we are in edit mode and the page is
     * editable by the user.
     *
     *  @param inContext  the SyraTorContext instance
     *  @param inPath     the view's path
     *  @return true if all is OK
     */
    protected boolean isEditable(SyraTorContext inContext, String inPath)
    throws Exception {
        // True only when a path is given, the session holds the edit mode attribute with any
        // non-null value, and the page reports itself editable by the user. The user may be null
        // and is passed on as it is.
        boolean result = false;
        if (inPath != null) {
            HttpSession session = (HttpSession) inContext.get("session");
            User user = (User) inContext.get("user");

            // Check if we are in edit mode.
            if (session != null && session.getAttribute(EDIT_MODE_ATTRIBUTE) != null) {

                // Check if the page is editable.
                Page page = getSiteContext().getPageManager().getPage(inPath);
                result = page.getMimeType().equals("text/html") && page.isEditableBy(user);
            }
        }
        return result;
    }

    /**
     *  Determine if the header may be edited using a decorated view.
     * Currently, this occurs if we are in edit mode and the page is
     * editable by the user or is marked with showToolbar property=true.
     *
     *  @param inContext  the SyraTorContext instance
     *  @param inPath     the view's path
     *  @return true if all is OK
     */
    protected boolean isHeaderOk(SyraTorContext inContext, String inPath)
    throws Exception {
        boolean result = false;
        if (inPath != null) {
            HttpSession session = (HttpSession) inContext.get("session");

            // Check if we are in edit mode.
            if (session != null && session.getAttribute(EDIT_MODE_ATTRIBUTE) != null) {

                // Check if the page is editable.
                Page page = getSiteContext().getPageManager().getPage(inPath);
                // Only the exact string "true" counts. The flag can add the toolbar for pages the
                // user cannot edit, but it can never hide it for editable pages.
                boolean show = "true".equals(page.get("showToolbar"));

                if (isEditable(inContext, inPath) || show) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     *  Create a SyraTorContext for a decorator page, directly from a
     * particular wrapper page and view.
     *
     *  @param inContext  the origin SyraTorContext
     *  @param inWrapperPage the wrapper page (or header/footer) page
     *  @param inEditPath    the path to the view be edited
     *  @return the newly created SyraTorContext instance
     */
    protected SyraTorContext createEditingContext(
        SyraTorContext inContext, Page inWrapperPage, String inEditPath
    )
    throws Exception {
        // The new context extends the original one, so its other entries stay visible.
        // Reserved-name checking is switched off just around the two puts, so these keys can be
        // set even if reserved, and it is switched back on before the context is returned.
        Page editPage = getSiteContext().getPageManager().getPage(inEditPath);

        // Create a new context, extending the original.
        SyraTorContext context = new SyraTorContext(inContext, this);
        context.disableCheckReservedNames(this);

        context.put("page", inWrapperPage);
        context.put("editPage", editPage);

        context.enableCheckReservedNames(this);
        return context;
    }

    protected PageEditorManager getPageEditorManager() {
        return fieldPageEditorManager;
    }

    protected String getEditToolbarPath() {
        return fieldEditToolbarPath;
    }

}
