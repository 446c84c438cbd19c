/*
 * Checked exception that Activation throws when the user cancels or the activation wait runs out
 * of time.
 */
package lorvivik.projects.launch;

public class CanceledException extends Exception {

	public CanceledException() {
		super();
	}
	
	public CanceledException(Throwable t) {
		super(t);
	}
	
	public CanceledException(String s) {
		super(s);
	}

}
