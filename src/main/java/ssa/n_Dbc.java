/*
 * Implements the SSA connection handle on top of JNI calls that hold native environment and
 * connection handles as long values. A constructor allocates both handles, either for the local
 * server or for an SMA target reached over TCP. Connect then opens the session and marks the
 * shared n_ConnectionStatus as connected. That status object gates every later call and is also
 * the lock around native disconnect and end-transaction. Disconnect frees both handles and zeroes
 * them; otherwise finalize hands them to n_ServerHandleDeallocator.
 */
package ssa;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import solid.ssc.SolidServerControl;

public final class n_Dbc extends n_Base implements SSA_DBC {
    /**
     * A value of 0 means the handle was never allocated or has already been freed, and finalize
     * relies on that.
     */
    private long c_SSAHENV_pointer = 0L;
    private long c_SSAHDBC_pointer = 0L;
    private String userName = null;
    private String passWord = null;
    private String connectstr;
    /**
     * Set when the SMA attach fails or throws, after which Connect always throws "08004".
     */
    private boolean sma_failure = false;

    /**
     * This is a per-class cache shared by all instances: -1 means not yet computed, 1 means UTF-8
     * and 0 means ISO8859-1.
     */
    private static int is_utf8 = -1;

    private n_ConnectionStatus connection_status = null;

    private final static boolean is_utf8_platform;

    static {
	// Decoding a small byte array as "UTF-8" throws UnsupportedEncodingException only when the
	// runtime lacks that charset.
	boolean isUtf8 = true;
	try {
	    new String(new byte[] { 'u', 't', 'f', '8' }, "UTF-8");
	} catch (UnsupportedEncodingException use) {
	    isUtf8 = false;
	}
	is_utf8_platform = isUtf8;
    }

    protected static native long nativecall_SSAFreeEnv(long pdbhandle) throws SsaException;
    protected static native long nativecall_SSAFreeConnect(long pdbchandle) throws SsaException;

    private native byte[] nativecall_FunTest(byte proba[]) throws SsaException;

    private native long nativecall_SSAAllocEnv() throws SsaException;
    private native long nativecall_SSAAllocConnect(long envhandle) throws SsaException;
    private native void nativecall_SSAConnect(long dbchandle, String connectstr, String user, String password) throws SsaException;
    private native void nativecall_SSADisconnect(long pdbcHandlw) throws SsaException;
    private native byte[] nativecall_SSAEndTran(long pdbchandle, int type) throws SsaException;
    private native long nativecall_SSAAllocStmt(long pdbchandle) throws SsaException;
    private native long nativecall_SSAGetConnectPropertyList(long pdbchandle) throws SsaException;
    private native void nativecall_SSASetXid(long c_SSAHDBC_pointer, byte[] xid) throws SsaException;

    private native boolean nativecall_SSASMAAttach(String host, long port, long penvhandle) throws SsaException;
    private native void nativecall_SSASMADetach() throws SsaException;

    /**
     * Targets the local server. Each allocation failure is swallowed, leaving the matching handle
     * at 0 for later calls to meet.
     */
    public n_Dbc(String uname, String pwd, n_ConnectionStatus connection_status) {
	userName  = uname;
	passWord  = pwd;
	connectstr = "LOCALSERVER";

	this.connection_status = connection_status;
	try{
	    c_SSAHENV_pointer = nativecall_SSAAllocEnv();
	}catch(SsaException ex){
	    // NOP
	}

	try{
	    c_SSAHDBC_pointer = nativecall_SSAAllocConnect(c_SSAHENV_pointer);
	}catch(SsaException ex){
	    // NOP
	}

	try{
	    // This works before Connect because GetConnectPropertyList skips the connected check.
	    SSA_PROP prop = GetConnectPropertyList();
	    prop.SetBooleanProperty(9,0,true);
	}catch(SsaException ex){
	    // NOP
	}
    }

    /**
     * Builds a connect string of the form "sma tcp <host> <port>" and starts the server-control
     * side before allocating the environment.
     */
    public n_Dbc(String hname, int port, String uname, String pwd, n_ConnectionStatus connection_status){
	userName  = uname;
	passWord  = pwd;
	connectstr = "sma tcp " + hname + " " + port;
	this.connection_status = connection_status;
	SolidServerControl.smainstance();
	SolidServerControl.startSMA();

	try{
	    c_SSAHENV_pointer = nativecall_SSAAllocEnv();
	}catch(SsaException ex){
	    // NOP
	}

	try{
	    // A false return and an exception are treated alike: both set sma_failure, so the failure
	    // shows up only at Connect.
	    if (!nativecall_SSASMAAttach(hname,port,c_SSAHENV_pointer)){
		sma_failure = true;
	    }
	}catch(SsaException ex){
	    sma_failure = true;
	}

	try{
	    c_SSAHDBC_pointer = nativecall_SSAAllocConnect(c_SSAHENV_pointer);
	}catch(SsaException ex){
	    // NOP
	}

	try{
	    SSA_PROP prop = GetConnectPropertyList();
	    prop.SetBooleanProperty(9,0,true);
	}catch(SsaException ex){
	    // NOP
	}
    }

    /**
     * Frees the handles that are still nonzero, so a Dbc that has disconnected leaves nothing here,
     * and one whose connection allocation failed frees its environment alone.
     */
    protected void finalize() {
	// free native resources that are still allocated

      if (c_SSAHENV_pointer != 0)
        n_ServerHandleDeallocator.deallocateDbcHandle(this.connection_status, c_SSAHENV_pointer, c_SSAHDBC_pointer);
    }

