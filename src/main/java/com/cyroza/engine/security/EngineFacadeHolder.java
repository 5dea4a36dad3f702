package com.cyroza.engine.security;

/**
 * Holder for the shared EngineFacade instance.
 */
final class EngineFacadeHolder {
	static final EngineFacade instance = new EngineFacade();
}
