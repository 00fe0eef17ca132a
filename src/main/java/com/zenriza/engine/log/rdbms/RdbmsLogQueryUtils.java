/*
 * Builds a SQL condition that matches fieldName against a list of ids. The ids are split into
 * several IN lists joined by OR, so that no list holds more than maxElementIn entries, and each id
 * is single-quoted with any inner quotes doubled.
 */
package com.zenriza.engine.log.rdbms;

import java.util.List;

public class RdbmsLogQueryUtils {

   /**
    * This consumes the list: each full chunk is removed from ids as it is emitted, so the list
    * must be mutable and ends up empty. maxElementIn must be at least 1, because a zero-sized
    * chunk removes nothing. With a limit of 2 and ids a, b, c, the result is ( F IN ('a','b') OR F
    * IN ('c') ) plus spacing. Exactly two ids give a single list, and an empty list yields a
    * single space.
    */
   public static String splitQueryWithMultipleIn(int maxElementIn,  List<String> ids, String fieldName)
   {
      String idFilter = " ";
      if ( ! ids.isEmpty())
      {
         boolean first = true;
         idFilter += " ( ";
         boolean splited = false;
         while (ids.size() > maxElementIn)
         {
            splited = true;
            
            List<?> subList= ids.subList(0, maxElementIn);

            String inFilter = "";
            if ( first)
            {
               inFilter = fieldName + " IN (";
               first = false;
            }
            else
            {

               // inFilter is reset to empty on each pass, so every chunk after the first begins
               // with the OR prefix.
               inFilter += " OR " +fieldName + " IN (";
            }
            
            for (int i = 0 ; i < subList.size() ; i++)
            {
               String _id = (String) subList.get(i);
               inFilter += "'" + escape(_id) + "'";
               if (i < subList.size() - 1)
               {
                  inFilter += ",";
               }
            }
            inFilter +=  ") ";
            
            ids.subList(0, maxElementIn).clear();
            idFilter += inFilter;
         }
                  
         if ( ! ids.isEmpty())
         {
            // splited is true only if the loop emitted at least one chunk, so the tail gets an OR
            // only when it follows a chunk.
            idFilter += (splited ? " OR " : "") +   fieldName + " IN (";
            
            for (int i = 0 ; i < ids.size() ; i++)
            {
               String _id = ids.get(i);
               idFilter += "'" + escape(_id) + "'";
               if (i < ids.size() - 1)
               {
                  idFilter += ",";
               }
            }
            idFilter +=  ") ";
         }
         idFilter +=  ") ";
         return idFilter;
      }
      else
      {
         return idFilter;
      }
   }

   // doubles single quotes so a value cannot end the SQL string literal
   private static String escape(String value)
   {
      return value == null ? null : value.replace("'", "''");
   }
	
}
