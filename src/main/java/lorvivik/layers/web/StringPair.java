package lorvivik.layers.web;

/**
 * A class to keep a pair of strings
 */
public class StringPair
{
	/**
	 * The two strings of the pair
	 */
	private String first, second;
	
	/**
	 * Creates a new StringPair
	 * 
	 * @param first
	 *            The first string
	 * @param second
	 *            The second string
	 */
	public StringPair(String first, String second)
	{
		// In the Start action, first holds the component id and second the interface id.
		this.first = first;
		this.second = second;
	}
	
	/**
	 * Returns the first string
	 * 
	 * @return The first string
	 */
	public String getString1()
	{
		return first;
	}
	
	/**
	 * Returns the second string
	 * 
	 * @return The second string
	 */
	public String getString2()
	{
		return second;
	}
}
