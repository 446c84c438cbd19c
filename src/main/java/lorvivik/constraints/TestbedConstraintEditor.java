/*
 * Shows a testbed constraints file as an editable form of rows, one row per node, connection, LAN
 * or cloud entry, and writes the rows back on save. setInput loads the Constraints from the file's
 * path, then createPartControl turns each loaded entry into a row through addConstraintComposite,
 * which the Add button also uses to make empty rows. Each row is a composite kept in one of four
 * lists, and doSave reads every row's fields by child position into a new Constraints before
 * exporting it. Any text edit, added row or deleted row sets the dirty flag, and a completed save
 * clears it.
 */
package lorvivik.constraints;

import lorvivik.constraints.testbed.persistence.Cloud;
import lorvivik.constraints.testbed.persistence.Computer;
import lorvivik.constraints.testbed.persistence.Connection;
import lorvivik.constraints.testbed.persistence.Constraints;
import lorvivik.constraints.testbed.persistence.Lan;
import lorvivik.constraints.testbed.persistence.TestbedConstraintsPersistence;
import lorvivik.topology.model.ElementType;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The testbed constraint editor
 *
 */
public class TestbedConstraintEditor extends EditorPart implements ModifyListener{

    /**
     * Builds a fresh Constraints from the rows in list order, so entries are written grouped as
     * nodes, connections, LANs and clouds, each group in the order its rows were created.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
	Constraints constraints = new Constraints();
	//Handle Nodes
	for (Composite comp: nodeComposites)
	{
	    // Fields are found by child index, which must match the creation order in
	    // addConstraintComposite: for a node row 0 is the blank label, 1 the Prefix label, 2 the
	    // combo, 4 Count, 6 Connectivity, 8 Realization and 9 the delete button.
	    Control children[] = comp.getChildren();
	    String prefix = ((Combo)children[2]).getText();
	    String max = ((Text)children[4]).getText();
	    String fanout = ((Text)children[6]).getText();
	    String realize = ((Text)children[8]).getText();
	    // Integer.valueOf does not trim, so a Count of "3" gives 3 but " 3" or an empty field
	    // throws NumberFormatException, leaving doSave before the export with the file and the
	    // dirty flag unchanged.
	    Computer computer = new Computer(prefix,
		    Integer.valueOf(max).intValue(),
		    fanout,
		    realize
	    );
	    constraints.addComputer(computer);
	}
	//Handle Connections
	for (Composite comp: connComposites)
	{
	    // Connection, LAN and cloud rows share one shape of eight children, so their three fields
	    // sit at 2, 4 and 6 and the delete button at 7.
	    Control children[] = comp.getChildren();
	    String chw = ((Text)children[2]).getText();
	    String cmax = ((Text)children[4]).getText();
	    String cfanout = ((Text)children[6]).getText();
	    // Capacity becomes the first constructor argument, the value addConstraintComposite shows
	    // from getType when loading.
	    Connection connection = new Connection(Integer.valueOf(chw).intValue(),
		    Integer.valueOf(cmax).intValue(),
		    Integer.valueOf(cfanout).intValue()
	    );
	    constraints.addConnection(connection);
	}
	
	//Handle LAN
	for (Composite comp: lanComposites)
	{
		Control children[] = comp.getChildren();
		String src = ((Text)children[2]).getText();
		String dest = ((Text)children[4]).getText();
		String method = ((Text)children[6]).getText();
		Lan lan = new Lan(src,dest,method);
		constraints.addLan(lan);
	}
	
	//Handle Clouds
		for (Composite comp : cloudComposites)
	{
	    Control children[] = comp.getChildren();
	    String prefix = ((Text)children[2]).getText();
	    String location = ((Text)children[4]).getText();
	    String factor = ((Text)children[6]).getText();
	    // Only the factor is parsed; prefix and location are stored as typed.
	    Cloud cloud = new Cloud(prefix,
		    location,
		    Integer.valueOf(factor).intValue()
	    );
	    constraints.addCloud(cloud);
	}
	
	// Written once after the loops, so a form with no rows empties the file.
	IFile file = ((IFileEditorInput)getEditorInput()).getFile();
	// Uses the file's local file-system location, the same path setInput loads from.
	TestbedConstraintsPersistence.export(constraints, file.getLocation().toString());
	// Cleared only after export returns; PROP_DIRTY then tells the workbench to update its save
	// state for this editor.
	dirty = false;
	firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Left empty because isSaveAsAllowed returns false.
     */
    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
	    throws PartInitException {
	// Eclipse calls init before createPartControl, so the setInput override below has loaded
	// constraints by the time rows are built.
	setSite(site);
	setInput(input);
    }

