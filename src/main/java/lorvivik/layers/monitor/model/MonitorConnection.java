/*
 * Models a link between two monitor elements and keeps both ends in step: reconnecting detaches
 * from the old ends and registers with the new ones, guarded by a flag so each end gets the
 * connection added or removed once. It exposes a single line-style property to the properties view
 * as a combo box whose option index maps to an SWT line style. It also carries an id and a
 * free-form property map.
 */
package lorvivik.layers.monitor.model;

import lorvivik.common.model.ModelElement;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class MonitorConnection extends ModelElement {
    static public String NAME_PROP = "Name";
    static private final long serialVersionUID = 1L;

    private MonitorElement source;
    private MonitorElement target;
    private int lineStyle = SWT.LINE_SOLID;
    static public final Integer SOLID_CONNECTION = new Integer(SWT.LINE_SOLID);

    static public final String LINESTYLE_PROP = "LineStyle";

    /**
     * The combo offers only "Solid", whose index 0 is what getPropertyValue returns for a solid
     * line.
     */
    static private final IPropertyDescriptor descriptors[] = { new ComboBoxPropertyDescriptor(LINESTYLE_PROP, LINESTYLE_PROP, new String[]{"Solid"})};
    static private final String SOLID_STR = "Solid";
    /**
     * True while this connection is registered with both ends; disconnect and reconnect test it so
     * repeated calls do not add or remove it twice.
     */
    private boolean isConnected;
    private String id = null;
	private HashMap<String, Object> properties = new HashMap<>();

    public MonitorConnection() {
    }

    public MonitorConnection(MonitorElement source, MonitorElement target) {
        reconnect(source, target);
    }

    public  MonitorConnection(MonitorElement source, MonitorElement target, String id) {
    	reconnect(source, target);
    	this.id = id;
    }
    

	public void setId(String id){
		this.id = id;
	}
    
	public String getId(){
		return id;
	}
	
    public void disconnect() {
        if (isConnected) {
            source.removeConnection(this);
            target.removeConnection(this);
            isConnected = false;        	
        }
    }
    
    public void setConnectionProperty(String prop, Object value){
    	properties.put(prop, value);
    }

    public void setConnectionProperties(HashMap<String, Object> props){
    	properties.clear();
    	if (props != null)
    		properties.putAll(props);
    }

    public Object getConnectionProperty(String prop){
    	return properties.get(prop);
    }
    
    public HashMap<String, Object> getConnectionProperties(){
    	return properties;
    }
    
    public int getLineStyle() {return lineStyle; }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }
    
    /**
     * Translates the line style into the combo index: LINE_DASH gives 1 and every other style
     * gives 0; other ids go to the superclass.
     */
    public Object getPropertyValue(Object id) {
        if (id.equals(LINESTYLE_PROP)){
            if (getLineStyle() == SWT.LINE_DASH)
                return new Integer(1);
            
            return new Integer(0);            
        }
        else {
            return super.getPropertyValue(id);
        }
    }
    
    public MonitorElement getSource() {return source; }
    public MonitorElement getTarget() {return target; }

    public void reconnect() {
        if (!isConnected) {
            source.addConnection(this);
            target.addConnection(this);
            isConnected = true;
        }
    }
    /**
     * Rejects null ends, or a connection from an element to itself, before any state changes, then
     * detaches from the current ends so they drop this connection before the new ones receive it.
     */
    public void reconnect(MonitorElement newSource, MonitorElement newTarget) {
        if (newSource == null || newTarget == null || newSource == newTarget)
            throw new IllegalArgumentException();
        disconnect();
        source = newSource;
        target = newTarget;
        reconnect();
    }
    
    public void setLineStyle(int value) {
        if (value != SWT.LINE_SOLID)
            throw new IllegalArgumentException();

        lineStyle = value;
        firePropertyChange(LINESTYLE_PROP, null, new Integer(lineStyle));
    }
    
    public void setPropertyValue(Object id, Object value) {
        if (id.equals(LINESTYLE_PROP)){
            // Turns the combo index back into a style: the value 1 means dashed, anything else
            // means solid.
            int style = new Integer(1).equals(value) ? SWT.LINE_DASH : SWT.LINE_SOLID;
            
            setLineStyle(style);
        }
        else {
            super.setPropertyValue(id, value);
        }
    }
}
