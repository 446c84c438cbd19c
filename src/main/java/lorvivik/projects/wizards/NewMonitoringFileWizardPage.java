package lorvivik.projects.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Page of the new monitoring wizard.
 */
public class NewMonitoringFileWizardPage extends WizardNewFileCreationPage {
    /**
     * Page for monitoring files; a name typed without .xml gets the extension added.
     */
    public NewMonitoringFileWizardPage(IStructuredSelection selection) {
        super("New Monitoring File ", selection);
        setTitle("Monitoring File");
        setDescription("Creates a new Monitoring File");
        setFileExtension("xml");
    }

    @Override
    protected InputStream getInitialContents() {
        try{
            String s = "";
            
            return new ByteArrayInputStream(s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e){
            return null;
        }
    }
}
