/*
 * Adapts the loader's callback interface to the abstract onRequestComplete, passing on whatever
 * value the loader delivers, null included.
 */
package com.talreria.core;

import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * The load callback under the name the screens use: a loaded resource arrives in
 * onRequestComplete.
 */
public abstract class RequestCallback<T> implements XmlResourceLoadedCallback<T> {

	public abstract void onRequestComplete(T resource);

	@Override
	public void xmlResourceLoaded(T resource) {
		onRequestComplete(resource);
	}
}
