/*
 * Maps a definition interface class to an instance of its configuration.
 */
package com.calvotor.cs1.appmodulekit.base;

public interface DefinitionFactoryInterface {
	public abstract DefinitionInterface getDefinitionForClass(Class key);
}
