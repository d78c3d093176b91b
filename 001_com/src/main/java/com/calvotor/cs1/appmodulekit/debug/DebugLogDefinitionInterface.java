/*
 * Contract for definitions that report whether debug output should be displayed.
 */
package com.calvotor.cs1.appmodulekit.debug;

import com.calvotor.cs1.appmodulekit.base.DefinitionInterface;

public interface DebugLogDefinitionInterface extends DefinitionInterface {
    public boolean isDispDebug();
}
