package lorvivik;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Helpers the plug-in's parts share.
 */
public class EworkbenchUtilities {

	/** The name of the plug-in's console. */
	public static final String CONSOLE_NAME = "lorvivik";

	/**
	 * The plug-in's one message console, found in the console manager or created and added there.
	 * Safe to call from any thread.
	 * @return the console
	 */
	public static synchronized MessageConsole getConsole() {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole console : manager.getConsoles()) {
			if (CONSOLE_NAME.equals(console.getName()) && console instanceof MessageConsole) {
				return (MessageConsole) console;
			}
		}
		MessageConsole console = new MessageConsole(CONSOLE_NAME, null);
		manager.addConsoles(new IConsole[] { console });
		return console;
	}
}
