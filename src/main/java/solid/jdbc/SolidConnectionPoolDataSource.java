package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
* Supplies pooled connections built from the url, user, password,
* login timeout and connection info kept in the data source properties.
* A JNDI reference to it is turned back into a data source by
* SolidDataSourceFactory.
*/
public class SolidConnectionPoolDataSource extends SolidDataSourceProperties
   implements ConnectionPoolDataSource, Referenceable {

   public SolidConnectionPoolDataSource ( ) {
       super();
   }

   public SolidConnectionPoolDataSource ( String url ) {
       super(url);
   }

   public SolidPooledConnection getSolidPooledConnection ( ) throws SQLException {
       return getSolidPooledConnection(getUser(), getPassword());
   }

   public SolidPooledConnection getSolidPooledConnection ( String user, String password ) throws SQLException {
       return new SolidPooledConnection(user, password, getURL(), getLoginTimeout(), getConnectionInfo());
   }

   public PooledConnection getPooledConnection ( ) throws SQLException {
       return getSolidPooledConnection();
   }

   public PooledConnection getPooledConnection ( String user, String password ) throws SQLException {
       return getSolidPooledConnection(user, password);
   }

   public Logger getParentLogger ( ) throws SQLFeatureNotSupportedException {
       throw SolidError.s_CreateNotSupported();
   }

   public Reference getReference ( ) throws NamingException {
       Reference ref = new Reference(getClass().getName(), SolidDataSourceFactory.class.getName(), null);
       addCommonPropertesToReference(ref);
       return ref;
   }
}
