/*
 * Wraps a map of selection values keyed by name. It offers raw lookup by key and a lookup that
 * turns any value into a set.
 */
package com.zenriza.engine.log.object;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Criteria
{

    Map<String, Object> map;

    public Criteria(Map<String, Object> map)
    {
        this.map = map;
    }

    /**
     * A Set is returned as is, and a List is copied into a HashSet, so ["a","a","b"] gives {a,b}.
     * A single value is wrapped only if its class name equals clazz's exactly. Anything else gives
     * the immutable empty set.
     */
    Set get(String key, Class clazz)
    {
        Object value = map.get(key);
        if (value != null)
        {
            if (value instanceof Set)
            {
                    return (Set) value;
            } 
            else if (value instanceof List)
            {
                return new HashSet((List) value);
            }
            else
            {
                if( value.getClass().getName().equals(clazz.getName()))
                {
                    Set set = new HashSet();
                    set.add(value);
                    return set;
                }
            }
        }
        return Collections.EMPTY_SET;
    }

    public Object get(String propName)
    {
        return map.get(propName);
    }

    public int size()
    {
        return map.size();
    }
}
