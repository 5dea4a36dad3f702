/*
 * Process-wide lookup of SdkModule instances by name; getModule returns null for unknown names.
 */
package com.cyroza.engine.support;

import java.util.HashMap;

public final class ModuleRegistry {
    private static HashMap modules = new HashMap();
    
    public static SdkModule getModule(String name) {
        return (SdkModule) modules.get(name);
    }
    
    public static void registerModules(HashMap map) {
        // The guard tests emptiness, so registering an empty map leaves the registry open for
        // another call.
        if (!(modules.isEmpty()))
            throw new IllegalStateException("setSdkModuleCache may only be called once");
        modules.putAll(map);
    }
}
