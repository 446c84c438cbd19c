package lorvivik.projects.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * One-page wizard that creates a Tor layer .tor file.
 */
public class NewTorFileWizard extends Wizard implements INewWizard {
    private IStructuredSelection selection;
    private NewTorFileWizardPage newTorWizardPage;
    
    public NewTorFileWizard() {
        setWindowTitle("New Tor Layer");
    }
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;

    }

    @Override
    public void addPages() {
        newTorWizardPage = new NewTorFileWizardPage(selection);
        addPage(newTorWizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = newTorWizardPage.createNewFile();

        if(file != null)
            return true;
        else
            return false;
    }
}
