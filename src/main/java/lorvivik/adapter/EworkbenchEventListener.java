package lorvivik.adapter;

/**
 * Listens to the events the workbench adapter fires.
 */
public interface EworkbenchEventListener {

	/**
	 * A part asked that a message be shown.
	 * @param msg the message
	 */
	void sendMessageRequested(String msg);

	/**
	 * An editor is about to save its model.
	 */
	void saveModel();

	/**
	 * An editor has saved its model.
	 */
	void modelSaved();
}