    @Override
    public boolean isDirty() {
	return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
	return false;
    }

    @Override
    public void createPartControl(Composite parent) {
	// Only a vertical bar is requested; with horizontal expansion root takes the client width, and
	// the minimum size set later decides when the vertical bar appears.
	scroll = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
	final Composite root = new Composite(scroll, SWT.NONE);
	root.setLayout(new GridLayout(1, false));	
	
	scroll.setContent(root);
	scroll.setExpandVertical(true);
	scroll.setExpandHorizontal(true);
	
		Composite controlComp = new Composite(root,SWT.NONE);
		controlComp.setLayout(new GridLayout(2, false));
		// The combo's item order comes from ElementType.getElementsArray and is mapped back by
		// index through getTypeFromIndex when Add is pressed.
		final Combo element = new Combo(controlComp,SWT.BORDER | SWT.DROP_DOWN);
		element.setItems(ElementType.getElementsArray());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment= GridData.END;
		element.setLayoutData(data);
		// Starts with the first type selected so Add has an index before the user picks one.
		element.select(0);
		
		Button add = new Button(controlComp,SWT.PUSH);
		add.setText("Add");
		add.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		add.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null asks for an empty row of the chosen type.
				addConstraintComposite(root, ElementType.getTypeFromIndex(element.getSelectionIndex()), null);
				root.layout(true);
				// The minimum size follows the rows, so added rows can be scrolled to.
				scroll.setMinSize(root.computeSize(scroll.getClientArea().width, SWT.DEFAULT));
				// An empty row still changes what a save would write, so the editor is marked
				// dirty.
				setDirty();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	
	// Rows appear grouped by kind in the same order doSave writes them.
	for (Computer computer : constraints.getComputers()) {
	    addConstraintComposite(root, ElementType.NODE, computer);
	}
	for (Connection connection : constraints.getConnections()) {
	    addConstraintComposite(root, ElementType.CONNECTION, connection);
	}
	for (Lan lan : constraints.getLans()) {
		addConstraintComposite(root, ElementType.LAN, lan);
	}
	for (Cloud cloud : constraints.getClouds()) {
	    addConstraintComposite(root, ElementType.CLOUD, cloud);
	}
	// On each resize the minimum height is recomputed for the new client width, keeping every row
	// reachable by scrolling.
	scroll.addControlListener(new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			Rectangle r = scroll.getClientArea();
			scroll.setMinSize(root.computeSize(r.width, SWT.DEFAULT));
		}
	});
    }

    /**
     * Add controls for a constraint of the given type
     * @param root the parent composite
     * @param type the element type of the constraint
     * @param cobject the existing constraint to show, or null for an empty one
     */
    private void addConstraintComposite(final Composite root, ElementType type, Object cobject)
    {
	// Four separate checks; a type matching none of them adds no row. Each branch creates a row
	// composite under root, registers it in the list doSave reads, and lays out one grid column
	// per child so the whole row stays on one line.
	if (type.equals(ElementType.NODE))
	{
		final Composite comp = new Composite(root, SWT.NONE);
		// Ten columns for ten children: blank label, four label and field pairs, and the delete
		// button.
		comp.setLayout(new GridLayout(10, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		nodeComposites.add(comp);
		
		Label c1 = new Label(comp, SWT.NONE);
		c1.setText(" ");
		
		Label c2 = new Label(comp, SWT.NONE);
		c2.setText("Prefix: ");
		c2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//***** PREFIX
		Combo prefixCombo = new Combo(comp,SWT.BORDER | SWT.DROP_DOWN);
		prefixCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		
		// Fixed choices only; the combo stays editable, so a loaded or typed prefix outside these
		// two is kept as text.
		prefixCombo.add("prefix1");
		prefixCombo.add("prefix2");

		
		Label c3 = new Label(comp, SWT.NONE);
		c3.setText("Count: ");
		c3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//*******number
		final Text max = new Text(comp, SWT.BORDER);
		max.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label c4 = new Label(comp, SWT.NONE);
		c4.setText("Connectivity: ");
		c4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//******* fanout
		final Text fanout = new Text(comp, SWT.BORDER);
		fanout.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label c5 = new Label(comp, SWT.NONE);
		c5.setText("Realization: ");
		c5.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		final Text realize = new Text(comp, SWT.BORDER);
		realize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button delete = new Button(comp, SWT.PUSH);
		delete.setText("-");
		delete.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The parent is fetched before dispose because a disposed widget can no longer be
				// queried. Removing the row from its list before disposing keeps doSave from
				// reading a disposed composite.
				Composite parent = comp.getParent();
				nodeComposites.remove(comp);
				comp.dispose();
				setDirty();
				parent.layout(true);
				// Same sizing step as Add, so the scroll range shrinks with the removed row.
				scroll.setMinSize(parent.computeSize(scroll.getClientArea().width, SWT.DEFAULT));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Fields are filled before the listeners below are attached, so the setText calls that
		// load an entry fire no modify event on this editor and opening a file does not mark it
		// dirty.
		if (cobject != null)
		{
		    Computer computer = (Computer)cobject;
		    realize.setText(computer.getRealize());
		    max.setText(Integer.toString(computer.getMax()));
		    fanout.setText(computer.getFanOut());
		    prefixCombo.setText(computer.getType());
		}
		
	
		
		prefixCombo.addModifyListener(this);
		realize.addModifyListener(this);
		max.addModifyListener(this);
		fanout.addModifyListener(this);

	}
	if (type.equals(ElementType.LAN))
	{
		final Composite comp = new Composite(root, SWT.NONE);
		// Eight columns for eight children: blank label, three label and field pairs, and the
		// delete button.
		comp.setLayout(new GridLayout(8, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		lanComposites.add(comp);
		
		Label c1 = new Label(comp, SWT.NONE);
		c1.setText(" ");
		
		Label c2 = new Label(comp, SWT.NONE);
		c2.setText("Src ");
		c2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		
		//*******Source
		final Text src = new Text(comp, SWT.BORDER);
		src.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label c3 = new Label(comp, SWT.NONE);
		c3.setText("Dest: ");
		c3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//Destination
		final Text dest = new Text(comp, SWT.BORDER);
		dest.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label c4 = new Label(comp, SWT.NONE);
		c4.setText("Method: ");
		c4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//******* Method
		final Text method = new Text(comp, SWT.BORDER);
		method.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button delete = new Button(comp, SWT.PUSH);
		delete.setText("-");
		delete.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Composite parent = comp.getParent();
				lanComposites.remove(comp);
				comp.dispose();
				setDirty();
				parent.layout(true);
				scroll.setMinSize(parent.computeSize(scroll.getClientArea().width, SWT.DEFAULT));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		if (cobject != null)
		{
		    Lan lan = (Lan)cobject;
		    src.setText(lan.getSrc());
		    dest.setText(lan.getDest());
		    method.setText(lan.getMethod());
		}
		// Attached after the fill above, for the same reason as in node rows.
		src.addModifyListener(this);
		dest.addModifyListener(this);
		method.addModifyListener(this);

	}
	if (type.equals(ElementType.CONNECTION))
	{
	    final Composite comp1 = new Composite(root, SWT.NONE);
	    // Same eight-child shape as LAN rows, which doSave relies on for indices 2, 4 and 6.
	    comp1.setLayout(new GridLayout(8, false));
	    comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    connComposites.add(comp1);
	    
	    Label cc1 = new Label(comp1, SWT.NONE);
	    cc1.setText(" ");
	     
	    Label cc2 = new Label(comp1, SWT.NONE);
	    cc2.setText("Capacity: ");
	    cc2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //*******capacity
	    final Text chw = new Text(comp1, SWT.BORDER);
	    chw.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Label cc3 = new Label(comp1, SWT.NONE);
	    cc3.setText("Partition: ");
	    cc3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //*******max
	    final Text cmax = new Text(comp1, SWT.BORDER);
	    cmax.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Label cc4 = new Label(comp1, SWT.NONE);
	    cc4.setText("Packing: ");
	    cc4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //******* cfanout
	    final Text cfanout = new Text(comp1, SWT.BORDER);
	    cfanout.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Button delete = new Button(comp1, SWT.PUSH);
		delete.setText("-");
		delete.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Composite parent = comp1.getParent();
				connComposites.remove(comp1);
				comp1.dispose();
				setDirty();
				parent.layout(true);
				scroll.setMinSize(parent.computeSize(scroll.getClientArea().width, SWT.DEFAULT));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	    if (cobject != null)
	    {
		Connection connection = (Connection)cobject;
		// Numbers are shown as decimal text; doSave parses them back with Integer.valueOf.
		chw.setText(Integer.toString(connection.getType()));
		cmax.setText(Integer.toString(connection.getMax()));
		cfanout.setText(Integer.toString(connection.getFanOut()));
	    }
		chw.addModifyListener(this);
		cmax.addModifyListener(this);
		cfanout.addModifyListener(this);

	}
	if (type.equals(ElementType.CLOUD))
	{
		final Composite comp1 = new Composite(root, SWT.NONE);
	    comp1.setLayout(new GridLayout(8, false));
	    comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // Registered before its widgets are built, so its children follow the index order doSave
	    // expects.
	    cloudComposites.add(comp1);
	    
	    Label cc1 = new Label(comp1, SWT.NONE);
	    cc1.setText(" ");
	     
	    Label cc2 = new Label(comp1, SWT.NONE);
	    cc2.setText("Prefix: ");
	    cc2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //*******prefix
	    final Text prefix = new Text(comp1, SWT.BORDER);
	    prefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Label cc3 = new Label(comp1, SWT.NONE);
	    cc3.setText("Location: ");
	    cc3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //*******location
	    final Text location = new Text(comp1, SWT.BORDER);
	    location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Label cc4 = new Label(comp1, SWT.NONE);
	    cc4.setText("Factor: ");
	    cc4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    //******* factor
	    final Text factor = new Text(comp1, SWT.BORDER);
	    factor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    Button delete = new Button(comp1, SWT.PUSH);
		delete.setText("-");
		delete.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Composite parent = comp1.getParent();
				cloudComposites.remove(comp1);
				comp1.dispose();
				setDirty();
				parent.layout(true);
				scroll.setMinSize(parent.computeSize(scroll.getClientArea().width, SWT.DEFAULT));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	    if (cobject != null)
	    {
		Cloud cloud = (Cloud)cobject;
		prefix.setText(cloud.getPrefix());
		location.setText(cloud.getLocation());
		// Only the factor needs conversion; prefix and location are shown as stored.
		factor.setText(Integer.toString(cloud.getFactor()));
	    }
		prefix.addModifyListener(this);
		location.addModifyListener(this);
		factor.addModifyListener(this);
	}

    }
    
    @Override
    public void setFocus() {
    }

    @Override
    protected void setInput(IEditorInput input) {
	super.setInput(input);
	// The input must be a file editor input; any other kind fails this cast with
	// ClassCastException.
	IFile file = ((IFileEditorInput)input).getFile();
	// Loaded here rather than in createPartControl, so constraints is set whenever init has run;
	// createPartControl iterates over it and would fail if it were still null.
	constraints = TestbedConstraintsPersistence.load(file.getLocation().toString());
	// The editor tab shows the file's name.
	setPartName(file.getName());
    }

    /**
     * Each list holds the live row composites of one kind in creation order; a row leaves its list
     * when deleted.
     */
    private ArrayList<Composite> nodeComposites = new ArrayList<Composite>();
    private ArrayList<Composite> lanComposites = new ArrayList<Composite>();
    private ArrayList<Composite> connComposites = new ArrayList<Composite>();
    private ArrayList<Composite> cloudComposites = new ArrayList<Composite>();
    /**
     * The state as loaded; doSave builds a new Constraints instead of updating this one.
     */
    private Constraints constraints;
    private ScrolledComposite scroll;

    @Override
    public void modifyText(ModifyEvent e) {
	// Every field of every row registers this editor as its listener, so any edit lands here.
	setDirty();
    }
    
    /**
     * Fires PROP_DIRTY on every call, even when the flag was already true.
     */
    private void setDirty()
    {
	dirty = true;
	firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Starts false, so a freshly opened file is clean until edited.
     */
    private boolean dirty = false;
	
}
