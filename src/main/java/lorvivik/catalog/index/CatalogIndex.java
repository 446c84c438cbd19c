/*
 * Loads a list of Items from an XML file with the Castor library and looks items up by path and
 * repository. load builds a Castor Mapping from a mapping resource on the class path, unmarshals
 * the file into a CatalogIndex and returns it. On a missing file, read error, bad mapping or
 * invalid XML it prints the stack trace and returns null.
 */
package lorvivik.catalog.index;

import lorvivik.layers.web.persistence.Persistence;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class CatalogIndex {
	
	public static final String MAP = "lorvivik/catalog/index/mapping.xml";
	
	private ArrayList<Item> items;		
	
	public CatalogIndex() {
		items = new ArrayList<Item>();
	}
	
	
	/**
	 * A null list is ignored, so items keeps its previous list and findItem never loops over null
	 * through this setter.
	 */
	public void setItems(ArrayList<Item> i) { if (i != null) items = i; }
	
	public ArrayList<Item> getItems() { return items; }
	
	/**
	 * Linear scan returning the first item whose path and repository both equal the arguments
	 * exactly, case included; null when none match.
	 */
	public Item findItem(String path, String repo) {
		for (Item i : items) {
			if (i.getPath().equals(path) && i.getRepository().equals(repo)) {
				return i;
			}
		}
		return null;
	}
	
	
	public static CatalogIndex load(String file) {
		try (FileReader reader = new FileReader(file)) {
			Mapping mapping = new Mapping();
			mapping.loadMapping(getMappingURL(MAP));			
			Unmarshaller un = new Unmarshaller();
			un.setMapping(mapping);
			return (CatalogIndex)un.unmarshal(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}			
		
		return null; 
	}
	
	
	
	
				
	/**
	 * Method to read the mapping.xml local file.
	 * @param name local file.
	 * @return URL of the mapping.xml file.
	 */
	protected static URL getMappingURL(String name) {
	        // Load the mapping using the class loader
	        // that was used to load the Persistence class.
	        try {
	            // FileLocator.resolve turns the class loader's bundle URL into a URL that Castor's
	            // Mapping can open.
	            return FileLocator.resolve(Persistence.class.getClassLoader().getResource(name));
	        } catch (IOException e) {
	            throw new RuntimeException(e);
	        }
	    }
	
}
