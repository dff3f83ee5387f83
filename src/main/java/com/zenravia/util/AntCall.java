/*
 * Runs an Ant build target inside the running JVM. Callers set the build file path and any number
 * of name/value arguments, then call executeTarget. Each run builds a fresh Ant project, logs at
 * info level to the standard streams and passes the arguments to it as user properties.
 */
package com.zenravia.util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a target of an Ant build file in this JVM, with arguments given as Ant properties.
 */
public class AntCall {

    private static final Log log = LogFactory.getLog(AntCall.class);

    /** The build file. */
    protected String fieldFileTarget;

    /** Property name to value. */
    protected Map fieldArguments = new HashMap();

    public void setFileTarget(String inFileTarget) {
        fieldFileTarget = inFileTarget;
    }

    public void setArgument(String inName, String inValue) {
        // A repeated name replaces the earlier value, and arguments stay for every later
        // executeTarget call because nothing clears the map.
        fieldArguments.put(inName, inValue);
    }

    /**
     * Runs the target; a failing build throws org.apache.tools.ant.BuildException.
     */
    public void executeTarget(String inTarget) {
        // setFileTarget must be called first, because a null path makes the File constructor throw
        // NullPointerException.
        File buildFile = new File(fieldFileTarget);
        log.info("Running target " + inTarget + " of " + buildFile);
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.err);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        project.init();
        Iterator iter = fieldArguments.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // User properties are set before the build file is parsed, so property tasks in the
            // file cannot override these arguments.
            project.setUserProperty((String) entry.getKey(), (String) entry.getValue());
        }
        project.setUserProperty("ant.file", buildFile.getAbsolutePath());
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(inTarget);
    }
}
