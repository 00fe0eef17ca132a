/*
 * Declares an empty class in the log package, holding no state.
 */
package com.zenriza.engine.log;

public class LogSet {
}
