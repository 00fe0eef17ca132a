package com.zenriza.engine.log.reader;

public interface IEngineSessionHeader {
	
	public String getId();//ID de session ou ID de cycle pour les cycles
	public String getStrEndDate();//Date de fin de session ou de cycle dans le log
	public String getStrBeginDate();//Date de debut de session ou de cycle dans le log
	public void setIdLog(String id);//ID du log de session pour les cycles. Non utilisé dans les logs de session standalone
	public String getIdLog();//ID du log de session pour les cycles. Non utilisé dans les logs de session standalone
	public int getStatus();
	/**
	 * The payload is untyped, so callers must cast it, and a wrong cast fails only at run time.
	 */
	public Object getData();

}
