/*
 * Holds a theme as an unchanging pair of a name and an img string.
 */
package pelbelia.mobi.object;

public class TemaObject {

	private final String name;
	private final String img;

	public TemaObject(String name, String img) {
		this.name = name;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
