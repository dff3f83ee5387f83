package org.syrator;

/**
 * Renders other pages of the site into a string, for use inside templates.
 */
public interface PageFinder {

    String get(String inPath) throws Throwable;

    String get(String inPath, boolean inStyled) throws Throwable;
}
