/*
 * Defines the connection-handle contract that n_Dbc implements over native calls. A handle starts
 * unconnected and Connect moves it to connected. EndTran, AllocStmt and the XID calls then work on
 * that connection until Disconnect, and failures surface as SsaException. The XID helpers combine
 * setXid with an EndTran operation, and statements made by AllocStmt are given the Dbc that
 * created them.
 */
package ssa;

import java.io.PrintWriter;

/**
 * SSA_DBC interface declares the public methods for JNI SSA Dbc (database connection).
 * Errors are reported as SsaException instead of SQLException.
 */

public interface SSA_DBC {
/**
 * Connect to a database. connectFlags and connectOption are reserved for
 * future use and should be set to zero. When this method succeeds the Dbc handle changes state to 
 * CONNECTED. An SsaException would be thrown in case of failure. Other Dbc calls require the Dbc
 * to be in CONNECTED state.
 *
 * @param connectFlags reserved for future use
 * @param connectOption reserved for future use
 * @exception SsaException An error occurred.
 */
    public void Connect(int connectFlags, int connectOption) throws SsaException;

/**
 * Disconnect from the database. The Dbc must be in CONNECTED state for this call to succeed.
 *
 * @exception SsaException An error occurred.
 */
    public void Disconnect() throws SsaException;

/**
 * Break the connection from the database.
 */
    public void BreakConnect();

/**
 * End the current database transaction. The Dbc must be connected to
 * a database.
 *
 * @param endType one of the SSA_ENDTRAN_* operations
 * @return the status bytes returned by the operation, or null if there are none
 * @exception SsaException An error occurred.
 */
    public byte[] EndTran(int endType) throws SsaException;

    // Switch XID before commit / rollback
    public void JoinXid(byte[] serializedXid) throws SsaException;
    /**
     * In n_Dbc, each of these sets the XID first and then runs EndTran with SSA_ENDTRAN_XA_JOIN or
     * SSA_ENDTRAN_XA_RESUME, discarding any status bytes. SendXid does the same with
     * SSA_ENDTRAN_XA_SETXID.
     */
    public void ResumeXid(byte[] serializedXid) throws SsaException;

    // Set the XID and send it with SSA_ENDTRAN_XA_SETXID
    public void SendXid(byte[] serializedXid) throws SsaException;

/**
 * Allocate a Stmt handle. The Dbc must be connected to a database.
 *
 * @return An unprepared SSA_STMT object.
 * @exception SsaException An error occurred.
 */
    public SSA_STMT AllocStmt() throws SsaException;

/**
 * Returns the connection property list. In n_Dbc this needs no connected state, which is what lets
 * its constructors set a property before Connect is ever called.
 */
@SuppressWarnings("javadoc")
    public SSA_PROP GetConnectPropertyList()throws SsaException;

/**
 * Set the PrintWriter used for logging debugging messages.
 *
 * @param out PrintWriter object to use for logging. If null, logging is disabled
*/
    public void setLogWriter(PrintWriter out);

/**
 * Test if this DBC belongs to an RPC connection.
 *
 * @return true if this Dbc is connected through a plain RPC connection,
 * false if no connection or non-RPC connection.
 */
    public boolean isRPCConnection();

    /**
     * n_Dbc always answers false here, and its two callback setters ignore their argument.
     */
    public boolean supp_exec_batch();
    public void set_role_change_callback(SSA_ROLECHANGE cb);
/**
 * Set the callback that is notified on property changes.
 */
    public void set_prop_change_callback(SSA_ROLECHANGE cb);

/**
 * @return The role of this Dbc, -1 = no role.
 */
    int getRole();

    /**
     * n_Dbc returns null from get_propsout, so callers must cope with a missing container. Its
     * get_spoke_id returns -1.
     */
    public s_PropContainer get_propsout();
    public int get_spoke_id();
    public void set_connect_strings(String[] conn_strs);

/**
 * Set the Xid on this Dbc.
 *
 * @param serializedXid Serialized XID to set
 * @exception SsaException An error occurred.
 */
    public void setXid(byte[] serializedXid) throws SsaException;

/**
 * Check if the Dbc is in UTF8 mode. If so, all data coming in or going out to
 * the character-based SSA methods is expected to be in UTF-8 encoding instead
 * of ISO8859-1.
 *
 * @return true if UTF-8 encoding is used, false if ISO8859-1
 */
    public boolean isUTF8();
}
