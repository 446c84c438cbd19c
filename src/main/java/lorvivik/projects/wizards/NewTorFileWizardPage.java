package lorvivik.projects.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * With no getInitialContents override, new .tor files start empty.
 */
public class NewTorFileWizardPage extends WizardNewFileCreationPage {
    public NewTorFileWizardPage(IStructuredSelection selection) {
        super("New Tor Layer ", selection);
        setTitle("Tor Layer");
        setDescription("Creates a new Tor Layer");
        setFileExtension("tor");
    }
}
