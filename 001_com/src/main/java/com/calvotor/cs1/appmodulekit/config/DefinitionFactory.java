/*
 * Creates configuration objects on first request and caches them by interface class, so later
 * requests for the same key share one instance.
 */
package com.calvotor.cs1.appmodulekit.config;

import com.calvotor.cs1.appmodulekit.atom.AtomDefinitionInterface;
import com.calvotor.cs1.appmodulekit.base.DefinitionFactoryInterface;
import com.calvotor.cs1.appmodulekit.base.DefinitionInterface;
import com.calvotor.cs1.appmodulekit.debug.DebugLogDefinitionInterface;

import java.util.HashMap;
import java.util.Map;

public class DefinitionFactory implements DefinitionFactoryInterface {
	Map mInterfaceMap;
	
	public DefinitionFactory() {
		mInterfaceMap = new HashMap();
	}
	
	public DefinitionInterface getDefinitionForClass(Class key) {
		DefinitionInterface defRet = null;

		if (mInterfaceMap.containsKey(key))
			defRet = (DefinitionInterface)mInterfaceMap.get(key);
		else
		{
			// Only the debug-log and atom interfaces are known; any other key returns null and is
			// not cached.
			if (key == DebugLogDefinitionInterface.class)
				defRet = new DebugLogDefinition();
			else if (key == AtomDefinitionInterface.class)
				defRet = new AtomDefinition();
				
			if (defRet != null)
				mInterfaceMap.put(key, defRet);
		}
		return defRet;
	}
	

}
