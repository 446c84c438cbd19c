package lorvivik.projects.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * File creation page for invariant files; a name typed without .xml gets the extension added.
 */
public class NewInvariantFileWizardPage extends WizardNewFileCreationPage {
    public NewInvariantFileWizardPage(IStructuredSelection selection) {
        super("New Invariant File ", selection);
        setTitle("Invariant File");
        setDescription("Creates a new Invariant File");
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
