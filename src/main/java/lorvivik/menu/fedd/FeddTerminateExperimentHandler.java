/*
 * Lists the user's active experiments, as returned by FeddService.getMyActiveExperiments, in a
 * multi-select shell and passes the chosen names to Termination.terminate when Terminate is
 * pressed.
 */
package lorvivik.menu.fedd;

import lorvivik.projects.launch.Termination;
import lorvivik.testbed.fedd.FeddService;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.rpc.ServiceException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class FeddTerminateExperimentHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		
		ArrayList<String> experiments = null;
		
		// On a Fedd failure an error dialog is shown and experiments stays null, so the No Active
		// Experiments dialog follows it as well.
		try {
			experiments = FeddService.getMyActiveExperiments();
		} catch (MalformedURLException e1) {
			MessageDialog.openError(shell, "Error", "Fedd Error");
			e1.printStackTrace();
		} catch (RemoteException e1) {
			MessageDialog.openError(shell, "Error", "Fedd Error");
			e1.printStackTrace();
		} catch (ServiceException e1) {
			MessageDialog.openError(shell, "Error", "Fedd Error");
			e1.printStackTrace();
		}
		
		if (experiments == null || experiments.size() == 0) {
			MessageDialog.openConfirm(shell, "No Experiments", "No Active Experiments");
			return null;
		}
		
		// SWT.NONE gives no title bar, so the code closes the shell only through Terminate or
		// Cancel.
		final Shell newShell = new Shell(shell, SWT.NONE);
		// Two equal columns: the label and the list span both, and the Terminate and Cancel
		// buttons share the last row.
		newShell.setLayout(new GridLayout(2, true));

		Label label = new Label(newShell, SWT.NONE);
		label.setText("Select Experiment(s)");
		GridData gdata1 = new GridData();
		gdata1.horizontalSpan = 2;
		label.setLayoutData(gdata1);
		
		// SWT.MULTI allows several experiments to be ended in one call.
		final List list = new List(newShell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gdata2 = new GridData();
		gdata2.horizontalSpan = 2;
		list.setLayoutData(gdata2);
		// The list is filled once, so experiments ended elsewhere while the shell is open still
		// appear.
		String[] items = new String[experiments.size()];
		experiments.toArray(items);
		list.setItems(items);
		
		Button ok = new Button(newShell, SWT.PUSH);
		ok.setText("Terminate");
		ok.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		Button cancel = new Button(newShell, SWT.PUSH);
		cancel.setText("Cancel");

		ok.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelection gives an empty array when nothing is selected, and that array is
				// still passed to terminate before the shell closes.
				Termination.terminate(list.getSelection());
				newShell.dispose();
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
