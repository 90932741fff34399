package net.bravevel.app.bean;

import java.util.List;

/**
 * A parsed page of a server list.
 */
public interface ListEntity<T> {

	List<T> getList();
}
