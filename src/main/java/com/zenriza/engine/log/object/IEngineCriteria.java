package com.zenriza.engine.log.object;

import java.util.Date;
import java.util.List;

/**
 * Description des criteres de selection d'une session
 * 
 *  
 */

public interface IEngineCriteria
{

    /**
     * @return une liste d'id de session
     */
    public List<String> getSessionIds();

    /**
     * @return le nombre de session max a retourner
     */
    public int getNbSessions();

    /**
     * @return la date de debut
     */
    public Date getBeginDate();

    /**
     * @return la date de fin
     */
    public Date getEndDate();

    /**
     * @return le filter de nom
     */
    public String getNameFilter();

    /**
     * @return une liste de status
     */
    public List<Integer> getStatusList();

    /**
     * @return une liste d'id d'action
     */
    public List<String> getActionIds();
    
    /**
    * @return the IDs of the parent actions
    */
   public List<String> getActionFatherIds();
   
   /**
    * @return the session ID
    */
   public String getSessionId();
}
