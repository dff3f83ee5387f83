/*
 * Builds every part of one site from its configuration in a fixed order, then hands those parts to
 * pages, actions and requests. Order matters: the built-in logon action and the module actions are
 * registered before the action manager reads its configured lists, because those lists may only
 * name actions that are already known. generatePage joins the page manager with either a template
 * page or the page wrapper from the wrapper factory. Generators, repositories and modules are kept
 * in maps keyed by their "name" attribute, where a repeated name replaces the earlier entry.
 */
package org.syrator;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.users.UserManager;
import com.zenravia.action.CommandAction;
import com.zenravia.action.LogonCommand;
import com.zenravia.users.ConfigurableUserManager;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.action.Action;
import org.syrator.action.ActionManager;
import org.syrator.finder.DefaultPageFinderFactory;
import org.syrator.page.DefaultPageWrapperFactory;
import org.syrator.util.CharacterEncodingManager;
import org.syrator.util.MimeTypeMap;
import org.syrator.util.TransformerManager;
import org.syrator.util.URLUtilities;

/**
 * One site, read from its configuration file: roots, pages, generators, repositories, users,
 * modules, actions and error handlers.
 */
public class SiteContext {

    private static Log log = LogFactory.getLog(SiteContext.class);

    public static final String DEFAULT_CONFIG_FILE = "/WEB-INF/wsp.xml";

    /**
     * Web application root; getRoot and getContextRoot both return it, and every getReal* root and
     * the stylesheet root are resolved under it.
     */
    protected File fieldRoot;
    /**
     * Not set by load; stays null until setWebInfPath is called.
     */
    protected File fieldWebInfPath;
    /**
     * These defaults hold unless load finds the matching element; an empty root resolves to
     * fieldRoot itself in the getReal* methods.
     */
    protected String fieldStaticRoot = "";
    protected String fieldPageRoot = "";
    protected String fieldTemplateRoot = "";
    protected String fieldDefaultPage = "index.html";
    protected String fieldActionIdentifier = "action";

    protected ActionManager fieldActionManager;
    protected PageManager fieldPageManager;
    protected PageFinderFactory fieldPageFinderFactory;
    protected PageWrapperFactory fieldPageWrapperFactory;
    /**
     * These two exist from construction and load only fills them; the managers and factories above
     * are assigned inside load.
     */
    protected MimeTypeMap fieldMimeTypeMap = new MimeTypeMap();
    protected CharacterEncodingManager fieldCharacterEncodingManager = new CharacterEncodingManager();
    protected TransformerManager fieldTransformerManager;
    protected UserManager fieldUserManager;
    protected Map fieldGenerators = new HashMap();
    protected Map fieldRepositories = new HashMap();
    /**
     * Null when the configuration has no repository element.
     */
    protected Repository fieldDefaultRepository;
    /**
     * Insertion order keeps getModules in the order the modules first appear in the configuration.
     */
    protected Map fieldModules = new LinkedHashMap();
    /** path pattern -> List of ErrorHandler */
    protected Map fieldErrorHandlers = new LinkedHashMap();

    /**
     * @param inRoot the root directory of the web application
     * @param inConfigFile the site configuration, relative to the root (WEB-INF/wsp.xml when null)
     */
    public SiteContext(File inRoot, String inConfigFile) throws Exception {
        fieldRoot = inRoot;
        // A null file name falls back to DEFAULT_CONFIG_FILE, resolved under the web root like any
        // given name.
        File configFile = new File(inRoot, (inConfigFile == null) ? DEFAULT_CONFIG_FILE : inConfigFile);
        log.info("Loading site configuration " + configFile);
        load(new Configuration(configFile));
    }

    protected void load(Configuration inConfig) throws Exception {
        // Each root or name keeps its field default when the element's value is null.
        fieldStaticRoot = valueOr(inConfig.getChildValue("static-root"), fieldStaticRoot);
        fieldPageRoot = valueOr(inConfig.getChildValue("page-root"), fieldPageRoot);
        fieldTemplateRoot = valueOr(inConfig.getChildValue("template-root"), fieldTemplateRoot);
        fieldDefaultPage = valueOr(inConfig.getChildValue("default-page"), fieldDefaultPage);
        fieldActionIdentifier = valueOr(inConfig.getChildValue("action-identifier"), fieldActionIdentifier);

        fieldMimeTypeMap.loadConfiguration(inConfig);
        fieldCharacterEncodingManager.loadConfiguration(inConfig);
        // With no stylesheet-root element the transformer manager gets the web root itself.
        fieldTransformerManager = new TransformerManager(new File(fieldRoot,
            valueOr(inConfig.getChildValue("stylesheet-root"), "")));

        Iterator iter = inConfig.getChildren("repository").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            Repository repository = (Repository) newInstance(config);
            // The site is set before loadConfiguration so that the repository can use it while
            // loading.
            repository.setSiteContext(this);
            repository.loadConfiguration(config);
            fieldRepositories.put(config.getAttribute("name"), repository);
            // The first repository is the default until one marked default="true" appears, and a
            // later marked one replaces it: a, b(default), c(default) gives c, while a, b gives a.
            if (fieldDefaultRepository == null || "true".equals(config.getAttribute("default"))) {
                fieldDefaultRepository = repository;
            }
        }