    /**
     * Returns whether the connection is open, according to the internal connection status.
     */
    public boolean isConnected() {
	return(connection_status.isConnected());
    }

    public n_ConnectionStatus getConnectionStatusObj() {
	return(connection_status);
    }

    /**
     * Every connected-only operation calls this first; it raises "08003", which the table gives
     * code 14503 and "Connection not open".
     */
    protected void n_Chk() throws SsaException{
      if(!connection_status.isConnected())
	    throw new SsaException("08003");
    }

    public void Connect(int flags1, int flags2) throws SsaException {
	// Any positive flag value is refused with "08004", which yields code 14506 and "Data source
	// rejected establishment of connection".
	if ((flags1 > 0) || (flags2 > 0) || sma_failure) throw new SsaException("08004");

	chkNull(userName);
	chkNull(passWord);

	try{
	    nativecall_SSAConnect(c_SSAHDBC_pointer, connectstr, userName,passWord);
	    // The status becomes connected only after the native connect returns, so a failed connect
	    // leaves it unchanged.
	    connection_status.setStatus(true);
	}catch(SsaException ex){
	    throw ex;
	}
    }

    public void Disconnect() throws SsaException {
	try {
	    // The status is cleared before the native disconnect under the same lock that EndTran
	    // holds. A concurrent EndTran therefore either finishes first or fails n_Chk afterwards.
	    synchronized(connection_status)
		{
		    n_Chk();
		    connection_status.setStatus(false);
		    nativecall_SSADisconnect(c_SSAHDBC_pointer);
		    nativecall_SSAFreeConnect(c_SSAHDBC_pointer);
		}

	    nativecall_SSAFreeEnv(c_SSAHENV_pointer);
	    // Zeroing both handles keeps finalize from freeing them a second time. If a native call
	    // above throws, the handles keep their values.
	    c_SSAHDBC_pointer = c_SSAHENV_pointer = 0L;
	    // Native resources freed, nothing left for finalize
	} catch(SsaException er) {
	    throw er;
	}
    }

    public void BreakConnect() {}

    public byte[] EndTran(int commit_or_rollb) throws SsaException // 0 = commit; 1 = rollback
    {
	byte tulos[] = null;
	synchronized(connection_status)
	    {
		n_Chk();
		tulos = nativecall_SSAEndTran(c_SSAHDBC_pointer,commit_or_rollb);
	    }
	// An empty status array is normalised to null, so callers test only for null.
	if(tulos != null){
	    if(tulos.length == 0)
		tulos = null;
	}
	return tulos;
    }

    /**
     * setXid does not check the connection itself, so on a closed Dbc the XID is sent before
     * EndTran raises "08003".
     */
    public void ResumeXid(byte[] xid) throws SsaException {setXid(xid); EndTran(SSA.SSA_ENDTRAN_XA_RESUME);}

    public void JoinXid(byte[] xid) throws SsaException {setXid(xid); EndTran(SSA.SSA_ENDTRAN_XA_JOIN);}

    public void SendXid(byte[] xid) throws SsaException {setXid(xid); EndTran(SSA.SSA_ENDTRAN_XA_SETXID);}

    /**
     * Returns the raw native statement handle without wrapping it; AllocStmt below wraps the same
     * call in an n_Stmt bound to this Dbc.
     */
    long SSAAllocSSACStmt() throws SsaException {
	n_Chk();
	return nativecall_SSAAllocStmt(c_SSAHDBC_pointer);
    }

    public SSA_STMT AllocStmt() throws SsaException {
	n_Chk();

	long stmtarg = nativecall_SSAAllocStmt(c_SSAHDBC_pointer);
	return new n_Stmt(this,stmtarg);
    }

    public SSA_PROP GetConnectPropertyList()throws SsaException{
      return new n_Prop(this, nativecall_SSAGetConnectPropertyList(c_SSAHDBC_pointer));
    }

    public void setLogWriter(PrintWriter out){
    }

    public boolean isRPCConnection() {
	return(false);
    }

    public boolean supp_exec_batch(){
      return(false);
    }

    public void setXid(byte[] xid) throws SsaException
    {
	nativecall_SSASetXid(c_SSAHDBC_pointer, xid);
    }

    public void set_role_change_callback(SSA_ROLECHANGE cb){
    }

    public void set_prop_change_callback(SSA_ROLECHANGE cb){
    }

    /**
     * This fixed value is the "no role" answer documented on SSA_DBC.
     */
    public int getRole() {
	return(-1);
    }

    public final s_PropContainer get_propsout() {
	return null;
    }

    public int get_spoke_id() {
	return(-1);
    }

    public void set_connect_strings(String strings[]) {
    }

    public boolean isUTF8(){
      // The check runs once per class, and the result is reused by every Dbc.
      if(is_utf8 == -1){ // i.e. not initialized
	if(is_utf8_platform) { // Java has support for UTF-8
	  try{
	    // The property is read through an n_Prop that has no Dbc and a 0 handle. If that read
	    // throws, the cache falls back to 0 (ISO8859-1).
	    SSA_PROP prop = new n_Prop(null, 0L);
	    boolean res = prop.GetBooleanProperty(410,0);
	    is_utf8 = res ? 1 : 0;
	  }catch(SsaException ex){
	    is_utf8 = 0;
	  }
	}else{
	  is_utf8 = 0; // Java does not have support for UTF-8
	}
      }
      return (is_utf8 == 1);
    }

}
