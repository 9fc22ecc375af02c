/*
 * One factory per model type turns a parsed plist dict into that type.
 */
package com.talreria.core.model;

import java.util.HashMap;

/**
 * Builds a model object from the key/value map parsed out of a server answer.
 */
public interface TransferrableObjectFactory<T> {
	public T createObject(HashMap<String, ?> data);
}