        Configuration userConfig = inConfig.getChild("user-manager");
        if (userConfig != null) {
            fieldUserManager = (UserManager) newInstance(userConfig);
            // Other user managers get only their no-argument construction, with neither the site
            // nor their element.
            if (fieldUserManager instanceof ConfigurableUserManager) {
                ((ConfigurableUserManager) fieldUserManager).setSiteContext(this);
                ((ConfigurableUserManager) fieldUserManager).loadConfiguration(userConfig);
            }
        }

        iter = inConfig.getChildren("generator").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            // init gets the site and the generator's own element; pages later look generators up
            // by name and fall back to "file" when they name none.
            Generator generator = (Generator) newInstance(config);
            generator.init(this, config);
            fieldGenerators.put(config.getAttribute("name"), generator);
        }

        fieldActionManager = new ActionManager(this);
        // Added before the modules, so a module that defines its own "logon" replaces this one,
        // since ActionManager keeps one action per name.
        addAction("logon", new CommandAction(new LogonCommand()));

        iter = inConfig.getChildren("module").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            SyraTorModule module = (SyraTorModule) newInstance(config);
            module.init(this, config);
            fieldModules.put(config.getAttribute("name"), module);
            // A null map means the module adds no actions.
            Map actions = module.getDefinedActions();
            if (actions != null) {
                Iterator names = actions.entrySet().iterator();
                while (names.hasNext()) {
                    Map.Entry entry = (Map.Entry) names.next();
                    addAction((String) entry.getKey(), (Action) entry.getValue());
                }
            }
        }
        // Must come after every addAction, because createActionWrapper throws for an unregistered
        // name; this lets configured lists name both built-in and module actions.
        fieldActionManager.loadConfiguration(inConfig);

        fieldPageManager = new PageManager(this);
        fieldPageManager.loadConfiguration(inConfig);

        Configuration finderConfig = inConfig.getChild("page-finder-factory");
        // Without a page-finder-factory element the default factory is used; when present, the
        // element only picks the class.
        fieldPageFinderFactory = (finderConfig == null) ? new DefaultPageFinderFactory()
            : (PageFinderFactory) newInstance(finderConfig);
        fieldPageFinderFactory.setSiteContext(this);
        // The factory receives the whole site configuration, not its own element.
        fieldPageFinderFactory.loadConfiguration(inConfig);

        Configuration wrapperConfig = inConfig.getChild("page-wrapper-factory");
        // Chosen and set up in the same way as the page finder factory.
        fieldPageWrapperFactory = (wrapperConfig == null) ? new DefaultPageWrapperFactory()
            : (PageWrapperFactory) newInstance(wrapperConfig);
        fieldPageWrapperFactory.setSiteContext(this);
        fieldPageWrapperFactory.loadConfiguration(inConfig);

        iter = inConfig.getChildren("error-handler").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            // configure gets the handler's own element before the handler is filed under its path.
            ErrorHandler handler = (ErrorHandler) newInstance(config);
            handler.configure(config);
            // Handlers with no path attribute are filed under the pattern "*".
            String path = valueOr(config.getAttribute("path"), "*");
            // Handlers that share a pattern share one list, in configuration order, and the map
            // keeps each pattern at its first appearance.
            List handlers = (List) fieldErrorHandlers.get(path);
            if (handlers == null) {
                handlers = new ArrayList();
                fieldErrorHandlers.put(path, handlers);
            }
            handlers.add(handler);
        }
    }

    /**
     * An action without a description takes its registered name as one, so the logon action is
     * described as "logon" unless it already has a description.
     */
    protected void addAction(String inName, Action inAction) {
        if (inAction.getDescription() == null) {
            inAction.setDescription(inName);
        }
        fieldActionManager.addAction(inName, inAction);
    }

    protected static String valueOr(String inValue, String inDefault) {
        return (inValue == null) ? inDefault : inValue;
    }

    /**
     * @return a new instance of the class named by the element's "classname" attribute
     */
    protected Object newInstance(Configuration inConfig) throws Exception {
        String classname = inConfig.getAttribute("classname");
        log.debug("Creating " + inConfig.getName() + " " + classname);
        // The class needs a no-argument constructor; a missing class or constructor throws and
        // stops load, so the site is not built.
        return Class.forName(classname).getDeclaredConstructor().newInstance();
    }

    /**
     * Generates the page at the path: through its template when it has one, else through the
     * page wrapper. The depth counts nested generations, to stop a template loop.
     */
    public void generatePage(String inPath, SyraTorContext inContext, OutputStream inOut, int inDepth) throws Throwable {
        // Depths 0 to 10 generate; 11 or more throws before the page is read.
        if (inDepth > 10) {
            throw new Exception("Templates nested too deeply at " + inPath);
        }
        // Each call builds the Page again from its configuration files, so changes to those files
        // show on the next generation.
        Page page = getPageManager().getPage(inPath);
        String template = page.getTemplateName();
        if (template == null) {
            // A page without a template goes through a wrapper made for this context, with styling
            // on (inUnstyled false).
            createPageWrapper(inContext).wrap(inContext, inPath, inOut, false);
        } else {
            // The template name becomes a site path under the template root, and that template
            // page writes the output with the same context.
            Page templatePage = getPageManager().getPage(getTemplatePath(template));
            templatePage.generate(inContext, inOut);
        }
        // Flushed after either branch so the output reaches the stream before the method returns.
        inOut.flush();
    }

    /**
     * The site path of a template, e.g. "main.vm" is "/templates/main.vm" with the template
     * root "/templates".
     */
    public String getTemplatePath(String inTemplateName) {
        // Exactly one slash joins root and name: root "" with "main.vm" gives "/main.vm", and root
        // "/templates/" with "/main.vm" gives "/templates/main.vm".
        String root = fieldTemplateRoot.endsWith("/") ? fieldTemplateRoot : fieldTemplateRoot + "/";
        return root + (inTemplateName.startsWith("/") ? inTemplateName.substring(1) : inTemplateName);
    }

    public PageFinder createPageFinder(SyraTorContext inContext) throws Exception {
        // Each call delegates to the factory chosen in load.
        return fieldPageFinderFactory.createPageFinder(inContext);
    }

    public PageWrapper createPageWrapper(SyraTorContext inContext) throws Exception {
        return fieldPageWrapperFactory.createPageWrapper(inContext);
    }

    /**
     * @return the error handlers of every path pattern that matches, in configuration order
     */
    public List getErrorHandlers(String inPath) {
        // A new list on each call; a path that several patterns match gets all of their lists, in
        // the order the patterns first appeared.
        List result = new ArrayList();
        Iterator iter = fieldErrorHandlers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (URLUtilities.matches((String) entry.getKey(), inPath)) {
                result.addAll((List) entry.getValue());
            }
        }
        return result;
    }

    public File getRoot() {
        return fieldRoot;
    }

    public File getContextRoot() {
        // Same directory as getRoot.
        return fieldRoot;
    }

    public File getWebInfPath() {
        return fieldWebInfPath;
    }

    public void setWebInfPath(File inWebInfPath) {
        fieldWebInfPath = inWebInfPath;
    }

    public String getStaticRoot() {
        return fieldStaticRoot;
    }

    public File getRealStaticRoot() {
        // The getReal* methods resolve the configured root string under the web root.
        return new File(fieldRoot, fieldStaticRoot);
    }

    public File getRealPageRoot() {
        return new File(fieldRoot, fieldPageRoot);
    }

    public String getTemplateRoot() {
        return fieldTemplateRoot;
    }

    public File getRealTemplateRoot() {
        return new File(fieldRoot, fieldTemplateRoot);
    }

    public String getDefaultPage() {
        return fieldDefaultPage;
    }

    public String getActionIdentifier() {
        return fieldActionIdentifier;
    }

    public ActionManager getActionManager() {
        return fieldActionManager;
    }

    public PageManager getPageManager() {
        return fieldPageManager;
    }

    public MimeTypeMap getMimeTypeMap() {
        return fieldMimeTypeMap;
    }

    public CharacterEncodingManager getCharacterEncodingManager() {
        return fieldCharacterEncodingManager;
    }

    public TransformerManager getTransformerManager() {
        return fieldTransformerManager;
    }

    public UserManager getUserManager() {
        return fieldUserManager;
    }

    public Generator getGenerator(String inName) {
        // Null for an unknown name, as with getRepository and getModule.
        return (Generator) fieldGenerators.get(inName);
    }

    public Repository getRepository(String inName) {
        return (Repository) fieldRepositories.get(inName);
    }

    public Repository getDefaultRepository() {
        return fieldDefaultRepository;
    }

    public Collection getModules() {
        // A live view of the module map, in order of first configuration.
        return fieldModules.values();
    }

    public SyraTorModule getModule(String inName) {
        return (SyraTorModule) fieldModules.get(inName);
    }
}
