/*
 * Holds the connection settings shared by data source classes: URL, description, user, password,
 * login timeout, driver-specific Properties and log writer. Every getter and setter locks one
 * per-instance mutex object. addCommonPropertesToReference writes the non-null strings and the
 * timeout into a JNDI Reference under fixed address names. setCommonPropertesFromReference reads
 * them back, which is how SolidDataSourceFactory rebuilds an instance after lookup. The
 * driver-specific Properties can be read from a Reference but are never written to one.
 */
package solid.jdbc;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
* Support class to keep properties
* required by DataSource.
* Common for DataSource and ConnectionPoolDataSource
*/
public class SolidDataSourceProperties {
   // Should probably have some
   // javax.sql.DataSource properties here

   protected static final String DS_PROPNAME_URL = "url";
   /**
    * These names are the RefAddr types used both when writing and when reading a Reference, so
    * renaming one stops references that are already bound from restoring that value.
    */
   protected static final String DS_PROPNAME_DESCRIPTION = "description";
   protected static final String DS_PROPNAME_USERNAME = "user";
   protected static final String DS_PROPNAME_PASSWORD = "password";
   protected static final String DS_PROPNAME_LOGINTIMEOUT = "logintimeout";
   protected static final String DS_PROPNAME_INFO = "info";

   protected String _url = null; // url passed to the driver manager
   protected String _description = null; // DS description
   protected String _username = null; // DS user
   protected String _password = null; // DS password
   protected int _login_timeout_sec = 0; // login timeout
   protected Properties _info = null; // driver specific info
   protected String _conn_mutex = null; // getConnection mutex
   protected PrintWriter _logwriter = null; // used in setLogWriter()


   protected SolidDataSourceProperties() {
       _url = null;
       _description = null;
       _username = null;
       _password = null;
       _login_timeout_sec = 0;
       _info = null;
       // new String gives each instance its own lock object, so instances do not contend on the
       // single interned literal.
       _conn_mutex = new String ( "CPDS" );
       _logwriter = null;
   }

   protected SolidDataSourceProperties ( String url ) {
       _url = null;
       _description = null;
       _username = null;
       _password = null;
       _login_timeout_sec = 0;
       _info = null;
       _conn_mutex = new String ( "CPDS" );
       _logwriter = null;
       // Same defaults as the no-argument constructor, then only the URL is filled in.
       _url = url;
   }

   public void setDescription ( String description ) {
       synchronized ( _conn_mutex ) { _description = description; }
   }

   public String getDescription ( ) {
       synchronized ( _conn_mutex ) { return _description; }
   }

   public void setURL ( String url ) {
       synchronized ( _conn_mutex ) { _url = url; }
   }

   public String getURL ( ) {
       synchronized ( _conn_mutex ) { return _url; }
   }

   public void setLoginTimeout ( int sec ) throws SQLException {
       synchronized ( _conn_mutex ) {
           // A negative value is ignored and the previous one kept: after setLoginTimeout(30),
           // setLoginTimeout(-5) still leaves 30.
           if ( sec >= 0 ) {
               _login_timeout_sec = sec;
           }
       }
   }

   public int getLoginTimeout ( ) throws SQLException {
       synchronized ( _conn_mutex ) { return _login_timeout_sec; }
   }

   public void setLogWriter ( PrintWriter logwriter ) throws SQLException {
       synchronized ( _conn_mutex ) { _logwriter = logwriter; }
   }

   public PrintWriter getLogWriter ( ) {
       synchronized ( _conn_mutex ) { return _logwriter; }
   }

   // ds specific
   public void setUser ( String username ) {
       synchronized ( _conn_mutex ) { _username = username; }
   }

   public String getUser ( ) {
       synchronized ( _conn_mutex ) { return _username; }
   }

   public void setPassword ( String password ) {
       synchronized ( _conn_mutex ) { _password = password; }
   }

   public String getPassword ( ) {
       synchronized ( _conn_mutex ) { return _password; }
   }

   /**
    * setConnectionURL and setURL read and write the same _url field, so either name changes the
    * URL the other returns.
    */
   public void setConnectionURL ( String url ) {
       synchronized ( _conn_mutex ) { _url = url; }
   }

   public String getConnectionURL ( ) {
       synchronized ( _conn_mutex ) { return _url; }
   }

   public void setConnectionInfo ( Properties info ) {
       synchronized ( _conn_mutex ) { _info = info; }
   }

   public Properties getConnectionInfo ( ) {
       synchronized ( _conn_mutex ) { return _info; }
   }

   /**
   * Add common values to Reference - "url", "description" etc.
   */
   protected void addCommonPropertesToReference ( Reference dest ) {

       // A null destination is skipped silently rather than raising an error.
       if ( dest == null ) { return; }

       synchronized ( _conn_mutex ) {

           if ( _url != null ) {
               dest.add(new StringRefAddr(DS_PROPNAME_URL, _url));
           }

           if ( _description != null ) {
               dest.add(new StringRefAddr(DS_PROPNAME_DESCRIPTION, _description));
           }

           if ( _username != null ) {
               dest.add(new StringRefAddr(DS_PROPNAME_USERNAME, _username));
           }

           if ( _password != null ) {
               dest.add(new StringRefAddr(DS_PROPNAME_PASSWORD, _password));
           }

           if ( _login_timeout_sec >= 0 ) {
               // The timeout is stored as its decimal string, so 30 becomes "30";
               // setCommonPropertesFromReference parses it back.
               dest.add(new StringRefAddr(DS_PROPNAME_LOGINTIMEOUT, new Integer(_login_timeout_sec).toString()));
           }

           // _info is not saved
       }
   }

   /**
   * Read values from Reference
   */
   protected void setCommonPropertesFromReference ( Reference src ) {

       // A null source leaves every field unchanged.
       if ( src == null ) { return; }

       synchronized ( _conn_mutex ) {

           //set _url
           RefAddr tempref = src.get(DS_PROPNAME_URL);
           // An address missing from the Reference leaves the current value untouched; the content
           // is cast to String, matching the StringRefAddr entries written above.
           if ( tempref != null ) { _url = (String)tempref.getContent(); }

           // set description
           tempref = src.get(DS_PROPNAME_DESCRIPTION);
           if ( tempref != null ) { _description = (String)tempref.getContent(); }

           // set username
           tempref = src.get(DS_PROPNAME_USERNAME);
           if ( tempref != null ) { _username = (String)tempref.getContent(); }

           // set _password
           tempref = src.get(DS_PROPNAME_PASSWORD);
           if ( tempref != null ) { _password = (String)tempref.getContent(); }

           // set _login_timeout_sec
           tempref = src.get(DS_PROPNAME_LOGINTIMEOUT);
           if ( tempref != null ) {
               try {
                   // A malformed value such as "abc" is dropped and the previous timeout kept.
                   _login_timeout_sec = Integer.parseInt((String)tempref.getContent());
               } catch ( NumberFormatException e ) { }
           }

          // set driver specific info
          tempref = src.get(DS_PROPNAME_INFO);
          if ( tempref != null ) {
              // The content must be a Properties object, otherwise the cast throws
              // ClassCastException; addCommonPropertesToReference never writes this address.
              _info = (Properties)tempref.getContent();
          }
      }
  }
}
