package lorvivik;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleFactory;

/**
 * Opens the plug-in's console from the Console view's Open Console menu.
 */
public class ConsoleFactory implements IConsoleFactory {

	/**
	 * Shows the plug-in's console in the Console view.
	 */
	@Override
	public void openConsole() {
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(EworkbenchUtilities.getConsole());
	}
}
