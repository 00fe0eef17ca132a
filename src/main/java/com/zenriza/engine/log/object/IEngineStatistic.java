/*
 * Named statistic holding a long value and a long count, each readable and settable.
 */
package com.zenriza.engine.log.object;

public interface IEngineStatistic
{
    public String getName();
    
    public void setName(String s);
    
    public long getValue();
    
    public void setValue(long v);
    
    public long getCount();
    
    public void setCount(long c);
}
