/*
 * Wraps one physical database session (SSA_DBC), taken from a SolidConnection, and hands out
 * logical connections on it to a connection pool. The first getConnection returns the original
 * SolidConnection. Later calls either roll it back and reuse it, or build a new SolidConnection
 * over the same session and invalidate the old one. freeConnection restores the settings captured
 * at construction and tells registered ConnectionEventListeners the connection is reusable; error
 * paths report connectionErrorOccurred instead. The xa methods, listener changes, getConnection,
 * close and freeConnection all lock _mutex.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import ssa.SSA;
import ssa.SSA_DBC;
import ssa.SsaException;

public class SolidPooledConnection implements PooledConnection {

	/**
	 * Captured once in the constructor; every freeConnection resets the logical connection back to
	 * these values.
	 */
	private SolidConnectionResetProps _reset_props;
	private SolidConnection _connection;
	private Vector _listeners;
	private SSA_DBC _db_connection;
	private String _mutex;
	/**
	 * False until the first getConnection and true from then on, so each later call takes the
	 * reuse-or-replace path.
	 */
	private boolean _need_new_connection;

	protected SolidPooledConnection() {
		_listeners = null;
		_connection = null;
		_db_connection = null;
		_reset_props = null;
		_mutex = new String("PCCM");
		_need_new_connection = false;
	}

	protected SolidPooledConnection(String user, String password, String url, int timeout, Properties info) throws SQLException {
		_listeners = null;
		_connection = null;
		_db_connection = null;
		_reset_props = null;
		_mutex = new String("PCCM");
		_need_new_connection = false;

		// Vector to keep ConnectionEventListener objects
		_listeners = new Vector();

		// Order matters: the session and back-reference must exist before
		// initializeConnectionResetProperties queries the connection, and any SQLException there
		// aborts construction.
		_connection = new SolidConnection(user, password, url, info, timeout);
		_db_connection = _connection.s_getDbc();
		_connection.setPC(this);
		initializeConnectionResetProperties();
	}

	/**
	 * Read catalog, transaction level, readonlyness etc. from the physical
	 * connection to be used when connection returned to the pool.
	 */
	private void initializeConnectionResetProperties() throws SQLException {

		_reset_props = new SolidConnectionResetProps();
		_reset_props.catalog = _connection.getCatalog();
		_reset_props.isolation = _connection.getTransactionIsolation();
		_reset_props.isReadOnly = _connection.isReadOnly();
		_reset_props.autoCommit = _connection.getAutoCommit();
		Statement stat = _connection.createStatement();
		// The current schema is read with a query because none of the getters above returns it.
		ResultSet rs = stat.executeQuery("SELECT CURRENT_SCHEMA()");
		rs.next();
		_reset_props.schema = rs.getString(1);
		rs.close();
		stat.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (_mutex) {
			if (listener != null) {
				// Vector allows duplicates, so a listener added twice gets every event twice;
				// removeConnectionEventListener removes only one occurrence.
				_listeners.add(listener);
			}
		}
	}

	public void xaForget(byte[] xid_array) throws SQLException {

		synchronized (_mutex) {

			try {
 				
				// The xid is set on the session first, then EndTran runs with this method's code;
				// an SsaException is passed to the connection's s_AddAndThrowError.
				_db_connection.setXid(xid_array);
				_db_connection.EndTran(SSA.SSA_ENDTRAN_XA_FORGET);
				
 			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
 		}
 	}

	public void xaPrepare(byte[] xid_array) throws SQLException {

		synchronized (_mutex) {

			try {
 				
				_db_connection.setXid(xid_array);
				_db_connection.EndTran(SSA.SSA_ENDTRAN_XA_PREPARE);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public byte[] xaRecover() throws SQLException {
 		
		byte[] xid_array = null;

		synchronized (_mutex) {

			try {
 				
				// No xid is set here; the byte array EndTran returns is handed back as is.
				xid_array = _db_connection.EndTran(SSA.SSA_ENDTRAN_XA_RECOVER);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
		return (xid_array);
	}

	public void xaCommit(byte[] xid_array,boolean onephase) throws SQLException {

		synchronized (_mutex) {

			try {
 				
				_db_connection.setXid(xid_array);
				// onephase chooses the single-phase commit code; otherwise the two-phase commit
				// code is used.
				if (onephase)
					_db_connection.EndTran(SSA.SSA_ENDTRAN_COMMIT);
				else
					_db_connection.EndTran(SSA.SSA_ENDTRAN_COMMITTWOPHASE);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
 		}
	}

	public void xaEnd(byte[] xid_array) throws SQLException {

		synchronized (_mutex) {

			try {
 				
				_db_connection.setXid(xid_array);
				_db_connection.EndTran(SSA.SSA_ENDTRAN_XA_END);

			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public void xaSendXid(byte[] xid_array) throws SQLException {
 		
		synchronized (_mutex) {

			try {
 				
				// Unlike the EndTran methods, SendXid, ResumeXid and JoinXid take the xid
				// directly, without setXid.
				_db_connection.SendXid(xid_array);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public void xaResumeXid(byte[] xid_array) throws SQLException {
 		
		synchronized (_mutex) {

			try {
 				
				_db_connection.ResumeXid(xid_array);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public void xaJoinXid(byte[] xid_array) throws SQLException {
 		
		synchronized (_mutex) {

			try {
 				
				_db_connection.JoinXid(xid_array);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public void xaRollback(byte[] xid_array) throws SQLException {

		synchronized (_mutex) {

			try {
 				
				_db_connection.setXid(xid_array);
				_db_connection.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
				
			} catch (SsaException ex) {
 				
				_connection.s_AddAndThrowError(ex);
			}
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Not locked; it delegates to whichever logical connection is current.
		_connection.setAutoCommit(autoCommit);
	}

	/**
	 * Return the current connection or create a new one. Once a logical
	 * connection has been handed out, the next call creates a new logical
	 * connection on the same physical connection; a connection left in a
	 * transaction is rolled back and reused if possible.
	 */
	public Connection getConnection() throws SQLException {
 		
		synchronized (_mutex) {

			// After close, the session is null: listeners receive an error event and "08003"
			// (Connection not open) is thrown.
			if (_db_connection == null) {
 				
				notifyListeners(true);
				throw SolidError.s_Create("08003");
			}

			if (_need_new_connection) {
				// client has closed logical connections but not the physical
				// connection again client calls getConnection to create a new
				// logical connection

				if (_connection.tf_level > 0) {

 				// connection is in a transaction, but transaction is possibly
					// already closed at this point

					_connection.set_open();
					_connection.setPC(this);
					try {
 				
						// If the rollback succeeds, the same logical object is reopened and
						// returned; if it fails, control falls through and a new logical
						// connection is built.
						_connection.rollback();
						return (_connection);
					} catch (SQLException ex) {
						// ok
					}
				}

				// session cannot be reused
				SolidConnection c = new SolidConnection(_db_connection, _connection);
				// The replacement is built over the same session from the old object, and the old
				// one is invalidated before _connection is swapped.
				_connection.invalidatePhysicalConnection();
				_connection = c;
			}

			_connection.set_open();
			_connection.setPC(this);
			// Set so that the next call takes the reuse-or-replace branch.
			_need_new_connection = true;
			return (_connection);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
 		
		synchronized (_mutex) {

			if (listener != null) {
				_listeners.remove(listener);
			}
		}
 	}

	public void close() throws SQLException {
 		
		// Checked outside the lock; because the fields are nulled below, a second close throws
		// "08003".
		if (_db_connection == null || _connection == null) {
 				
			throw SolidError.s_Create("08003");
		}

		synchronized (_mutex) {

			// The logical connection is detached before the session disconnects.
			_connection.setPC(null);

			try {
 				
				_db_connection.Disconnect();
				
			} catch (SsaException ex) {
 				
				notifyListeners(true);
				// The SsaException error string is used as the SQL state; the fields stay set, so
				// close can be called again.
				throw SolidError.s_Create(ex.errstr);
			}

			_connection = null;
			_db_connection = null;
		}
	}

	/**
	 * Resets the logical connection and returns it to the pool.
	 */
	protected void freeConnection() throws SQLException {
 				
		synchronized (_mutex) {

			try {
 				
				_connection.resetConnection(_reset_props);

			} catch (SQLException ex) {

				// A reset failure is rethrown only outside a transaction; with tf_level above 0 it
				// is ignored and the connection is still released.
				if (_connection.tf_level == 0) {
 				
					throw ex;
				}
			}

			_connection.invalidatePhysicalConnection();
			_connection.setPC(null);

			// notify client pool that connection is reusable
			notifyListeners(false);

			_need_new_connection = true;
		}
 	}

	protected void fatalConnectionErrorOccurred() {
 		
		notifyListeners(true);
	}

	/**
	 * Not locked itself; callers either hold _mutex or, as in fatalConnectionErrorOccurred, call
	 * it without the lock.
	 */
	private void notifyListeners(boolean error_occurred) {

		if (!_listeners.isEmpty()) {

			ConnectionEvent ev = new ConnectionEvent(this);
			Enumeration e = _listeners.elements();
			while (e.hasMoreElements()) {
			
				try {
 				
					ConnectionEventListener listener = (ConnectionEventListener) e.nextElement();
					if (error_occurred)
						listener.connectionErrorOccurred(ev);
					else
						listener.connectionClosed(ev);
				} catch (ClassCastException ex) {
 				
					// skip elements that are not listeners
				}
			}
		}
	}

	// Statements are not pooled, so there are no statement events to report.
	public void addStatementEventListener(StatementEventListener listener) {
	}

	/**
	 * Nothing is registered, so no statement events are ever sent.
	 */
	public void removeStatementEventListener(StatementEventListener listener) {
	}
}
