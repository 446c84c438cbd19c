package lorvivik.constraints.merge.persistence;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Reads merge constraint files (.mcs) with Castor, using the mapping file MAP from
 * the plug-in class path. Failures are printed, not thrown.
 */
public class MergeConstraintsPersistence {
	/**
	 * Class-path location of the Castor mapping for this package.
	 */
	public static final String MAP = "lorvivik/constraints/merge/persistence/mapping.xml";

	/**
	 * Reads the constraints from the file at path. Returns null when the file cannot be read or
	 * is not a merge constraint file.
	 */
	public static Constraints load(String path) {
		try (Reader reader = new FileReader(path)) {
			Mapping mapping = new Mapping();
			mapping.loadMapping(getMappingURL(MAP));
			Unmarshaller un = new Unmarshaller();
			un.setMapping(mapping);
			return (Constraints) un.unmarshal(reader);
		} catch (IOException | MappingException | MarshalException | ValidationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves a class-path resource of the plug-in to a URL that Castor can open.
	 */
	protected static URL getMappingURL(String name) {
		try {
			return FileLocator.resolve(MergeConstraintsPersistence.class.getClassLoader().getResource(name));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
