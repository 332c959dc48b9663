/*
 * Holds a category as an unchanging pair of an id and a display name.
 */
package pelbelia.mobi.object;

public class CategoryObject {

	private final String id;
	private final String name;

	public CategoryObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
