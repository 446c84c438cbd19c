package lorvivik.projects.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Page for topology files; a name typed without .top gets the extension added.
 */
public class NewTopologyFileWizardPage extends WizardNewFileCreationPage {
    public NewTopologyFileWizardPage(IStructuredSelection selection) {
        super("New Topology File ", selection);
        setTitle("Topology File");
        setDescription("Creates a new Topology File");
        setFileExtension("top");
    }

    @Override
    protected InputStream getInitialContents() {
        try{
            String s = "<experiment/>";
            
            return new ByteArrayInputStream(s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e){
            return null;
        }
    }
}
