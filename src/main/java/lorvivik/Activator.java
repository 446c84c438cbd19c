package lorvivik;

import lorvivik.adapter.CatalogEventAdapter;
import lorvivik.adapter.EworkbenchAdapter;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: holds the plug-in's single instance and the event adapters its
 * editors and views share.
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in's bundle symbolic name. */
	public static final String PLUGIN_ID = "lorvivik";

	/** The running plug-in. */
	private static Activator plugin;

	/** Tells the views when an editor saves its model. */
	private final EworkbenchAdapter eworkbenchAdapter = new EworkbenchAdapter();

	/** Tells who listens when a catalog item is chosen. */
	private final CatalogEventAdapter catalogEventAdapter = new CatalogEventAdapter();

	/**
	 * Starts the plug-in.
	 * @param context the bundle context
	 * @throws Exception when the platform fails to start it
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/**
	 * Stops the plug-in.
	 * @param context the bundle context
	 * @throws Exception when the platform fails to stop it
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * The running plug-in.
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The adapter through which editors tell views of saves.
	 * @return the plug-in's one workbench adapter
	 */
	public EworkbenchAdapter getEworkbenchAdapter() {
		return eworkbenchAdapter;
	}

	/**
	 * The adapter through which the catalog view tells of a chosen item.
	 * @return the plug-in's one catalog adapter
	 */
	public CatalogEventAdapter getCatalogEventAdapter() {
		return catalogEventAdapter;
	}

	/**
	 * Forgets what the plug-in holds of the testbed login: with the stored login and password
	 * gone, the key store holding the key that encrypted the password (workspace root
	 * {@code .keyStore}) is deleted too.
	 */
	public void logoutTestbed() {
		new File(ResourcesPlugin.getWorkspace().getRoot().getLocation() + "/.keyStore").delete();
	}
}
