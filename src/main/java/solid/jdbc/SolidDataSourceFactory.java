/*
 * Rebuilds a data source object from a JNDI Reference during lookup. It loads the class the
 * Reference names and fills it through setCommonPropertesFromReference, returning null when the
 * object is not a Reference.
 */
package solid.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public final class SolidDataSourceFactory implements ObjectFactory {

  /**
   * Creates an instance of DataSource or ConnectionPoolDataSource
   * based on the specified context.
   */
  public Object getObjectInstance(Object ref, Name name,
     Context nameCtx, Hashtable env) throws Exception {

     if ( ref instanceof Reference ) {

         Reference referens = (Reference)ref;
         SolidDataSourceProperties tempds = null;
         // Any failure returns null instead of throwing: a missing class, a failed instantiation,
         // or a class that is not a SolidDataSourceProperties (the cast fails inside the try).
         try { tempds = (SolidDataSourceProperties)Class.forName(
         
     	   referens.getClassName()).newInstance(); } catch ( Exception e ) { return null; }
       
         tempds.setCommonPropertesFromReference(referens);
         return tempds;
     }
     
     return null;
  }
}
