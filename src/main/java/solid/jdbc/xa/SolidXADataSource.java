/*
 * Supplies XAConnections by taking a SolidPooledConnection from the inherited pool data source and
 * wrapping it in a new SolidXAConnection. Login timeout and log writer calls are passed to the
 * superclass unchanged, so these settings are shared with the pool data source.
 */
package solid.jdbc.xa;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import solid.jdbc.SolidConnectionPoolDataSource;
import solid.jdbc.SolidPooledConnection;

public class SolidXADataSource extends SolidConnectionPoolDataSource implements XADataSource
{

  public SolidXADataSource()
  {
  }

  public SolidXADataSource(String databaseurl)
  {
    super(databaseurl);
  }

  public int getLoginTimeout()
    throws SQLException
  {
    return super.getLoginTimeout();
  }

  public PrintWriter getLogWriter()
  {
    return super.getLogWriter();
  }

  public XAConnection getXAConnection()
    throws SQLException
  {
    // Each call wraps a new pooled connection in a new wrapper; the wrapper and the connection
    // stay paired until close.
    SolidPooledConnection solidPooledConnection = super.getSolidPooledConnection();
    return new SolidXAConnection(solidPooledConnection);
  }

  public XAConnection getXAConnection(String user, String password)
    throws SQLException
  {
    SolidPooledConnection solidPooledConnection = super.getSolidPooledConnection(user, password);
    return new SolidXAConnection(solidPooledConnection);
  }

  public void setLoginTimeout(int seconds)
    throws SQLException
  {
    super.setLoginTimeout(seconds);
  }

  public void setLogWriter(PrintWriter logwriter)
    throws SQLException
  {
    super.setLogWriter(logwriter);
  }

}
