package lorvivik.testbed.dialog;

import lorvivik.testbed.fedd.FeddService;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The user's experiments on the testbed, one line each: name, fedid and status.
 */
public class ExperimentsPage extends PreferencePage {

	/**
	 * Creates the page.
	 */
	public ExperimentsPage() {
		setTitle("Experiments");
		noDefaultAndApplyButton();
	}

	/**
	 * Asks the testbed for the experiments and shows them.
	 * 
	 * @param parent
	 *            the page's parent
	 * @return the page's contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		new Label(c, SWT.NONE).setText("Name:fedid:status");
		String status;
		try {
			status = FeddService.getExperimentsStatus().trim();
		} catch (Exception e) {
			status = "Cannot reach the testbed: " + e;
		}
		Text text = new Text(c, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(status.isEmpty() ? "No experiments" : status);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		return c;
	}
}
