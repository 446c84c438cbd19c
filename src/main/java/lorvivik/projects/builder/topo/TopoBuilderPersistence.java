/*
 * Reads an XML build file into a Topo through a Castor mapping found on the classpath at MAP.
 * parseBuildFile loads the mapping fresh on each call, unmarshals the whole file and casts the
 * root object to Topo. Any failure, including the RuntimeException that getMappingURL throws for
 * an IOException, is caught there: the stack trace is printed and null is returned. Callers must
 * therefore check for null.
 */
package lorvivik.projects.builder.topo;

import lorvivik.projects.launch.ScenarioApplicationLaunchShortcut;

import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;

public class TopoBuilderPersistence {

	/*
	 * location of mapping file relative to the plugin root
	 * */
	public static final String MAP = "lorvivik/projects/builder/topo/mapping.xml";
	
	public static Topo parseBuildFile(String file) {
		try (FileReader reader = new FileReader(file)) {
			//get the marshaling mapping
			Mapping mapping = new Mapping();
			mapping.loadMapping(getMappingURL(MAP));
			Unmarshaller un = new Unmarshaller();
			un.setMapping(mapping);
			return (Topo) un.unmarshal(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static URL getMappingURL(String name) {
		try {
			// The mapping is looked up with the class loader of ScenarioApplicationLaunchShortcut,
			// and FileLocator.resolve turns the bundle URL into one that Castor can open.
			return FileLocator.resolve(ScenarioApplicationLaunchShortcut.class.getClassLoader().getResource(name));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
}
