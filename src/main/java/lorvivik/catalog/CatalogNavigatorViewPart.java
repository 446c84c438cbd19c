package lorvivik.catalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the local working copies of the catalog repositories as a tree of java.io.File and
 * publishes the selected file, which the catalog view follows.
 */
public class CatalogNavigatorViewPart extends ViewPart {

	public static final String id = "lorvivik.catalog.CatalogNavigatorViewPart";

	private TreeViewer viewer;

	/**
	 * Creates the tree, makes it the part's selection provider and fills it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			/**
			 * The working copies on disk of the repository list given as input.
			 */
			@Override
			public Object[] getElements(Object input) {
				List<File> dirs = new ArrayList<File>();
				for (Object r : (List<?>) input) {
					if (((Repository) r).getLocalDirectory().isDirectory()) dirs.add(((Repository) r).getLocalDirectory());
				}
				return dirs.toArray();
			}

			/**
			 * The files of a folder by name, without hidden ones and the clients' CVS folders.
			 */
			@Override
			public Object[] getChildren(Object e) {
				File[] files = ((File) e).listFiles(f -> !f.getName().startsWith(".") && !f.getName().equals("CVS"));
				if (files == null) return new Object[0];
				Arrays.sort(files);
				return files;
			}

			/**
			 * The folder holding the file.
			 */
			@Override
			public Object getParent(Object e) {
				return ((File) e).getParentFile();
			}

			/**
			 * Folders may have children.
			 */
			@Override
			public boolean hasChildren(Object e) {
				return ((File) e).isDirectory();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			/**
			 * The file's name.
			 */
			@Override
			public String getText(Object e) {
				return ((File) e).getName();
			}

			/**
			 * The workbench's folder or file image.
			 */
			@Override
			public Image getImage(Object e) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(((File) e).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
			}
		});
		getSite().setSelectionProvider(viewer);
		reloadTree();
	}

	/**
	 * Re-reads the catalog repositories and their working copies.
	 */
	public void reloadTree() {
		viewer.setInput(Catalog.getRepositories());
	}

	/**
	 * Gives the tree the focus.
	 */
	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
