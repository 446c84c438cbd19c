package lorvivik.testbed.seer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog asking for a user name and a (masked) password. The values stay readable after
 * {@link #open()} returns; both are null if the dialog was cancelled.
 */
public class LoginDialog extends Dialog {

	/** Optional message shown above the fields. */
	private String message;
	/** The dialog title. */
	private String title;
	/** The user name offered first. */
	private String defaultUser;
	/** User name field. */
	private Text userText;
	/** Password field. */
	private Text passwordText;
	/** The entered user name. */
	private String username;
	/** The entered password. */
	private String password;

	/**
	 * Creates the dialog.
	 *
	 * @param parent the parent shell
	 * @param message a message shown above the fields, or null
	 * @param defaultUser the user name offered first
	 * @param title the dialog title
	 */
	public LoginDialog(Shell parent, String message, String defaultUser, String title) {
		super(parent);
		this.message = message;
		this.defaultUser = defaultUser;
		this.title = title;
	}

	/**
	 * Sets the title.
	 *
	 * @param shell the dialog's shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	/**
	 * Creates the message, user name and password fields.
	 *
	 * @param parent the dialog area's parent
	 * @return the dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		if (message != null) {
			Label label = new Label(area, SWT.WRAP);
			label.setText(message);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
		new Label(area, SWT.NONE).setText("User name:");
		userText = new Text(area, SWT.BORDER);
		userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (defaultUser != null)
			userText.setText(defaultUser);
		new Label(area, SWT.NONE).setText("Password:");
		passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		passwordText.setLayoutData(data);
		passwordText.setFocus();
		return area;
	}

	/**
	 * Keeps the entered values before the fields are disposed.
	 */
	@Override
	protected void okPressed() {
		username = userText.getText();
		password = passwordText.getText();
		super.okPressed();
	}

	/**
	 * Returns the entered user name.
	 *
	 * @return the user name, or null if cancelled
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Returns the entered password.
	 *
	 * @return the password, or null if cancelled
	 */
	public String getPassword() {
		return password;
	}
}
