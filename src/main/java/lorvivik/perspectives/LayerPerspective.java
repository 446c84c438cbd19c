/*
 * Builds a fixed initial page layout with the editor area shown; no views are added here.
 */
package lorvivik.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class LayerPerspective implements IPerspectiveFactory {

	public static final String ID = "lorvivik.topology.LayerPerspective";
	
	public void createInitialLayout(IPageLayout layout) {
		
		layout.setEditorAreaVisible(true);
		layout.setFixed(true);
	}

}
