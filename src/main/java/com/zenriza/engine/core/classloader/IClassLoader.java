package com.zenriza.engine.core.classloader;

/**
 * Loads classes, such as JDBC drivers, from where the caller keeps them.
 */
public interface IClassLoader {
	Class<?> loadClass(String className) throws ClassNotFoundException;
}
