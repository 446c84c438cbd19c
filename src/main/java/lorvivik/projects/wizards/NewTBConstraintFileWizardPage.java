package lorvivik.projects.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Page for testbed constraint files; a name typed without .tcs gets the extension added.
 */
public class NewTBConstraintFileWizardPage extends WizardNewFileCreationPage {
    public NewTBConstraintFileWizardPage(IStructuredSelection selection) {
        super("New Testbed Constraint File ", selection);
        setTitle("Testbed Constraint File");
        setDescription("Creates a new Testbed Constraint File");
        setFileExtension("tcs");
    }

    @Override
    protected InputStream getInitialContents() {
        try{
            String s = "<constraints/>";
            
            return new ByteArrayInputStream(s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e){
            return null;
        }
    }
}
