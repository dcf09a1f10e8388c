/*
 * Wraps a SolidPooledConnection and exposes it both as an XAConnection and as its own XAResource.
 * Connection-level calls such as getConnection, close and listener registration go straight to the
 * wrapped pooled connection. Each XAResource call first checks the Xid and rebuilds it as a
 * SolidXid to get the driver's serialized bytes, then passes those bytes to the matching xa*
 * method of the pooled connection. SQLExceptions from those calls become XAExceptions, with server
 * error codes translated by checkError. A branch normally runs start, end, then prepare and
 * commit, or a one-phase commit, or rollback; recover lists the XIDs the server reports.
 */
package solid.jdbc.xa;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import solid.jdbc.SolidPooledConnection;

// Solid specific implementation of an XA Connection object.

public class SolidXAConnection extends SolidPooledConnection
  implements XAConnection, XAResource {

  // XAResource state.
  private static final int NOT_ASSOCIATED = 0;
  private static final int ASSOCIATED = 1;
  private static final int ASSOCIATION_SUSPENDED = 2;

  // Internal variables.
  //
  SolidPooledConnection solidPooledConn;
  /**
   * XID of the branch last passed to start; only start sets it, and close clears it.
   */
  SolidXid solXid;
  /**
   * Association state of this resource: ASSOCIATED after start, ASSOCIATION_SUSPENDED after end
   * with TMSUSPEND, and NOT_ASSOCIATED after end, commit, rollback, forget or close.
   */
  int state;

  // XAResource property.  Currently, there is no way to set the transaction
  // timeout so it will remain as zero, e.g. no timeout.
  //
  int transTimeout;

  public SolidXAConnection(SolidPooledConnection solidPooledConn)
    throws SQLException {
    // The superclass part of this object is left unused; all work is delegated to solidPooledConn.
    super();
    this.solidPooledConn = solidPooledConn;
    this.solXid = null;
    state = NOT_ASSOCIATED;
    transTimeout = 0;
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    solidPooledConn.addConnectionEventListener(listener);
  }

  public void close() throws SQLException {
    if (solidPooledConn != null) {
      solidPooledConn.close();
    }
    solXid = null;
    state = NOT_ASSOCIATED;
  }

  public Connection getConnection() throws SQLException {
    return solidPooledConn.getConnection();
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    solidPooledConn.removeConnectionEventListener(listener);
  }

  // javax.sql.XAConnection

  public XAResource getXAResource() throws SQLException {
    return this;
  }

  // javax.transaction.xa.XAResource

  public void commit(Xid xid, boolean onePhase) throws XAException {
    checkXid(xid);
    try {
      // The caller's Xid may be any implementation, so it is copied into a SolidXid to get the
      // serialized form the driver expects.
      SolidXid xid1 = new SolidXid(xid.getFormatId(),
                                   xid.getGlobalTransactionId(),
                                   xid.getBranchQualifier());
      solidPooledConn.xaCommit(xid1.getSolidFormat(), onePhase);
      //  Put the connection state back to its initial state
      state = NOT_ASSOCIATED;
    } catch (SQLException sqle) {
      throw new XAException(checkError(sqle) + ": " + sqle.toString());
    }
  }

  /**
   * Maps known server error codes to XA codes: the first three become a protocol error, the next a
   * heuristic rollback, the next a resource manager failure, and any other code becomes
   * XA_RBOTHER. commit, forget, prepare, rollback and recover put the mapped number into the
   * message text, while end passes it as the exception's error code.
   */
  private int checkError(SQLException sqle) {
    switch (sqle.getErrorCode()) {
    case 10110:
    case 14571:
    case 14572: return XAException.XAER_PROTO;
    case 14506: return XAException.XA_HEURRB;
    case 21306: return XAException.XAER_RMFAIL;
    default:
      return XAException.XA_RBOTHER;
    }
  }

  public void end(Xid xid, int flags) throws XAException {
    checkXid(xid);
    SolidXid xid1 = new SolidXid(xid.getFormatId(),
                                 xid.getGlobalTransactionId(),
                                 xid.getBranchQualifier());
    // TMSUCCESS and TMFAIL make the same xaEnd call. TMSUSPEND also calls xaEnd but records the
    // suspended state, so that a later start with TMRESUME can go on with the branch. Any other
    // flag, such as TMJOIN, gives XAER_INVAL.
    switch (flags) {
      case TMSUCCESS: // Success: Disassociate from this XA branch.
      case TMFAIL:    // Failure: Disassociate also.
        state = NOT_ASSOCIATED;
        try {
          solidPooledConn.xaEnd(xid1.getSolidFormat());
        } catch (SQLException se) {
          throw new XAException(checkError(se));
        }
        break;
      case TMSUSPEND: // Suspend; disconnect from the association temporarily.
        state = ASSOCIATION_SUSPENDED;
        try {
          solidPooledConn.xaEnd(xid1.getSolidFormat());
        } catch (SQLException se) {
          throw new XAException(checkError(se));
        }
        break;
      default:
        throw new XAException(XAException.XAER_INVAL);
    }
  }

  public void forget(Xid xid) throws XAException {
    checkXid(xid);
    SolidXid xid1 = new SolidXid(xid.getFormatId(),
                                 xid.getGlobalTransactionId(),
                                 xid.getBranchQualifier());
    try {
      solidPooledConn.xaForget(xid1.getSolidFormat());
      // Put the connection back to its initial state.
      state = NOT_ASSOCIATED;
    } catch (SQLException sqle) {
      throw new XAException(checkError(sqle) + ": " + sqle.toString());
    }
  }

  public int getTransactionTimeout() throws XAException {
    return transTimeout;
  }

  public boolean isSameRM(XAResource resource) throws XAException {
    if (resource instanceof SolidXAConnection) {
      return false;
    }
    return false;
  }

  public int prepare(Xid xid) throws XAException {
    checkXid(xid);
    SolidXid xid1 = new SolidXid(xid.getFormatId(),
                                 xid.getGlobalTransactionId(),
                                 xid.getBranchQualifier());
    try {
      solidPooledConn.xaPrepare(xid1.getSolidFormat());
    } catch (SQLException sqle) {
      throw new XAException(checkError(sqle) + ": " + sqle.toString());
    }
    return XAResource.XA_OK;
  }

  public Xid[] recover(int flags) throws XAException {
    // TMNOFLAGS and TMENDRSCAN return this empty array. Only an exact TMSTARTRSCAN queries the
    // server, so combined flags fall through to XAER_INVAL.
    Xid[] xidArray = { };
    switch (flags) {
      case XAResource.TMNOFLAGS:
      case XAResource.TMENDRSCAN:
        // No special recover flags, act as if no transactions found.
        break;
      case XAResource.TMSTARTRSCAN:
        byte export[] = null;
        try {
          export = solidPooledConn.xaRecover();
        } catch (SQLException sqle) {
          throw new XAException(checkError(sqle) + ": " + sqle.toString());
        }
        if (export != null) {  // Then there's data ...
          int len = 0;
          int offset = 0;
          // Read the initial count of XIDs (big-endian).
          len = (((export[0 + offset]&0xFF) << 24) |
                 ((export[1 + offset]&0xFF) << 16) |
                 ((export[2 + offset]&0xFF) << 8) |
                 (export[3 + offset]&0xFF));
          len = len & ~0;
          offset += 4;
          xidArray = new SolidXid[len];
          byte[] obj = null;
          int i = 0;
          // Any read past the buffer, an entry that will not parse, or more entries than the count
          // made room for all end here and come back as one XAException.
          try {
            while (offset < export.length) {

              // Read the length specifier.
              len = (((export[0 + offset]&0xFF) << 24) |
                     ((export[1 + offset]&0xFF) << 16) |
                     ((export[2 + offset]&0xFF) << 8) |
                     (export[3 + offset]&0xFF));
              len = len & ~0;
              offset += 4;
              obj = new byte[len];

              // Copy the XID array fragment out of the buffer.
              for (int index = 0; index < len; index++) {
                obj[index] = export[index+offset];
              }
              xidArray[i] = new SolidXid(obj);
              i++;
              offset += len;
            }
          } catch (Exception e) {
            throw new XAException(
              "Unknown XID data format received: " + e.toString());
          }
        }
        break;
      default:
        throw new XAException(XAException.XAER_INVAL);
    }
    return xidArray;
  }

  public void rollback(Xid xid) throws XAException {
    checkXid(xid);
    SolidXid xid1 = new SolidXid(xid.getFormatId(),
                                 xid.getGlobalTransactionId(),
                                 xid.getBranchQualifier());
    try {
      solidPooledConn.xaRollback(xid1.getSolidFormat());

      // Put the connection back to its initial state.
      state = NOT_ASSOCIATED;
    } catch (SQLException sqle) {
      throw new XAException(checkError(sqle) + ": " + sqle.toString());
    }
  }

  public boolean setTransactionTimeout(int seconds) throws XAException {
    // Not supported.
    return false;
  }

  public void start(Xid xid, int flags) throws XAException {
    if (xid == null) {
      throw new XAException(XAException.XAER_INVAL);
    }
    // solXid is replaced before the flags are checked, and auto-commit is switched off for every
    // start call, so the work done on the connection belongs to the XA branch and not to local
    // commits.
    solXid = new SolidXid(xid.getFormatId(),
                          xid.getGlobalTransactionId(),
                          xid.getBranchQualifier());
    // Disable auto commit for the duration of the XA transaction.
    try {
      solidPooledConn.setAutoCommit(false);
    } catch (SQLException se) {
      throw new XAException("Failed to set autocommit off: " + se.toString());
    }
    // TMNOFLAGS opens a new branch, TMJOIN joins an existing one, and TMRESUME continues one that
    // was suspended by end with TMSUSPEND; each has its own driver call.
    switch (flags) {
    case XAResource.TMNOFLAGS:
      state = ASSOCIATED;
      try {
        solidPooledConn.xaSendXid(solXid.getSolidFormat());
      } catch (SQLException se) {
        throw new XAException("Failed to start XA transaction: " + se.toString());
      }
      break;
    case XAResource.TMJOIN:
      state = ASSOCIATED;
      try {
        solidPooledConn.xaJoinXid(solXid.getSolidFormat());
      } catch (SQLException se) {
        throw new XAException("Failed to join XA transactions: " + se.toString());
      }
      break;
    case XAResource.TMRESUME:
      state = ASSOCIATED;
      try {
        solidPooledConn.xaResumeXid(solXid.getSolidFormat());
      } catch (SQLException se) {
        throw new XAException("Failed to resume XA transaction: " + se.toString());
      }
      break;
    default:
      throw new XAException(XAException.XAER_INVAL);
    }
  }

  private void checkXid(Xid xid) throws XAException
  {
    if (xid == null) {
      throw new XAException(XAException.XAER_INVAL);
    }
  }

  public void addStatementEventListener(StatementEventListener listener) {
    solidPooledConn.addStatementEventListener(listener);
  }

  public void removeStatementEventListener(StatementEventListener listener) {
    solidPooledConn.removeStatementEventListener(listener);
  }
}
