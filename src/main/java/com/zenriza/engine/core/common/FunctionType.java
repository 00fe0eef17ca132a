package com.zenriza.engine.core.common;

/**
 * Functions asked for through IEngineClient.get; the name is the key of the question and the answer.
 */
public enum FunctionType {
	getDeliveryParams
}
