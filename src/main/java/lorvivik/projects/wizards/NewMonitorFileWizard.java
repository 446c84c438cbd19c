package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates a monitor layer .mon file.
 */
public class NewMonitorFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewMonitorFileWizardPage newMonitorWizardPage;
    
    public NewMonitorFileWizard() {
        setWindowTitle("New Monitor Layer");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newMonitorWizardPage = new NewMonitorFileWizardPage(selection);
        addPage(newMonitorWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newMonitorWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
