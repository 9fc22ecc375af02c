/*
 * One method through which a loader hands over its result.
 */
package com.talreria.core.resources;

/**
 * Receives a resource loaded from the content server, or null when none could be loaded.
 */
public interface XmlResourceLoadedCallback<T> {
	public void xmlResourceLoaded(T resource);
}
