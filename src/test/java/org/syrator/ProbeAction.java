package org.syrator;

import com.anthonyeden.lib.config.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syrator.action.Action;

/**
 * A test module whose one action, "probe", records the "stage" value of its configuration (or
 * of the request's "stage" parameter) and puts it into the context as "probed".
 */
public class ProbeAction implements SyraTorModule, Action {

    public static final List STAGES = Collections.synchronizedList(new ArrayList());

    private String description;

    public void init(SiteContext site, Configuration configuration) {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String inDescription) {
        description = inDescription;
    }

    public Map getDefinedActions() {
        Map actions = new HashMap();
        actions.put("probe", this);
        return actions;
    }

    public void destroy() {
    }

    public void execute(SyraTorContext context, Configuration configuration) {
        String stage = (configuration == null) ? "parameter" : configuration.getChildValue("stage");
        STAGES.add(stage);
        context.put("probed", stage);
    }
}
