/*
 * Shows a small shell that asks for a user name and a certificate file, and on OK calls
 * FeddService.generateKeys with both under a busy cursor. The user and certPath fields belong to
 * the handler object, not to the shell, and the Browse and OK listeners share them. While the same
 * handler instance is reused, the last user name entered and the last certificate chosen carry
 * over to the next dialog.
 */
package lorvivik.menu.fedd;

import lorvivik.testbed.fedd.FeddService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class FeddGenerateKeyHandler extends AbstractHandler {

	private String user;
	private String certPath;
	
	public FeddGenerateKeyHandler() {
		super();
		// Default for the user field: the operating-system login name.
		user = System.getProperty("user.name");
		certPath = null;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
	    
		// SWT.NONE gives no title bar or close box, so the code closes the shell only through OK
		// after a chosen certificate or through Cancel.
		final Shell newShell = new Shell(shell, SWT.NONE);
		// Three columns: each label takes one, and the user field spans two. The certificate field
		// and Browse share a row, and OK and Cancel start a new row.
		newShell.setLayout(new GridLayout(3, false));

		Label userLabel = new Label(newShell, SWT.NONE);
		userLabel.setText("User name: ");

		// OK passes the name in this field, pre-filled with the user field set in the constructor.
		final Text userText = new Text(newShell, SWT.BORDER);
		userText.setText(user);
		GridData gdata1 = new GridData();
		gdata1.horizontalSpan = 2;
		userText.setLayoutData(gdata1);

		Label certLabel = new Label(newShell, SWT.NONE);
		certLabel.setText("Certificate: ");

		final Text certText = new Text(newShell, SWT.BORDER);
		GridData gdata2 = new GridData();
		gdata2.widthHint = 150;
		certText.setLayoutData(gdata2);
		// Read-only and disabled, so Browse is the only way to set certPath.
		certText.setEditable(false);
		certText.setEnabled(false);

		
		Button browse = new Button(newShell, SWT.PUSH);
		browse.setText("Browse");
		browse.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
				// certPath is shared with the OK listener. A cancelled dialog keeps an earlier
				// choice.
				String chosen = dialog.open();
				// the dialog returns null when cancelled
				if (chosen != null) {
					certPath = chosen;
					certText.setText(certPath);
				}
			}
			
		});
		
		Button ok = new Button(newShell, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		Button cancel = new Button(newShell, SWT.PUSH);
		cancel.setText("Cancel");

		ok.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a chosen certificate, OK does nothing and shows no message.
				if (certPath != null) {
					user = userText.getText();
					// showWhile runs generateKeys on the UI thread and returns when it finishes,
					// so the UI is blocked meanwhile and Done appears only after it returns
					// normally.
					BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {

						@Override
						public void run() {
							FeddService.generateKeys(certPath, user);	
						}
						
					});
					
					Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
					MessageDialog.openInformation(shell, "Status", "Done");
					newShell.dispose();	
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		cancel.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				newShell.dispose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		newShell.pack();
		newShell.open();
		
		return null;
	}
}
