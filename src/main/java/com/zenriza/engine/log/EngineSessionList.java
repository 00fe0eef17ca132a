/*
 * Declares a public class with no fields or methods, only the implicit default constructor.
 */
package com.zenriza.engine.log;

public class EngineSessionList
{
}
