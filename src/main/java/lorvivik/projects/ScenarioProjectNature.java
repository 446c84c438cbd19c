package lorvivik.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Marks a project as a scenario project: one that Run As › scenario and the topology generator run.
 * It adds no builder.
 */
public class ScenarioProjectNature implements IProjectNature {

	/** The nature's full id: the bundle name and the id declared in plugin.xml. */
	public static final String ID = "lorvivik.scenarioNature";

	/** The project carrying the nature. */
	private IProject project;

	/**
	 * Nothing to set up.
	 */
	@Override
	public void configure() throws CoreException {
	}

	/**
	 * Nothing to take down.
	 */
	@Override
	public void deconfigure() throws CoreException {
	}

	/**
	 * Returns the project.
	 *
	 * @return the project carrying the nature
	 */
	@Override
	public IProject getProject() {
		return project;
	}

	/**
	 * Sets the project.
	 *
	 * @param project the project carrying the nature
	 */
	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
