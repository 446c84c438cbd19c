package lorvivik.projects.wizards;

import lorvivik.projects.ScenarioProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * New Wizard for Scenario Projects
 */
public class NewScenarioProjectWizard extends Wizard implements INewWizard {
	/*
	 * Wizard page fields
	 */
	IWorkbench workbench;
	IStructuredSelection selection;
	WizardNewProjectCreationPage mainPage;
	
	/*
	 * Project fields
	 */
	IProject project;
	IProjectDescription projectDescription;
	String[] natures = {ScenarioProjectNature.ID};
	
	@Override
	public boolean performFinish() {
		// The handle only names the project. The create and open calls below make it exist.
		project = mainPage.getProjectHandle();
		IProgressMonitor monitor = new NullProgressMonitor();

		try{
			project.create(monitor);
			// The project must be open before getDescription, which fails on a closed project.
			project.open(IResource.BACKGROUND_REFRESH, monitor);
			projectDescription = project.getDescription();
			// Replaces the nature list. A new project has no natures to lose, and the scenario
			// nature is what lets the topo launch run.
			projectDescription.setNatureIds(natures);
			project.setDescription(projectDescription, IResource.KEEP_HISTORY, monitor);
		}
		catch(CoreException e){
			// If open or setDescription fails, the project already created stays in the workspace.
			// Returning false keeps the wizard open.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		
		setWindowTitle("New Scenario Project");
	}
	
	@Override
	public void addPages(){
		mainPage = new WizardNewProjectCreationPage("New Scenario Project");
		mainPage.setTitle("New Scenario Project");
		mainPage.setDescription("Create a new scenario project");
		addPage(mainPage);
	}
}
