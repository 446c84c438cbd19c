package lorvivik.adapter;

import lorvivik.catalog.Repository;
import lorvivik.catalog.index.Item;

/**
 * Tells of the catalog item the user chose in the catalog view.
 */
public class CatalogEventAdapter {

	/** The repository of the item last chosen. */
	private Repository selectedRepository;

	/** The item last chosen. */
	private Item selectedItem;

	/**
	 * Records the chosen item.
	 * @param repository the repository that holds it
	 * @param item the item
	 */
	public void fireCatalogItemSelected(Repository repository, Item item) {
		selectedRepository = repository;
		selectedItem = item;
	}
}
