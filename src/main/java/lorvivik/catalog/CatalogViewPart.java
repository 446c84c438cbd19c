package lorvivik.catalog;

import lorvivik.Activator;
import lorvivik.catalog.index.CatalogIndex;
import lorvivik.catalog.index.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.ViewPart;

/**
 * Component for the User Interface needed to search for files that are being catalogued by the
 * "Catalog Server".
 */
public class CatalogViewPart extends ViewPart implements ISelectionListener {
	
	public static final String ID = "lorvivik.catalog.CatalogViewPart";
	
	
	/**
	 * Column indices used with setText/getText; they must match the order in which reloadIndex
	 * creates the four TableColumns.
	 */
	protected static final int COL_NAME = 0;
	protected static final int COL_TYPE = 1;
	protected static final int COL_REPO = 2;
	protected static final int COL_PATH = 3;
	
	/**
	 * These labels are both the combo entries and the values the filter in reloadIndex compares
	 * against, so renaming one changes both.
	 */
	protected static final String TYPE_ALL = "All";
	protected static final String TYPE_FILE = "File Name";
	protected static final String TYPE_DESC = "Descriptor";
	protected static final String TYPE_META = "Metadata";
	
	/**
	 * SWT Color.
	 */
	protected static final Color WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	
	private Table table;
	private Repository currentRepository;
	private File currentDirectory;	
	
	
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		//add this component to the listeners of selection events committed by the user.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		
		//create a layout with a simple grid with 1 column.
		parent.setLayout(new GridLayout(1, false));
		
		
		
		
		// Search bar row: five cells, one each for the keyword field, type combo and the three
		// buttons.
		Composite scomp = new Composite(parent, SWT.NONE);
		scomp.setLayout(new GridLayout(5, false));
		final Text keywords = new Text(scomp, SWT.SINGLE | SWT.BORDER);
		final Combo combo = new Combo(scomp, SWT.NONE);
		combo.add(TYPE_ALL);
		combo.add(TYPE_FILE);
		combo.add(TYPE_DESC);
		combo.add(TYPE_META);
		combo.select(0);
		final Button search = new Button(scomp, SWT.PUSH);
		search.setText("Search");
		final Button reset = new Button(scomp, SWT.PUSH);
		reset.setText("Reset");
		final Button reload = new Button(scomp, SWT.PUSH);
		reload.setText("Reload");
		
		
		
		
						
		
		
		//create the widget to display the results of a search for files in a repository.
		table = new Table(parent, SWT.SINGLE);		
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		//set-up the headers.
		table.setHeaderVisible(true);		
		table.setLinesVisible(true);
		
