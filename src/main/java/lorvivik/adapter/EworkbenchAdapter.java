package lorvivik.adapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes editor events to the views that listen, on the caller's thread.
 */
public class EworkbenchAdapter {

	/** The registered listeners; a listener may remove itself while it is called. */
	private final List<EworkbenchEventListener> listeners = new CopyOnWriteArrayList<EworkbenchEventListener>();

	/**
	 * Registers a listener.
	 * @param listener the listener
	 */
	public void addListener(EworkbenchEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unregisters a listener.
	 * @param listener the listener
	 */
	public void removeListener(EworkbenchEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener that a model is about to be saved.
	 */
	public void fireSaveModel() {
		for (EworkbenchEventListener listener : listeners) {
			listener.saveModel();
		}
	}

	/**
	 * Tells every listener that a model has been saved.
	 */
	public void fireModelSaved() {
		for (EworkbenchEventListener listener : listeners) {
			listener.modelSaved();
		}
	}
}
