/*
 * Declares a single way to obtain a LocalSession, which may throw.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.common.LocalSession;

/**
 * An engine.
 */
public interface Engine {
	LocalSession getEngine() throws Exception;

}
