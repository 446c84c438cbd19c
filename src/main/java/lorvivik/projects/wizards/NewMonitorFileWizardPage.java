package lorvivik.projects.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * With no getInitialContents override, new .mon files start empty, which is the superclass
 * default.
 */
public class NewMonitorFileWizardPage extends WizardNewFileCreationPage {
    public NewMonitorFileWizardPage(IStructuredSelection selection) {
        super("New Monitor Layer ", selection);
        setTitle("Monitor Layer");
        setDescription("Creates a new Monitor Layer");
        setFileExtension("mon");
    }
}
