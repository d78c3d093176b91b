/*
 * Extends DefinitionInterface with string settings an implementation must supply: API version,
 * base URL, two IDs and a secret key.
 */
package com.calvotor.cs1.appmodulekit.pnote;

import com.calvotor.cs1.appmodulekit.base.DefinitionInterface;

public interface PnoteDefinitionInterface extends DefinitionInterface {
	public abstract String getAPIVersion();
	public abstract String getBaseURL();
	public abstract String getAppID();
	public abstract String getSenderID();
	public abstract String getSecretKey();
}
