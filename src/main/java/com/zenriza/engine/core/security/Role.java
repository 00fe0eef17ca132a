package com.zenriza.engine.core.security;

/**
 * The privilege an engine call needs.
 */
public enum Role {
	View, Admin, Connect, Execute
}
