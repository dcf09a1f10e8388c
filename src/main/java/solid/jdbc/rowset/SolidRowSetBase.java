/*
 * Holds the connection settings, command text and listener registry shared by row set
 * implementations, and sends RowSetEvents to registered listeners. The URL, data source name, user
 * and password setters record which connection route was chosen last and raise need_new_conn_ or
 * need_new_ds_. Subclasses can read these flags to know that the connection must be re-opened, or
 * the data source looked up again, before the next use. The getters return the stored values as
 * they are.
 */
package solid.jdbc.rowset;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.naming.Context;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * Abstract base class for row set implementations.
 */
abstract public class SolidRowSetBase
  implements RowSet
{
  private PrintStream debuglog_ = null;

  protected final static boolean DEBUG_ROWSET = false;
  /**
   * Connection routes kept in dbconnsource_: none chosen yet, a driver URL via setUrl, or a named
   * data source via setDataSourceName.
   */
  protected static final int RS_DBCONNECT_UNDEFINED = 0;
  protected static final int RS_DBCONNECT_DRIVER = 1;
  protected static final int RS_DBCONNECT_DATASOURCE = 2;
  protected static final int CONCUR_DEFAULT = 0;

  protected Context ctx_ = null;
  protected int dbconnsource_ = RS_DBCONNECT_UNDEFINED;
  protected String dsname_ = null;
  protected String uname_ = null;
  protected String passwd_ = null;
  protected String url_ = null;
  protected String command_ = null;

  protected HashSet listeners_ = null;

  protected boolean need_new_conn_ = false; // Set when the connection must be re-established.
  /**
   * Raised only by setDataSourceName and setNamingContext, because only the name or the naming
   * context affects which data source object is found.
   */
  protected boolean need_new_ds_ = false;

  protected boolean escproc_ = false;

  protected SolidRowSetBase()
  {
  }

  /**
   * Builds one event with this row set as source and hands it to every listener; a listener that
   * throws stops delivery to the rest, and HashSet gives no fixed order.
   */
  protected void notifyRowSetChanged()
  {
    if(listeners_ != null) {
      RowSetEvent evt = new RowSetEvent(this);

      Iterator iter = listeners_.iterator();

      while(iter.hasNext()) {
        ((RowSetListener)(iter.next())).rowSetChanged(evt);
      }
    }
  }

  protected void notifyRowChanged()
  {
    if(listeners_ != null) {
      RowSetEvent evt = new RowSetEvent(this);

      Iterator iter = listeners_.iterator();

      while(iter.hasNext()) {
        ((RowSetListener)(iter.next())).rowChanged(evt);
      }
    }
  }

  protected void notifyCursorMoved()
  {
    if(listeners_ != null) {
      RowSetEvent evt = new RowSetEvent(this);

      Iterator iter = listeners_.iterator();

      while(iter.hasNext()) {
        ((RowSetListener)(iter.next())).cursorMoved(evt);
      }
    }
  }

  protected void logPrintln(String msg)
  {
    if(debuglog_ != null) {
      debuglog_.println(msg);
    }
  }

  protected void logPrintln()
  {
    if(debuglog_ != null) {
      debuglog_.println();
    }
  }

  // RowSet interface

  public void addRowSetListener(RowSetListener listener)
  {
    // Null listeners are ignored, and the set is created on first use; adding the same listener
    // twice keeps one entry, so it is notified once per event.
    if(listener != null) {
      if(listeners_ == null) {
        listeners_ = new HashSet();
      }

      listeners_.add(listener);
    }
  }

  public String getCommand()
  {
    return command_;
  }

  public String getDataSourceName()
  {
    return dsname_;
  }

  public boolean getEscapeProcessing() throws SQLException
  {
    return escproc_;
  }

  /**
   * Get the JNDI naming context
   * @return JNDI InitialContext
   */
  public Context getNamingContext()
  {
    return ctx_;
  }

  public String getPassword()
  {
    return passwd_;
  }

  public String getUrl() throws SQLException
  {
    return url_;
  }

  public String getUsername()
  {
    return uname_;
  }

  public void removeRowSetListener(RowSetListener listener)
  {
    if(listener != null && listeners_ != null) {
      listeners_.remove(listener);
    }
  }

  public void setDataSourceName(String name) throws SQLException
  {
    // Acts only on a real change: calling setDataSourceName("a") twice sets the flags once. A null
    // name while none is stored still takes this branch. Whichever of setUrl or setDataSourceName
    // runs last decides dbconnsource_.
    if(this.dsname_ == null || !this.dsname_.equals(name)) {
      this.dsname_ = name;
      dbconnsource_ = RS_DBCONNECT_DATASOURCE;
      need_new_conn_ = true;
      need_new_ds_ = true;
    }
  }

  public void setEscapeProcessing(boolean enable) throws SQLException
  {
    this.escproc_ = enable;
  }

  /**
   * Set the JNDI naming context.
   * @param ctx JNDI InitialContext
   */
  public void setNamingContext(Context ctx)
  {
    this.ctx_ = ctx;
    need_new_ds_ = true;
  }

  public void setPassword(String password) throws SQLException
  {
    this.passwd_ = password;
    need_new_conn_ = true;
  }

  public void setUrl(String url) throws SQLException
  {
    this.url_ = url;
    dbconnsource_ = RS_DBCONNECT_DRIVER;
    need_new_conn_ = true;
  }

  public void setUsername(String username) throws SQLException
  {
    this.uname_ = username;
    need_new_conn_ = true;
  }
}
