/*
 * Routes each filtered request to a shared WspEngine unless its URI falls under a configured
 * pass-through prefix, in which case the rest of the filter chain handles it. init reuses the
 * engine that the WspEngine constructor stores in the servlet context, building one only when none
 * is there yet.
 */
package com.zenravia.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WspFilter implements Filter {

    private WspEngine wspEngine;

    /** Path prefixes left to the web application's servlets (init-param "pass-through", comma-separated). */
    private String[] passThrough = new String[0];

    public void destroy() {

    }

    public void doFilter(ServletRequest inRequest, ServletResponse inResponse, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest)inRequest;
        HttpServletResponse response = (HttpServletResponse)inResponse;

        for (int i = 0; i < passThrough.length; i++) {
            // Plain prefix test on context path plus prefix: with context "/app" and prefix
            // "/soap", both "/app/soap/x" and "/app/soapserver" pass through.
            if (request.getRequestURI().startsWith(request.getContextPath() + passThrough[i])) {
                chain.doFilter(inRequest, inResponse);
                return;
            }
        }

        if(wspEngine == null) {
            response.getWriter().print("<html>WSP Server is not initialized, please check the logs for errors</html>");
            return;
        }

        wspEngine.render(request, response);
    }

    public void init(FilterConfig inConfig) {

		wspEngine = (WspEngine)inConfig.getServletContext().getAttribute(WspEngine.CONTEXT_ATTR_NAME);
		String paths = inConfig.getInitParameter("pass-through");
		if (paths != null && paths.trim().length() > 0) {
			// Trimming and then splitting on commas with any surrounding whitespace turns " /a ,
			// /b " into ["/a", "/b"]; an absent or blank parameter keeps the empty array, so every
			// request is rendered.
			passThrough = paths.trim().split("\\s*,\\s*");
		}
		if( wspEngine == null ) {
			wspEngine = new WspEngine(inConfig.getServletContext());
		}
		
    }


}
