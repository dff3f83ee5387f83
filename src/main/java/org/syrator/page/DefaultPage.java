package org.syrator.page;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.filter.PermissionFilter;

import java.util.Iterator;

import org.syrator.Generator;
import org.syrator.Repository;
import org.syrator.SiteContext;
import org.syrator.action.ActionManager;

/**
 * A page set up from its own configuration file (the page path with ".xconf" added, if there
 * is one) over the configuration of its page type. Both may hold: template, generator (with its
 * configuration, "name" naming the generator), property (name, optional locale), action (name),
 * view-permission and edit-permission (a permission the user must hold; empty: any logged-on
 * user), repository (a repository name) and values read by modules, e.g. pageEditor.
 */
public class DefaultPage extends AbstractPage {

    protected Configuration fieldConfiguration;
    protected Configuration fieldTypeConfiguration;
    protected Generator fieldGenerator;
    protected Configuration fieldGeneratorConfiguration;
    protected Repository fieldRepository;

    public DefaultPage(SiteContext inSite, String inPath, String inPageName, String inPageType,
            Configuration inConfiguration, Configuration inTypeConfiguration) throws Exception {
        super(inSite, inPath, inPageName, inPageType);
        fieldConfiguration = inConfiguration;
        fieldTypeConfiguration = inTypeConfiguration;

        String template = getConfigurationChildValue("template");
        setTemplateName(((template == null) || (template.length() == 0)) ? null : template);

        Configuration genConfig = getConfigurationChild("generator");
        String generatorName = (genConfig == null) ? "file" : genConfig.getAttribute("name");
        fieldGenerator = inSite.getGenerator(generatorName);
        if (fieldGenerator == null) {
            throw new Exception("No generator named \"" + generatorName + "\" for " + inPath);
        }
        fieldGeneratorConfiguration = genConfig;

        String repository = getConfigurationChildValue("repository");
        fieldRepository = (repository == null) ? inSite.getDefaultRepository() : inSite.getRepository(repository);

        ActionManager actions = inSite.getActionManager();
        loadPageConfiguration(inTypeConfiguration, actions);
        loadPageConfiguration(inConfiguration, actions);
    }

    protected void loadPageConfiguration(Configuration inConfig, ActionManager inActions) throws Exception {
        if (inConfig == null) {
            return;
        }
        Iterator iter = inConfig.getChildren("property").iterator();
        while (iter.hasNext()) {
            Configuration property = (Configuration) iter.next();
            setProperty(property.getAttribute("name"), property.getValue(), property.getAttribute("locale"));
        }
        iter = inConfig.getChildren("action").iterator();
        while (iter.hasNext()) {
            getPageActions().add(inActions.createActionWrapper((Configuration) iter.next()));
        }
        if (inConfig.getChild("view-permission") != null) {
            setViewFilter(createFilter(inConfig.getChildValue("view-permission")));
        }
        if (inConfig.getChild("edit-permission") != null) {
            setEditFilter(createFilter(inConfig.getChildValue("edit-permission")));
        }
    }

    protected PermissionFilter createFilter(String inPermission) {
        return new PermissionFilter(inPermission.length() == 0 ? null : inPermission);
    }

    /**
     * @return the child of the page's own configuration, else of its type's configuration
     */
    protected Configuration getConfigurationChild(String inName) {
        Configuration child = (fieldConfiguration == null) ? null : fieldConfiguration.getChild(inName);
        if (child == null && fieldTypeConfiguration != null) {
            child = fieldTypeConfiguration.getChild(inName);
        }
        return child;
    }

    public String getConfigurationChildValue(String inName) {
        Configuration child = getConfigurationChild(inName);
        return (child == null) ? null : child.getValue();
    }

    public String getContentPath() {
        return getPath();
    }

    public Repository getRepository() {
        return fieldRepository;
    }

    protected Generator getGenerator() {
        return fieldGenerator;
    }

    protected Configuration getGeneratorConfiguration() {
        return fieldGeneratorConfiguration;
    }
}
