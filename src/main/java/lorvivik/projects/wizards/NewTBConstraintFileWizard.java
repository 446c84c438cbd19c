package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates a testbed constraint .tcs file.
 */
public class NewTBConstraintFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewTBConstraintFileWizardPage newConstraintWizardPage;
    
    public NewTBConstraintFileWizard() {
        setWindowTitle("New Testbed Constraint File");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newConstraintWizardPage = new NewTBConstraintFileWizardPage(selection);
        addPage(newConstraintWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newConstraintWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
