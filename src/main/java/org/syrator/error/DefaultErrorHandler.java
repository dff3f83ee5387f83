package org.syrator.error;

import org.syrator.SyraTorError;

/**
 * Default error handler.
 */
public class DefaultErrorHandler extends AbstractErrorHandler {

	/**
	 * Handle an error.
	 */
	public void handleError(SyraTorError error, String path) {
		
		// Only the stack trace is printed; the path argument is not used.
		error.getError().printStackTrace();
		
	}
	
}
