package com.cyroza.engine.security;

/**
 * Holder for the shared AVLA instance.
 */
final class AVLAHolder {
	static final AVLA instance = new AVLA();
}
