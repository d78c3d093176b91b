/*
 * Marker type for configuration objects returned by a factory; declares no methods.
 */
package com.calvotor.cs1.appmodulekit.base;

public interface DefinitionInterface {

}
