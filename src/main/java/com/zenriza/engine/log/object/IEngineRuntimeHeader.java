package com.zenriza.engine.log.object;

/**
 * Fourni l'ensemble des acces en lecture a un runtime dans le log.
 * 
 * 
 */
public interface IEngineRuntimeHeader
{
    // -------------------------------------------------------------------------------------------
    // Champs en BD tableau lineRuntimes
    public String getHost();
    
    /**
     * The port is an Integer, not an int, so null is a possible result.
     */
    public Integer getPort();
    
    public String getName();
}
