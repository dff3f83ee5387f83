package com.zenravia.generators;

import com.anthonyeden.lib.config.Configuration;

import java.io.OutputStream;
import java.util.List;

import org.syrator.Generator;
import org.syrator.Page;
import org.syrator.SiteContext;
import org.syrator.SyraTorContext;

/**
 * The common parts of generators: the name, the site, and nesting. A generator configuration
 * may hold a nested generator element, whose "name" attribute names the generator that makes
 * the input of this one.
 */
public abstract class AbstractGenerator implements Generator {

    protected String fieldName;
    protected SiteContext fieldSiteContext;
    protected Configuration fieldConfiguration;

    protected AbstractGenerator(String inName) {
        fieldName = inName;
    }

    public String getName() {
        return fieldName;
    }

    public void init(SiteContext site, Configuration configuration) throws Exception {
        fieldSiteContext = site;
        fieldConfiguration = configuration;
    }

    protected SiteContext getSiteContext() {
        return fieldSiteContext;
    }

    protected Configuration getConfiguration() {
        return fieldConfiguration;
    }

    /**
     * Runs the nested generator of the configuration into the output.
     */
    protected void subGenerate(SyraTorContext context, Configuration config, OutputStream output) throws Throwable {
        Configuration child = config.getChild("generator");
        getSubGenerator(child).generate(context, child, output);
    }

    protected Generator getSubGenerator(Configuration inChild) throws Exception {
        String name = inChild.getAttribute("name");
        Generator generator = getSiteContext().getGenerator(name);
        if (generator == null) {
            throw new Exception("No generator named \"" + name + "\"");
        }
        return generator;
    }

    /**
     * @return the related content of the nested generator, if there is one, else null
     */
    public List getRelatedEditableContent(Page page, Configuration genConfig) throws Exception {
        if (genConfig == null || genConfig.getChild("generator") == null) {
            return null;
        }
        Configuration child = genConfig.getChild("generator");
        return getSubGenerator(child).getRelatedEditableContent(page, child);
    }
}
