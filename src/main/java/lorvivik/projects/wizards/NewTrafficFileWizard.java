package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates a traffic layer .tfc file.
 */
public class NewTrafficFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewTrafficFileWizardPage newTrafficWizardPage;
    
    public NewTrafficFileWizard() {
        setWindowTitle("New Traffic Layer");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newTrafficWizardPage = new NewTrafficFileWizardPage(selection);
        addPage(newTrafficWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newTrafficWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
