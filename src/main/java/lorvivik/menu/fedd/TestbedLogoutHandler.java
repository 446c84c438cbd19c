/*
 * Logs out of the testbed by deleting the .login and .pwd files in the workspace root folder and
 * then calling Activator.logoutTestbed.
 */
package lorvivik.menu.fedd;

import lorvivik.Activator;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class TestbedLogoutHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		String loginPath = root.getLocation() + "/.login";
		String pwdPath = root.getLocation() + "/.pwd";
		
		File loginFile = new File(loginPath);
		File pwdFile = new File(pwdPath);
		
		if (loginFile.exists()) {
			// The result of delete is ignored, so logoutTestbed runs even if a file could not be
			// removed.
			loginFile.delete();
		}
		
		if (pwdFile.exists()) {
			pwdFile.delete();
		}
		
		Activator.getDefault().logoutTestbed();
		
		return null;
	}
}
