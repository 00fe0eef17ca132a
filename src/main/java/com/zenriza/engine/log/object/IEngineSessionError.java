/*
 * Readable and writable record of an error captured during a session: where it happened (action,
 * path, iterations, technology), its message and stack trace, and whether it was tolerated.
 */
package com.zenriza.engine.log.object;

/**
 * Gère les erreurs capturées pendant l'exécution d'une session.
 * 
 * 
 */

public interface IEngineSessionError
{
    public int getIter();

    public void setIter(int iter);

    /**
     * Session iteration, kept apart from the iteration returned by getIter.
     */
    public int getSessIter();

    public void setSessIter(int sessIter);

    public boolean isTolerated();

    public void setTolerated(boolean tolerated);

    public String getActionId();

    public String getPath();

    public String getMessage();

    public String getStackTrace();

    public void setActionId(String actionId);

    public void setStackTrace(String stackTrace);

    public void setMessage(String message);

    public void setPath(String path);

    /**
     * @param technology the technology
     */
    public void setTechnology(String technology);

    /**
     * @return the technology
     */
    public String getTechnology();
}
