package com.zenriza.engine.log.object;

/**
 * Fourni l'ensemble des acces en lecture a une livraison dans le log.
 * 
 * 
 */
public interface IEngineDeliveryHeader
{
    // -------------------------------------------------------------------------------------------
    // Champs en BD tableau logProcesses
    public String getName() throws Exception;

    /**
     * Every accessor may throw, so callers must handle failures even for these simple reads.
     */
    public String getProcID() throws Exception;

    public String getConf() throws Exception;
}
