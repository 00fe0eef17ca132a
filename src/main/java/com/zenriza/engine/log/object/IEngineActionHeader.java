/*
 * Read access to one logged action: its ids and UUIDs, parent links, timing as dates and as
 * strings, iteration counters, status and execution count, plus clear.
 */
package com.zenriza.engine.log.object;

import java.util.Date;

/**
 * Fourni l'ensemble des acces en lecture a une action
 * 
 * 
 */
public interface IEngineActionHeader
{
    // -------------------------------------------------------------------------------------------
    // Champs en BD tableau lineactions
    //
    public String getStrEndDate();

    public int getIter();

    public String getId();

    public Object getData();

    public String getName();

    public void clear();

    public String getParentId();

    public String getStrBeginDate();

    public Date getBeginDate();

    public Date getEndDate();

    public int getSessionIter();

    public String getUUID();

    public String getParentUUID();

    public int getParentIter();

    /**
     * The only setter here, so the parent iteration can be assigned after the header is read.
     */
    public void setParentIter(int iter);

    public String getRealName();

    public int getStatus();

    public int getNbExecution();
    // -------------------------------------------------------------------------------------------
}
