/*
 * A generic contract for objects that return a copy of themselves as type T.
 */
package com.RaldaTo.Common;

public interface Copyable<T>
{
	public T copy();
}
