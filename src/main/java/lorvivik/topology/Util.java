package lorvivik.topology;

/**
 * Small helpers shared by the topology editor and the actions that read topology files.
 */
public class Util {

	/**
	 * Returns the diagram id for a topology file: its name without the last extension, e.g.
	 * "net.top" gives "net" and "a.b.top" gives "a.b". A name without a dot is returned as is.
	 *
	 * @param fileName a file name (not a path), e.g. IFile.getName()
	 * @return the name without its extension, or null for null
	 */
	public static String parseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		if (dot <= 0) {
			return fileName;
		}
		return fileName.substring(0, dot);
	}
}
