/*
 * Declares the custom scheme, the delimiter between stored schemes and the preferences key that
 * the atom handler reads.
 */
package com.calvotor.cs1.appmodulekit.atom;

import com.calvotor.cs1.appmodulekit.base.DefinitionInterface;

public interface AtomDefinitionInterface extends DefinitionInterface {
	public abstract String getCustomScheme();
	public abstract String getCustomSchemeDelimiter();
	public abstract String getPrefsKeyCustomScheme();
}