		search.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String key = keywords.getText();
				key = key.trim();
				// The text, not the selected entry, as the user may type a type instead of picking one.
				String type = combo.getText();
				// A blank or whitespace-only keyword lists every indexed file, the same as Reset.
				if (key.isEmpty()) reloadIndex(null, null);
				else reloadIndex(key, type);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		reset.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				keywords.setText("");
				reloadIndex(null, null);			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		reload.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reloadIndex(null, null);				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		
		
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				if (e.item instanceof TableItem) {
					TableItem row = (TableItem)e.item;
					String path = row.getText(COL_PATH);
					// COL_PATH holds the repository-relative path built in reloadIndex, which is
					// the form the index is searched by.
					Item item = currentRepository.getIndex().findItem(path, currentRepository.getRepository());
					Activator.getDefault().getCatalogEventAdapter().fireCatalogItemSelected(currentRepository, item);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* do nothing */
			}			
		});
		
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on the empty area with no row selected has nothing to copy.
				if (table.getSelectionIndex() == -1) return;
				try {
					TableItem row = table.getItem(table.getSelectionIndex());			
					// The File stored under "localfile" by reloadIndex; its stream becomes the
					// content of the new workspace file.
					File localfile = (File)row.getData("localfile");
					FileInputStream is = new FileInputStream(localfile);							
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					SaveAsDialog dialog = new SaveAsDialog(shell);
					int result = dialog.open();
			        if (result == Window.OK) {
			        	IPath path = dialog.getResult();
			        	IFile newfile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			        	// IFile.create throws CoreException if a resource already exists at the
			        	// chosen path.
			        	newfile.create(is, true, null);
			        	MessageDialog.openInformation(shell, "Done", "Done");
			        } else {
			        	// IFile.create closes the stream; on cancel it is closed here.
			        	is.close();
			        }
				} catch (IOException e1) {
					e1.printStackTrace();
					MessageDialog.openError(getSite().getShell(), "Error", e1.getMessage());
				} catch (CoreException e2) {
					e2.printStackTrace();
					MessageDialog.openError(getSite().getShell(), "Error", e2.getMessage());
				}
			}
			@Override
			public void mouseDown(MouseEvent e) { /* do nothing*/ }
			@Override
			public void mouseUp(MouseEvent e) { /* do nothing*/ }				
		});
		
	}

	@Override
	public void setFocus() {}
	
	
	/**
	 * Refills the table with the indexed files of the current directory, optionally filtered by keywords.
	 */
	private void reloadIndex(String keywords, String type) {
		// Does nothing until a directory inside a known repository has been selected in the
		// navigator.
		if (currentRepository != null && currentDirectory != null) {
			CatalogIndex index = currentRepository.getIndex();
			String remoteRepoPath = currentRepository.getRepository();
			String localRepoPath = currentRepository.getLocalDirectory().getAbsolutePath();	
			String localDirPath = currentDirectory.getAbsolutePath();
			// Pattern.quote makes path characters such as '\' or '.' literal. E.g. repo
			// /home/u/repo and dir /home/u/repo/docs give "/docs"; the repo root itself gives "".
			String relativeDirPath = localDirPath.replaceFirst(Pattern.quote(localRepoPath), "");
			
			
			//create the columns on first use, otherwise remove all the rows in the table.
			if (table.getColumnCount() == 0) {
				
				TableColumn c1 = new TableColumn(table, SWT.LEFT);
				TableColumn c2 = new TableColumn(table, SWT.LEFT);
				TableColumn c3 = new TableColumn(table, SWT.LEFT);
				TableColumn c4 = new TableColumn(table, SWT.LEFT);
				
				//set-up the headers.
				c1.setWidth(150); c1.setText("File");							
				c2.setWidth(150); c2.setText("Type");
				c3.setWidth(400); c3.setText("Repository");
				c4.setWidth(400); c4.setText("Path");
				
			} else {
				table.removeAll();
			}
			
			// Only direct children are listed; subdirectories are skipped, not descended into.
			File[] files = currentDirectory.listFiles();		
			for (File file : files) {
				if (!file.isDirectory()) {
					String relativeFilePath = relativeDirPath + "/" + file.getName();
					// Index paths carry no leading slash: "/docs" + "/" + "a.txt" becomes
					// "docs/a.txt", and at the repo root "" + "/a.txt" becomes "a.txt".
					if (relativeFilePath.startsWith("/")) relativeFilePath = relativeFilePath.replaceFirst("/", "");
					
					// Local files without an index entry for this repository are never shown.
					Item item = index.findItem(relativeFilePath, remoteRepoPath);
					
					if (item != null) {
						
						// A null keyword shows all. File-name matching is case-sensitive, while
						// descriptor and metadata matching are case-insensitive. A type not among
						// the four labels lets every item through.
						if (keywords == null 
							|| (type.equals(TYPE_ALL)
									? relativeFilePath.indexOf(keywords) != -1 || item.searchDescriptors(keywords) || item.searchMeta(keywords)
								: type.equals(TYPE_FILE) ? relativeFilePath.indexOf(keywords) != -1
								: type.equals(TYPE_DESC) ? item.searchDescriptors(keywords)
								: !type.equals(TYPE_META) || item.searchMeta(keywords))) {	
								TableItem row = new TableItem(table, SWT.NONE);
								row.setText(COL_NAME, file.getName());
								row.setText(COL_TYPE, item.getType());
								row.setText(COL_REPO, currentRepository.getRepository());
								row.setText(COL_PATH, relativeFilePath);
								// Read back by the double-click handler to copy this file into the
								// workspace.
								row.setData("localfile", file);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Capturing events for selections committed in the local repository navigator.  This will allow us
	 * to update the contents of this view, so that it displays information about the items
	 * stored in "Catalog Server".
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {		
		// Only selections from the catalog navigator update this view; other parts are ignored.
		if (part instanceof CatalogNavigatorViewPart) {
			Object e = ((IStructuredSelection)selection).getFirstElement();
			// An empty selection, or one that is not a File, clears the table but keeps the
			// current repository and directory.
			if (e != null && e instanceof File) {
				File dir = (File)e;
				if (dir.isDirectory()) {
					File tempDir = dir;					
					// Walk up from the selected directory to the nearest ancestor registered as a
					// repository. If none is found, state and table stay unchanged.
					do {
						if (Catalog.getRepositoryOf(tempDir) != null) {				
							currentRepository = Catalog.getRepositoryOf(tempDir);
							currentDirectory = dir;
							reloadIndex(null, null);
							return;
						}
						tempDir = tempDir.getParentFile();
					} while (tempDir != null);
				}
			} else {
				table.removeAll();
			}
		}		
	}
	
	
	/**
	 * Method invoked when this viewer is closed.
	 */
	@Override
	public void dispose() {
		// Stops selectionChanged calls once the view and its table are gone.
		super.dispose();
		//remove this component from the listeners of selection events committed by the user.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
	}
	
	
}
