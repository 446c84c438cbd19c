/*
 * Builds a fixed initial page layout with the editor area hidden; no views are added here.
 */
package lorvivik.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ExecutionPerspective implements IPerspectiveFactory {

	public static final String ID = "lorvivik.traffic.TrafficPerspective";
	
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
	}

}
