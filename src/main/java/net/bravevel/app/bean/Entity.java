package net.bravevel.app.bean;

import java.io.Serializable;

/**
 * Base of the server beans: an id, which subclasses may take from another field.
 */
@SuppressWarnings("serial")
public class Entity implements Serializable {

	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
