package solid.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

public class SolidDriver implements Driver {
   public final String USER_NAME = "user";
   public final String PASSWORD = "password";
   public final String TRACE_LEVEL = "tracelevel";
   public final String SOLID_DIRECTORY = "soliddir";
   public final String ADMIN_ONLY = "admin_user";
   public final String PACKAGE = "jdbc:solid";
   static final boolean DTRACE_ENABLED = true;
   static final int DTRACE_LEVEL = 0;

   static int tracelevel = 0;

   static {
    /* Register the driver */
      SolidDriver jdbcdriver = new SolidDriver();
      try {
         DriverManager.registerDriver(jdbcdriver);
      } catch (Exception e) {
      }
      DriverManager.println("'" + SolidDv.DRIVER_NAME + "' loaded.");
   }

   /**
   * Opens a connection if the URL has the "jdbc:solid" sub protocol.
   * @exception  SQLException if something goes wrong
   */
   public java.sql.Connection connect (String url, java.util.Properties info)
      throws SQLException {

      String uid = null;
      String pwd = null;

      if(!acceptsURL(url))
         return null;

      if(info != null) {
         uid = info.getProperty("user");
         pwd = info.getProperty("password");
         String trclevel = info.getProperty("tracelevel");
         if(trclevel != null) {
            try {
               tracelevel = Integer.parseInt(trclevel);
            } catch(NumberFormatException e) {
               tracelevel = 0;
            }
         }
      }

      int logintimeout = DriverManager.getLoginTimeout();
      /* null is 0 */
      if(logintimeout < 0)
         logintimeout = 0;

      return new SolidConnection(uid, pwd, url, info,logintimeout);
   }

   public boolean acceptsURL ( String url ) throws SQLException {
      if(url.length() < PACKAGE.length()+1)
         return false;
      int i = url.indexOf(SolidConst.colon,8);//"jdbc:solid"
      if(i == -1)
         return false;
      String mainproto = url.substring(0,i);
      if(mainproto.equalsIgnoreCase(PACKAGE))
         return true;
      else
         return false;
   }

   /**
   * Gets the driver's major version number.
   * @return this driver's major version number
   */
   public int getMajorVersion() {
      return SolidDv.DRIVER_MAJOR_VERSION;
   }

   /**
   * Gets the driver's minor version number.
   * @return this driver's minor version number
   */
   public int getMinorVersion() {
      return SolidDv.DRIVER_MINOR_VERSION;
   }


   /**
   * The getPropertyInfo method is intended to allow a generic GUI tool
   * to discover what properties it should prompt a human for
   * in order to get enough information to connect to a database.
   *
   * @param url the URL of the database to which to connect
   * @param info a proposed list of tag/value pairs that will be sent
   * on connect open.
   * @return an array of DriverPropertyInfo objects describing
   * possible properties.
   */
   public DriverPropertyInfo[] getPropertyInfo (String url, Properties info)
      throws SQLException {
      String uid=null, pwd=null, adminuser = null;
      String solid_dir = null;
      String trclevel = null;
      try {
         uid = info.getProperty("user");
         pwd = info.getProperty("password");
         adminuser = info.getProperty("admin_user");
      } catch (Exception npe) {}

      if(!acceptsURL(url))
         throw new SQLException("Exception :Invalid URL");

      try {
         SolidUrl solidUrl = new SolidUrl(url, uid, pwd, info);
         if(solidUrl.uid != null) uid = solidUrl.uid;
         if(solidUrl.pwd != null) pwd = solidUrl.pwd;
      } catch (Exception e) {}


      DriverPropertyInfo dpi[] = new DriverPropertyInfo[5];
      dpi[0] = new DriverPropertyInfo ( USER_NAME, uid );
      dpi[0].required = (uid == null);
      dpi[0].description = "user name";

      dpi[1] = new DriverPropertyInfo ( PASSWORD, pwd );
      dpi[1].required = (pwd == null);
      dpi[1].description = "password";

      dpi[2] = new DriverPropertyInfo ( TRACE_LEVEL, "0" );
      dpi[2].required = false;
      dpi[2].description = "trace level";

      dpi[3] = new DriverPropertyInfo ( SOLID_DIRECTORY, null );
      dpi[3].required = false;
      dpi[3].description = "solid.ini path";

      dpi[4] = new DriverPropertyInfo ( ADMIN_ONLY, adminuser );
      dpi[4].required = false;
      dpi[4].description = "Admin Connection";

      return dpi;
   }

   /**
   * This method returns true if this driver is JDBC standard compliant.
   *@return true if JDBC standard compliant
   */
   public boolean jdbcCompliant() {
      return true;
   }

   /**
   * Get String with driver name and version
   */
   public String toString() {
      return SolidDv.DRIVER_NAME;
   }

   static synchronized void println(String string, int level) {
      printlog(level, string);
   }

   static synchronized void println(Exception e, String string, int level) {
      if(level <= 0)
         DriverManager.println(string);
   }

   static void printlog(int res, String s) {
      if(tracelevel >= res)
         DriverManager.println(s);
   }

   /**
   * The driver does not log through java.util.logging.
   */
   public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw SolidError.s_CreateNotSupported();
   }
}
