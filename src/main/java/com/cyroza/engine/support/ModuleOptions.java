/*
 * Per-module settings: a network switch, a language and an integer code.
 */
package com.cyroza.engine.support;

public interface ModuleOptions {
    boolean isNetworkEnabled();
    
    String getLanguage();
    
    int getCode();
}
