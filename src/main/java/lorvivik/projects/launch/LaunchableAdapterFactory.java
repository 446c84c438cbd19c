package lorvivik.projects.launch;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Adapts workspace resources to {@link ILaunchable}, without which the debug UI leaves the Run As
 * menu off a resource's context menu.
 */
public class LaunchableAdapterFactory implements IAdapterFactory {

	/** The one launchable marker handed out. */
	private static final ILaunchable LAUNCHABLE = new ILaunchable() {
	};

	/**
	 * Adapts a resource to the launchable marker.
	 *
	 * @param adaptableObject the object
	 * @param adapterType the wanted type
	 * @return the marker, or null
	 */
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof IResource && adapterType == ILaunchable.class)
			return adapterType.cast(LAUNCHABLE);
		return null;
	}

	/**
	 * Names the adapter types.
	 *
	 * @return {@link ILaunchable}
	 */
	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunchable.class };
	}
}
