package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates a topology .top file.
 */
public class NewTopologyFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewTopologyFileWizardPage newTopologyWizardPage;
    
    public NewTopologyFileWizard() {
        setWindowTitle("New Topology File");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newTopologyWizardPage = new NewTopologyFileWizardPage(selection);
        addPage(newTopologyWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newTopologyWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
