package lorvivik.projects.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Page for traffic layer files; a name typed without .tfc gets the extension added.
 */
public class NewTrafficFileWizardPage extends WizardNewFileCreationPage {
    public NewTrafficFileWizardPage(IStructuredSelection selection) {
        super("New Traffic Layer ", selection);
        setTitle("Traffic Layer");
        setDescription("Creates a new Traffic Layer");
        setFileExtension("tfc");
    }

    @Override
    protected InputStream getInitialContents() {
        try{
            String s = "<traffic/>";
            
            return new ByteArrayInputStream(s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e){
            return null;
        }
    }
}
