package com.zenriza.engine.core.common;

/**
 * Option keys of an execution request.
 */
public enum ParameterType {
	configuration
}
