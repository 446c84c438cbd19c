package lorvivik.testbed.dialog;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The testbed project the runs use.
 */
public class ProjectsPage extends PreferencePage {

	/**
	 * Creates the page.
	 */
	public ProjectsPage() {
		setTitle("Projects");
		noDefaultAndApplyButton();
	}

	/**
	 * Shows the project.
	 * 
	 * @param parent
	 *            the page's parent
	 * @return the page's contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		new Label(c, SWT.NONE).setText("Project: Deter");
		new Label(c, SWT.NONE).setText("Scenario runs reach their experiments' control computer as control.<experiment>.Deter.");
		return c;
	}
}
