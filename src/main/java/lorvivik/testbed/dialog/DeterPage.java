package lorvivik.testbed.dialog;

import lorvivik.testbed.fedd.FeddService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The testbed account: whether the keys for the federation service have been generated, and the
 * login stored for the testbed's SSH host.
 */
public class DeterPage extends PreferencePage {

	/**
	 * Creates the page.
	 */
	public DeterPage() {
		setTitle("Deter");
		noDefaultAndApplyButton();
	}

	/**
	 * Shows the key and login state.
	 * 
	 * @param parent
	 *            the page's parent
	 * @return the page's contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		Path ws = Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		new Label(c, SWT.NONE).setText(FeddService.keysExist()
				? "Keys: generated (" + ws.resolve("fedid.pem") + ", " + ws.resolve("keystore") + ")"
				: "Keys: not generated. Use Generate Keys first.");
		String login = "Login: none stored";
		try {
			if (Files.exists(ws.resolve(".login"))) {
				login = "Login: " + new String(Files.readAllBytes(ws.resolve(".login"))).trim();
			}
		} catch (IOException e) {
			login = "Login: cannot be read: " + e.getMessage();
		}
		new Label(c, SWT.NONE).setText(login);
		return c;
	}
}
