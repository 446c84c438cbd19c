package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Controls the user experience for the new monitoring wizard.
 */
public class NewMonitoringFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewMonitoringFileWizardPage newMonitoringWizardPage;
    
    public NewMonitoringFileWizard() {
        setWindowTitle("New Monitoring File");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newMonitoringWizardPage = new NewMonitoringFileWizardPage(selection);
        addPage(newMonitoringWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newMonitoringWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
