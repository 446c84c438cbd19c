package lorvivik.common.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of every model object of the topology editor and the layers. It keeps the listeners
 * (usually edit parts) that hear about property changes and gives do-nothing property-source
 * answers that subclasses override and call through super.
 */
public abstract class ModelElement implements IPropertySource, Serializable {

	private static final long serialVersionUID = 1L;

	/** The answer of getPropertyDescriptors when a subclass names no properties. */
	private static final IPropertyDescriptor[] EMPTY_ARRAY = new IPropertyDescriptor[0];

	/** Listeners are not serialised; readObject gives a fresh, empty support object. */
	private transient PropertyChangeSupport pcsDelegate = new PropertyChangeSupport(this);

	/**
	 * Registers a listener that hears every property change of this element.
	 *
	 * @param l the listener; null is ignored
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			pcsDelegate.addPropertyChangeListener(l);
		}
	}

	/**
	 * Unregisters a listener added by addPropertyChangeListener.
	 *
	 * @param l the listener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			pcsDelegate.removePropertyChangeListener(l);
		}
	}

	/**
	 * Tells every listener that a property changed. As with PropertyChangeSupport, nothing is
	 * sent when old and new value are equal and not null.
	 *
	 * @param property the property id, one of the subclasses' *_PROP constants
	 * @param oldValue the value before the change, or null
	 * @param newValue the value after the change, or null
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (pcsDelegate.hasListeners(property)) {
			pcsDelegate.firePropertyChange(property, oldValue, newValue);
		}
	}

	/**
	 * Returns this element itself.
	 *
	 * @see IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * Returns no descriptors unless a subclass names some.
	 *
	 * @see IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return EMPTY_ARRAY;
	}

	/**
	 * Returns null: no property is known here.
	 *
	 * @see IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		return null;
	}

	/**
	 * Returns false: no property is known here.
	 *
	 * @see IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/**
	 * Does nothing: no property is known here.
	 *
	 * @see IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
		// nothing to reset
	}

	/**
	 * Does nothing: no property is known here.
	 *
	 * @see IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		// nothing to set
	}

	/**
	 * Restores the fields and gives the element a new, empty listener list.
	 *
	 * @param in the stream read from
	 * @throws IOException when the stream cannot be read
	 * @throws ClassNotFoundException when a field's class is unknown
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		pcsDelegate = new PropertyChangeSupport(this);
	}
}
