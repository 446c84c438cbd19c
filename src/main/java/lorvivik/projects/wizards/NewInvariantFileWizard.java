package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates an invariant .xml file in a workspace container.
 */
public class NewInvariantFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewInvariantFileWizardPage newInvariantWizardPage;
    
    public NewInvariantFileWizard() {
        setWindowTitle("New Invariant File");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newInvariantWizardPage = new NewInvariantFileWizardPage(selection);
        addPage(newInvariantWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newInvariantWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }

}
