package com.zenriza.engine.log.object;

import java.math.BigDecimal;

public interface IEngineVariable
{
    public void setName(String n);
    
    public void setType(String t);
    
    /**
     * getType returns Object although setType takes a String, so callers should not assume a
     * String comes back.
     */
    public Object getType();

    /**
     * Added for the specific case of cumulative value. Called after the creation of a variable
     * @param value The value of the variable
     */
    public void setCumulativeValue(Integer value);
    /**
     * Added for the specific case of cumulative value. Called after the creation of a variable
     * @param value The value of the variable
     */
    public void setCumulativeValue(Long value);
    /**
     * Added for the specific case of cumulative value. Called after the creation of a variable
     * @param value The value of the variable
     */
    public void setCumulativeValue(Double value);
    /**
     * Added for the specific case of cumulative value. Called after the creation of a variable
     * @param value The value of the variable
     */
    public void setCumulativeValue(BigDecimal value);
    
    /**
     * setValue takes a String while getValue returns Object. Typed numbers go through the
     * cumulative setters instead.
     */
    public void setValue(String v);
    
    public void setSource(String s);
    
    public String getName();
    
    public Object getValue();
}
