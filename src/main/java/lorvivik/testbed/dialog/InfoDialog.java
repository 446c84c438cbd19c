package lorvivik.testbed.dialog;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog showing the testbed pages of a preference manager: the account, its project and its
 * experiments.
 */
public class InfoDialog extends PreferenceDialog {

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param manager
	 *            the pages
	 */
	public InfoDialog(Shell parentShell, PreferenceManager manager) {
		super(parentShell, manager);
	}

	/**
	 * Titles the dialog's shell.
	 * 
	 * @param newShell
	 *            the shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Testbed Information");
	}
}
