/*
 * Manages one client connection to a database server over an s_Rpc channel: connecting with an
 * encrypted password, sending transaction and XA commands, and disconnecting. Requests share one
 * frame: s_write_begin, s_write_connectinfo (which advances the sequence number), payload, queued
 * properties from propsout, s_write_end, then s_read_begin, s_read_connectinfo (which checks the
 * echoed sequence number), a return code from s_read_rc, and a property list parsed by doProps.
 * doProps is where server-sent property lists update this object's fields and notify the
 * registered callbacks. Errors reported inside a reply are recorded by AddError and thrown later
 * by s_ChkErrors, once the lock on the rpc object is released.
 */
package ssa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

public final class s_Dbc implements SSA_DBC  {

	/**
	 * The trace flag is looked up from SSA_ENV once, on the first println call, and cached in
	 * traceif.
	 */
	private boolean	traceif_resolved = false;
    private boolean traceif = false;

	private PrintWriter outwriter = null;

	private boolean	s_supp_catalog,	// Supports catalogs
					s_supp_cancel,	// Server supports cancel
					s_supp_exec_batch = false;// Batched execution supported
	private boolean s_char_padding = false;			// char-field padding in select-expressions.

	private String	s_current_catalog;
	private String	s_current_schema;

	/**
	 * dbc_rpcseqno is reset to 0 by Connect and advanced once per request by s_write_connectinfo;
	 * each reply must echo the advanced value.
	 */
	private int	dbc_rpcmode,
				dbc_Uid,
				dbc_connectid,
				dbc_rpcseqno,
		        s_dbmscodebaseint = 3000001;

	private s_CursorSyncBuf dbc_cursorsyncbuf;

	private s_StmtCache dbc_stmtcache;

	private boolean	dbc_cursorcloseatendtran = false;
	private boolean	dbc_isautocommit = true;
	private boolean	dbc_isreadonly = false;

	private boolean	dbc_relaxedcursorsync = false;

	private int	dbc_transactionisolation = SSA.SSA_TRXISO_REPEATABLE_READ,
			dbc_default_transactionisolation = SSA.SSA_TRXISO_REPEATABLE_READ,
			default_exectimeoutms,
			default_connecttimeoutms,
			dbc_sql_passthru_readmode = 103,
			dbc_sql_passthru_writemode = 203;

	private boolean dbc_explicit_transactionisolation = false;

	private String	dbc_productname,
			dbc_productversion;

	private String	uid,
			host;
	byte []encPwd;

	private int	port,
			s_cursornum = 0;

	/**
	 * Created on the first setConvertInfo call; maps a type code to the conversion array whose
	 * first element is that same code.
	 */
	private Hashtable convertinfo = null;
	/**
	 * Outgoing property list shared by several callers: setXid and set_read_level queue entries
	 * here, and the next SQLTransact writes and then clears them.
	 */
	private s_PropContainer propsout = new s_PropContainer();
	/**
	 * Null means not connected; s_Chk, s_isOpen and the pre-connect setters all test this.
	 */
	private s_Rpc rpc = null;

    /**
     * Adjusted by add_cursorcount; reaching zero can trigger a commit in autocommit mode.
     */
    private int cursorcount    = 0;
    private int s_cachesize    = 0;
    private int dbc_srv_tf_level = 0;
    private int server_role    = -1;
    private int dbc_srv_tc_level = -1;
    private int dbc_srv_tc_spokeid = -1;
    private long dbc_srv_tc_readlevel = 0;
    private int dbc_idle_timeout = -1;
    private boolean s_admin_only;
    private String [] connectstrings = null;
    private s_PropContainer con_properties = null;
    private String dbc_appinfo = null;
    int    get_mixedcasequoteid() { return  mixedcasequoteid; }
    private int mixedcasequoteid = 0;
    int    get_synctype() { return stmtsynctype; }
    private int stmtsynctype;
    private String [] serverstrings;
    private int pagesize = 8192;
    private boolean dbc_xa_serversupport = false;

    // True if the platform supports the UTF-8 charset
    private static final boolean is_utf8_platform;

    static {
        // Probes UTF-8 support by decoding a small byte array; an UnsupportedEncodingException
        // marks the platform as lacking it, and Connect then does not send property 4017.
        boolean utf8;
        try {
            new String(new byte[] { 'u', 't', 'f', '8' }, "UTF-8");
            utf8 = true;
        } catch (UnsupportedEncodingException e) {
            utf8 = false;
        }
        is_utf8_platform = utf8;
    }

	private final int dbc_trxiso_ssa2rpc(int trxiso)
	throws SsaException	{

		switch ( trxiso ) {
			case SSA.SSA_TRXISO_READ_UNCOMMITTED:
				return(  1 );

			case SSA.SSA_TRXISO_READ_COMMITTED:
				return(  2 );

			case SSA.SSA_TRXISO_REPEATABLE_READ:
				return(  4 );

			case SSA.SSA_TRXISO_SERIALIZABLE:
				return(  8 );

			default:
				// s_InvArg always throws, so the return below is never reached for an unknown
				// level.
				s_InvArg();
		} // switch

		return(  0 );

	}

	private final int dbc_trxiso_rpc2ssa(int rpctrxiso)
	throws SsaException	{

		switch ( rpctrxiso ) {
			case 1:
				return( SSA.SSA_TRXISO_READ_UNCOMMITTED );

			case 2:
				return( SSA.SSA_TRXISO_READ_COMMITTED );

			case 4:
				return( SSA.SSA_TRXISO_REPEATABLE_READ );

			case 8:
				return( SSA.SSA_TRXISO_SERIALIZABLE );

			default:
				// Any value other than 1, 2, 4 or 8 throws through s_InvArg.
				s_InvArg();
		} // switch

		return(  0 );

	}

	/**
	 * Stores conv under the key first; doProps passes convs[0], so the array is found later by
	 * looking up its own first element.
	 */
	private final void setConvertInfo(int first, int[] conv)
	{
		Integer f = new Integer(first);
		if(convertinfo == null) {
			convertinfo = new Hashtable(10);
		} else {
			convertinfo.remove(f);
		}
		convertinfo.put(f, conv);
	}

	/**
	 * Returns the cached array for typ_ctype, or asks the server for it once on a cache miss; the
	 * result can still be null if the reply carries no matching property 6002.
	 */
	private final int [] getConvertInfo(int typ_ctype)
	throws SsaException
	{
		int[]	convi = null;

		Integer f = new Integer(typ_ctype);

		// The reference is copied before s_Chk so that the lock below is taken on one fixed object
		// even if another thread sets rpc to null; s_Chk throws when it is already null, so the
		// lock is never taken on null.
		s_Rpc lrpc = rpc;
		s_Chk();
		synchronized(lrpc)
		{
			if((convertinfo != null))
				convi = (int[]) convertinfo.get(f);

			if(convi == null) {
				int[] co = { typ_ctype };
				// Empties propsout before queuing the type code, so this request carries property
				// 6002 and nothing else queued earlier.
				propsout.clear();
				propsout.s_putLongArray(6002, co);

				try {
					// send RPC
					lrpc.s_write_begin(1, 14);
					s_write_connectinfo(lrpc);
					propsout.write(lrpc);
					lrpc.s_write_end();

					lrpc.s_read_begin();

					// Must come after s_write_connectinfo has advanced dbc_rpcseqno, because the
					// reply is checked against the advanced value.
					s_read_connectinfo();

					// Only a zero return code is followed by a property list; doProps is what
					// calls setConvertInfo and fills the cache.
					if(s_read_rc()==0)
						doProps(lrpc);

					lrpc.s_read_end();

				} catch(IOException ioe) {
					TraceOut("getConvertInfo:IOException:" + ioe);
					// s_Broken disconnects and always throws 08S01, so the lookup below is skipped
					// on an I/O failure.
					s_Broken();
				}

				s_ChkErrors();
			}
			// Looks up again because doProps may just have stored the array.
			if((convertinfo != null))
				convi = (int[]) convertinfo.get(f);
		}
		return convi;
	}

	int getConvertInfoCount(int typ_ctype)
	throws SsaException
	{
		int[] convi = getConvertInfo(typ_ctype);
		if(convi == null)
			return 0;
		return convi.length;
	}

	/**
	 * element must lie between 0 and getConvertInfoCount minus 1; any other index throws
	 * ArrayIndexOutOfBoundsException, while an unknown type yields 0.
	 */
	int getConvertInfoElement(int typ_ctype, int element)
	throws SsaException
	{
		int[] convi = getConvertInfo(typ_ctype);
		if(convi == null)
			return 0;
		return convi[element];
	}

	String getProductname()
	{
		return dbc_productname;
	}

	String getProductversion()
	{
		return dbc_productversion;
	}

	String getUsername()
	{
		return uid;
	}

	public void setLogWriter(PrintWriter out)
	{
		outwriter = out;

		TraceOut("setLogWriter:" + outwriter);
	}

	/**
	 * Leaves host null, so Connect on an object built this way throws 08001.
	 */
	public s_Dbc() throws SsaException {
		host = null;
		port = 0;
		uid = null;
		dbc_rpcseqno = 0;
		default_exectimeoutms = 0;
		default_connecttimeoutms = 0;
		s_current_catalog = "";
		s_current_schema = null;

        s_supp_cancel         = false;
		s_supp_exec_batch     = false;
		s_supp_catalog        = false;
        s_admin_only          = false;
        s_cachesize           = 0;
        dbc_xid               = null;
	}

	/**
	 * uid and pwd are upper-cased with Locale.ENGLISH so the result does not depend on the default
	 * locale; a null uid or pwd throws NullPointerException.
	 */
	public s_Dbc(String host, int port, String uid, String pwd, int cachesize, boolean ssl) throws SsaException {
		this.host = host;
		this.port = port;
		this.uid  = uid.toUpperCase(Locale.ENGLISH);
		pwd = pwd.toUpperCase(Locale.ENGLISH);
		dbc_rpcseqno = 0;
        s_current_catalog = "";
		s_current_schema = null;
        s_supp_cancel         = false;
		s_supp_exec_batch     = false;
		s_supp_catalog        = false;
        s_admin_only          = false;
        s_cachesize = cachesize;

		// getBytes uses the platform default charset; the encrypted buffer is sized by outLength
		// for that byte count and later sent as length plus bytes by Connect.
		byte[] clearPwd = pwd.getBytes();
		s_Crypt crypt = new s_Crypt(clearPwd,ssl);
		encPwd = new byte[crypt.outLength(clearPwd.length)];
		crypt.s_encrypt(clearPwd,encPwd);

		dbc_cursorsyncbuf = new s_CursorSyncBuf(this) ;
		default_exectimeoutms = 0;
		default_connecttimeoutms = 0;
        dbc_xid = null;

	}

	int getDBMSCodeBaseInt()
	{
		return s_dbmscodebaseint;
	}

	boolean supp_catalog()
	{
		return s_supp_catalog;
	}

    /**
     * Only allowed before Connect, since the value travels in the connect request as property
     * 4008; once connected it throws HY010.
     */
    void set_admin_only(boolean b) throws SsaException
    {
        if (rpc != null)
			s_AddAndThrowError("HY010");

        s_admin_only = b;
    }

    /**
     * Like set_admin_only, only valid before Connect; -1 means property 1111 is left out of the
     * connect request.
     */
    void set_idle_timeout(int timeout)
        throws SsaException
    {
    	if (rpc != null)
			s_AddAndThrowError("HY010");
        dbc_idle_timeout = timeout;
    }

    boolean supp_cancel()
	{
		return s_supp_cancel;
	}

	public boolean supp_exec_batch()
	{
		return s_supp_exec_batch;
	}

	String get_current_catalog()
	{
		return s_current_catalog;
	}

	String get_current_schema()
	{
		return s_current_schema;
	}

	/**
	 * Always throws, never returns; callers rely on this to end a branch.
	 */
	void s_AddAndThrowError(String ssaerr)
	throws SsaException
	{
		throw( new SsaException(ssaerr) );

	}

	void s_AddAndThrowError(int rpcerr)
	throws SsaException
	{
		throw( new SsaException(rpcerr) );

	}

	/**
	 * true increments and false decrements; when a decrement for an SQL statement brings the count
	 * to zero in autocommit mode, command 6 (the commit command EndTran also sends) goes out and
	 * any failure is ignored. A negative count is only traced.
	 */
	void add_cursorcount(boolean isfreestmt , boolean sqlstmt) 
	{
        if(isfreestmt)
            cursorcount++;
        else {
            cursorcount--;
			if( sqlstmt && cursorcount== 0 && dbc_isautocommit ) {
				try{ SQLTransact(6);  } catch( SsaException e ) { }
			}
        }
		if(cursorcount<0)
			TraceOut("FATAL:cursorcount=" + cursorcount );
	}

    /**
     * Exceptions from the cache are swallowed, so dropping an unknown id leaves no trace.
     */
    void dropstmt(int id)
    {
        try
        {
            dbc_stmtcache.s_DropOrCloseByStmtId(id, true);
        }
        catch(Exception e)
        {
        }
    }

    String getHost()
    {
        return host;
    }

    int getPort()
    {
        return port;
    }

    int getUid()
    {
        return dbc_Uid;
    }

	int getConnectid()
	{
		return dbc_connectid;
	}

	void println(int level, String callee, String msg)
	{
		// Resolved lazily and cached, so SSA_ENV.traceif is consulted only once per connection
		// object.
		if ( !traceif_resolved ){
			traceif = SSA_ENV.traceif();
			traceif_resolved = true;
		}
        if (traceif){
			SSA_ENV.println(level, dbc_Uid, -1, callee, msg);
		}
	}

	public void Connect(int optionflag, int timeout)
	throws SsaException
	{
		if(host == null)
			s_AddAndThrowError("08001");	// Connection con attempted or no connect-info set.
		if(rpc != null)
			s_AddAndThrowError("08002");	// Connection already open

		// A new statement cache sized by the constructor's cachesize is built on every connect
		// attempt.
		dbc_stmtcache = new s_StmtCache(this, s_cachesize);

		rpc = new s_Rpc();
		// Number of attempts derived from the connect timeout: with 10000 ms, retries starts at 5;
		// failures at 5, 4, 3 and 2 each sleep one second, and the fifth failure, at 1, throws
		// HYT00. With 3000 ms, retries is 1 and the first failure throws; with 0, the first
		// failure throws 08001.
		int retries = default_connecttimeoutms / 2000;
        int failed;
        do {
            try
            {
                failed = 0;
                rpc.s_connect(host, port, default_connecttimeoutms);
            }
            catch(InterruptedIOException ioite)
            {
                TraceOut("Connect:InterruptedIOException:" + ioite);
                rpc = null;
                throw new SsaException("HYT00");// Timeout expired
            }
            catch(IOException ioe)
            {
                failed=1;        
                if(default_connecttimeoutms == 0)
                {
                    TraceOut("Connect:IOException:" + ioe);
                    rpc = null;
                    throw new SsaException("08001");// Connection rejected
                }
                if(retries<2) {
                    TraceOut("Connect:IOException:" + ioe); 
                    rpc = null;
                    throw new SsaException("HYT00");// Timeout expired
                }
            }
            retries--;
            if  ( failed == 1 ) {   // Wait a second before retrying
                try {
                    Thread.sleep(1000); 
                } catch (InterruptedException ie) { }
            }
        } while (failed > 0);

		// Unicode is enabled for the handshake itself; it is switched off again before the
		// server's property list is read, so properties 4004 and 4005 decide the final mode.
		rpc.useUnicodeData(true);
		rpc.useUnicodeSql(true);

        dbc_rpcmode = 268;
        // Saved before propsout.clear so that a queued property 15002 sublist survives the clear
        // and is re-added below.
        s_PropContainer sso = propsout.s_getProli(15002);

        propsout.clear();
		propsout.s_putLong(4, dbc_rpcmode);
		propsout.s_putBoolean(4002, dbc_isautocommit);
		propsout.s_putBoolean(4003, dbc_isreadonly);
		propsout.s_putBoolean(4004, true) ;
        propsout.s_putBoolean(4005, true) ;
        propsout.s_putString(2002, rpc.getMachineName());
        propsout.s_putBoolean(4007, true);
        propsout.s_putBoolean(4008, s_admin_only);
        propsout.s_putBoolean(4009, true);
        propsout.s_putBoolean(4013, true);
        propsout.s_putBoolean(4016, true);
        if (is_utf8_platform)
            propsout.s_putBoolean(4017, true);
        if (sso != null)
            propsout.s_putProli(15002, sso);

        // Only non-default pass-through modes are sent; 103 and 203 are the defaults set on the
        // fields.
        if (dbc_sql_passthru_readmode != 103)
            propsout.s_putLong(1122, dbc_sql_passthru_readmode);
        if (dbc_sql_passthru_writemode != 203) 
            propsout.s_putLong(1121, dbc_sql_passthru_writemode);
        if (connectstrings != null)
            propsout.s_putStringArray(8002, connectstrings);
        if(optionflag > 0)
            propsout.s_putLong(7, optionflag);
        propsout.s_putLong(10, timeout);

        if (dbc_appinfo != null)
            propsout.s_putString(2005, dbc_appinfo);

        if (dbc_idle_timeout != -1)
            propsout.s_putLong(1111, dbc_idle_timeout);

		try {
			// The connect timeout governs the handshake; the execution timeout replaces it at the
			// end of a successful Connect.
			rpc.setTimeout(default_connecttimeoutms);
			// The handshake starts a fresh sequence, so a reconnect on the same object begins
			// counting again at 0.
			dbc_rpcseqno = 0;
			rpc.s_write_begin(1, 13);
			rpc.s_write_long(16909060);
			rpc.s_write_int(6);
			rpc.s_write_int(1);
			rpc.s_write_metastr(uid);
			rpc.s_write_int(encPwd.length);
			rpc.s_write_buf(encPwd,encPwd.length);
			propsout.write(rpc);
            propsout.clear();
			rpc.s_write_end();

			rpc.s_read_begin();
			try 
			{
				dbc_Uid = rpc.s_read_int();
				dbc_connectid = rpc.s_read_long();
                int rc = rpc.s_read_int();

                // Any return code other than 0 or 14004 closes the socket and throws that code;
                // s_AddAndThrowError always throws, so the default branch never falls into case 0.
                switch(rc) {
					default:
						rpc.s_read_end();
						rpc.s_disconnect();
						s_AddAndThrowError(rc);

                    case 0 :
                    case 14004 :
        				rpc.useUnicodeData(false);
    	    			rpc.useUnicodeSql(false);

						//Get extra DBC PROPS
						doProps(rpc);
		        		rpc.s_read_end();
						// The server must have accepted relaxed cursor sync
	        			if( !dbc_relaxedcursorsync )
	            			s_AddAndThrowError(14509);
	        			// Check if optionflags was honored completely
	        			if( dbc_srv_tf_level < optionflag ) {
	            			s_AddAndThrowError("08004");	// Connection rejected.
	        			}
                }
			}
			finally {
			}
		} catch(SsaException ex) {
			throw(ex);
		} catch(Exception e) {
			try {
				// A best-effort read of the connect id before closing; its I/O errors are ignored
				// because the connection is being dropped anyway.
				dbc_connectid = rpc.s_read_long();
			} catch (InterruptedIOException Ioe) { 
			} catch (IOException e1) {  };
			try {
				rpc.s_disconnect();
			} catch (IOException e1) {  };
			rpc = null;
			s_AddAndThrowError("08004"); // Connection rejected.
		}

		rpc.setTimeout(default_exectimeoutms);
	}

	public void Disconnect()
	throws SsaException
	{
		// Same locking pattern as getConvertInfo: the lock is taken on a copy of rpc, and rpc is
		// set to null inside it so other callers see the connection closed.
		s_Rpc lrpc = rpc;
		s_Chk();
		synchronized(lrpc)
		{
			try
			{
				lrpc.s_write_begin(1, 1);
				lrpc.s_write_int(dbc_Uid);
				lrpc.s_write_long(dbc_connectid);
				lrpc.s_write_end();

				lrpc.s_read_begin();
				try
				{
					dbc_Uid = lrpc.s_read_int();
					int rc = lrpc.s_read_int();
					lrpc.s_read_end();
					// A non-zero return code or any exception only adds warning 01002; the socket
					// is closed and rpc cleared either way, so Disconnect does not fail because of
					// the server.
					if( rc != 0 )
						AddWarning("01002");
					lrpc.s_disconnect();
				}
				finally
				{
				}
			}
			catch(Exception e)
			{
				AddWarning("01002"); // Disconnect error.
				try { lrpc.s_disconnect(); } catch(IOException e1) { }
			}
			rpc = null;
            if ( role_change_callback != null )
                role_change_callback.set_disconnect();
        }
	}

	/**
	 * Breaks the channel and replaces the cursor sync buffer, discarding anything queued there;
	 * all exceptions are swallowed, including the one raised when not connected.
	 */
	public void BreakConnect()
	{
        try
        {
		    rpc.s_break();
		    dbc_cursorsyncbuf = new s_CursorSyncBuf(this);
        }
        catch(Exception e)
        {
        }
	}

    /**
     * The three XID methods share one order: flush the cursor sync buffer, queue the XID as
     * property 12003 in propsout, then send a command that carries it; they differ only in the
     * command number (16, 17, 13).
     */
    public void JoinXid(byte[] serial)
        throws SsaException
    {
        dbc_cursorsyncbuf.sync(true);
        setXid(serial);
        println(0,"JoinXid",null);
        SQLTransact(16);
        println(0,"JoinXid done",null);
    }

    public void ResumeXid(byte[] serial)
        throws SsaException
    {
        dbc_cursorsyncbuf.sync(true);
        setXid(serial);
        println(0,"ResumeXid",null);
        SQLTransact(17);
        println(0,"ResumeXid done",null);
    }

    public void SendXid(byte[] serial)
        throws SsaException
    {
        dbc_cursorsyncbuf.sync(true);
        setXid(serial);
        println(0,"SetXid",null);
        SQLTransact(13);
        println(0,"SetXid done",null);
    }

    /**
     * Maps each end-transaction flag to a command for SQLTransact; only the recover case returns
     * data, the XID bytes the server sent as property 12004, and any unknown flag throws HY012.
     */
    public byte[] EndTran(int flags)
		throws SsaException
	{
		byte[] r = null;
		dbc_cursorsyncbuf.sync(true);
        switch(flags)
        {
            case SSA.SSA_ENDTRAN_COMMIT:
                println(0,"Commit",null);
		          SQLTransact(6);
                println(0,"Commit done",null);
                break;

            case SSA.SSA_ENDTRAN_ROLLBACK:
                println(0,"Rollback",null);
		        SQLTransact(7);
                println(0,"Rollback done",null);
                break;

            case SSA.SSA_ENDTRAN_XA_FORGET:
                println(0,"Forget",null);
		        SQLTransact(12);
                println(0,"Forget done",null);
                break;

            case SSA.SSA_ENDTRAN_XA_PREPARE:
                println(0,"Prepare",null);
		        SQLTransact(10);
                println(0,"Prepare done",null);
                break;

            case SSA.SSA_ENDTRAN_XA_RECOVER:
                println(0,"Recover",null);
		        r = SQLTransact(11);
                println(0,"Recover done",null);
                break;

            case SSA.SSA_ENDTRAN_XA_END:
                println(0,"End",null);
		        SQLTransact(14);
                println(0,"End done",null);
                break;

            case SSA.SSA_ENDTRAN_COMMITTWOPHASE:
                println(0,"Commit 2PC",null);
		          SQLTransact(15);
                println(0,"Commit 2PC done",null);
                break;

            default:
                throw new SsaException("HY012");
        }
		return r;
	}

    private byte[] dbc_xid;
    private byte[] dbc_recovered_xids = null;
    /**
     * Stores the XID and queues it in propsout; it is sent with the next request that writes
     * propsout.
     */
    public void setXid(byte[] xid)
        throws SsaException
    {
        dbc_xid = xid;
        propsout.s_putByte(12003, dbc_xid);
    }

    public SSA_STMT AllocStmt()
	throws SsaException
	{
		s_Chk();
		return new s_Stmt(this);
	}

    public SSA_PROP    GetConnectPropertyList()
    throws SsaException {
        return new s_PropDbc(this);
    }

	final void s_InvArg()
	throws SsaException
	{
		s_AddAndThrowError("S1009");
	}

	/**
	 * Throws 08003 when not connected; every request path calls it before touching rpc.
	 */
	final void s_Chk()
	throws SsaException
	{
		if(rpc == null)
			s_AddAndThrowError("08003"); // Connection does not exists
	}

	final boolean s_isOpen()
	{
		if(rpc == null)
			return false;
		else
			return true;
	}

	/**
	 * Sends command cmd with the pending cursor sync data and queued properties, then reads the
	 * reply. propsout is cleared right after writing, so queued values such as an XID go out with
	 * exactly one request. A non-zero return code is recorded by s_read_error rather than thrown,
	 * the property list is still parsed, and the first recorded error is thrown by s_ChkErrors
	 * only after the lock is released.
	 */
	private byte[] SQLTransact(int cmd) throws SsaException
    {
        s_Rpc   lrpc = rpc;
        s_Chk();
        byte[] rin = null;
		synchronized(lrpc)
		{
            try
            {                
                lrpc.s_write_begin(1, 22);
                s_write_connectinfo(lrpc);
                lrpc.s_write_int(cmd);
                dbc_cursorsyncbuf.write(lrpc);
                propsout.write(lrpc);
                propsout.clear();
                lrpc.s_write_end();
                // Called only after the outgoing frame is complete, so the buffer's contents have
                // already been written.
                dbc_cursorsyncbuf.sync(false);

                lrpc.s_read_begin();
                	s_read_connectinfo();
                    dbc_cursorsyncbuf.read(lrpc);
                    if (s_read_rc() != 0) 
                    	s_read_error(lrpc);
                    doProps(lrpc);

                    // doProps sets dbc_recovered_xids only for property 12004; the field is handed
                    // out and reset so a later command never returns stale XIDs.
                    rin = dbc_recovered_xids;
                    dbc_recovered_xids = null;
                lrpc.s_read_end();
            }
            catch(IOException ex)
            {
                TraceOut("SQLTransact:IOException:" + ex);
                s_Broken();
            }
		}
        s_ChkErrors();
		return rin;
	}

	public s_Rpc getRpc()
	{
		return rpc;
	}
	
	s_StmtCache getStmtCache()
	{
		return dbc_stmtcache;
	}

    s_CursorSyncBuf getSyncCursors()
    {
        return dbc_cursorsyncbuf;
    }

    /**
     * Counts up from 1 (SQL_CUR1, SQL_CUR2, ...); after Integer.MAX_VALUE the increment overflows
     * to a negative value, which is reset so the next name is SQL_CUR0.
     */
    final String s_getNewCursorName()
	{
		s_cursornum++;
		if(s_cursornum < 0)
			s_cursornum = 0;
		return "SQL_CUR" + s_cursornum;
	}

	/**
	 * Reads id/value pairs until an id of 0. Known ids update fields or notify callbacks; unknown
	 * ids are skipped by the value type s_PropContainer reports, so the stream stays aligned.
	 * Returns true only when property 100 was present.
	 */
	final boolean doProps(s_Rpc lrpc)
		throws SsaException, IOException
	{
		boolean synctype_found = false;

		int propid = lrpc.s_read_int();
		while(propid != 0) 
		{
			switch ( propid )
			{
				case 2003:
					dbc_productname = lrpc.s_read_str();
					break;

				case 2004:
					dbc_productversion = lrpc.s_read_str();
					break;

				case 4:
					int rpcm = lrpc.s_read_int();
					// Every bit of the requested mode must be present in the server's: with
					// dbc_rpcmode 268, a server mode of 256 gives 268 & 256 = 256, which differs
					// from 268 and is rejected.
					if((dbc_rpcmode & rpcm) != dbc_rpcmode )
						throw new SsaException("Received an illegal RPC-mode" + rpcm + ", expected " + dbc_rpcmode );
					break;

				case 5:
					s_dbmscodebaseint = lrpc.s_read_long();
					break;

				case 2:
					dbc_transactionisolation = dbc_trxiso_rpc2ssa(lrpc.s_read_long());
					// A server-reported level also becomes the default, unless
					// setTransactionIsolation has already set one explicitly.
					if(!dbc_explicit_transactionisolation)
						dbc_default_transactionisolation = dbc_transactionisolation;
					break;
				case 7:
					dbc_srv_tf_level = lrpc.s_read_long();
					break;
				case 8:
					server_role = lrpc.s_read_long();
                    if ( role_change_callback != null )
                        role_change_callback.role_change(server_role);
					break;

				case 10:
					dbc_srv_tc_level = lrpc.s_read_long();
					break;
				case 11:
					dbc_srv_tc_spokeid = lrpc.s_read_long();
                    if ( role_change_callback != null )
                        role_change_callback.new_spoke_id(dbc_srv_tc_spokeid);
					break;

				case 100 :
					stmtsynctype = lrpc.s_read_long();
					synctype_found = true;
					break;
				case 1120:
					pagesize = lrpc.s_read_long();
					break;
                case 2006:
                    s_current_catalog = lrpc.s_read_str();
                    s_supp_catalog = true;
                    break;
                case 2007:
                    s_current_schema = lrpc.s_read_str();
                    break;
                case 4002:
					dbc_isautocommit = lrpc.s_read_bool();
                    break;
                case 4003:
					dbc_isreadonly = lrpc.s_read_bool();
                    break;
                case 4004:
                    lrpc.useUnicodeSql(lrpc.s_read_bool());
                    break;
                case 4005:
                    lrpc.useUnicodeData(lrpc.s_read_bool());
                    break;
                case 4006:
					if(lrpc.s_read_bool())
						mixedcasequoteid = SSA.SSA_IDCASE_MIXED;
					else
						mixedcasequoteid = SSA.SSA_IDCASE_UPPER;
					break;
                case 4007:
                    s_supp_cancel = lrpc.s_read_bool();
                    break;
                case 4008:
                    s_admin_only = lrpc.s_read_bool();
                    break;
                case 4009:
                    s_supp_exec_batch = lrpc.s_read_bool();
                    break;
                case 4010:
                    s_char_padding = lrpc.s_read_bool();
                    break;
                case 4011:
                    dbc_cursorcloseatendtran = lrpc.s_read_bool();
                    break;
                case 4013:
                    dbc_relaxedcursorsync =lrpc.s_read_bool();
					break;
                case 4016:
                    dbc_xa_serversupport = lrpc.s_read_bool();
					break;
                case 4017:
                   boolean utf8 = lrpc.s_read_bool();
                   if((utf8)&&(is_utf8_platform))
                      this.rpc.setUTF8(utf8);
                   break;
				case 6002:
					// At least one element is required because convs[0] is the cache key in
					// setConvertInfo.
					int nc = readLength(lrpc);
					if (nc < 1)
						throw new IOException("Invalid conversion info count " + nc);
					int[] convs = new int[nc];
					for(int n=0;n<nc;n++)
						convs[n] = lrpc.s_read_long();
					setConvertInfo(convs[0],convs);
					break;
				case 14002:
					// Builds a 64-bit value from two 32-bit reads, high word first; the mask stops
					// a negative low word from sign-extending. High 1 and low -1 give 4294967296 +
					// 4294967295 = 8589934591.
					dbc_srv_tc_readlevel = (long) lrpc.s_read_long() << 32;
					dbc_srv_tc_readlevel |= lrpc.s_read_long() & 0xFFFFFFFFL;
                    if ( role_change_callback != null )
                        role_change_callback.new_read_level(dbc_srv_tc_readlevel);
					break;
                case 4500:
                    boolean mayrebalance = lrpc.s_read_bool();
                    if ( role_change_callback != null )
                        role_change_callback.rebalance(mayrebalance);
                    break;
				case 1113:
					int tmp = lrpc.s_read_long();
					// A value of 1 or less asks the callback to rebalance.
					if ( tmp <= 1 && role_change_callback != null )
                        role_change_callback.rebalance(true);
					break;
		        case 8002:
                {
                    int len = readLength(lrpc);
                    // Replaces any earlier list; set_role_change_callback also passes this array
                    // to a newly registered callback.
                    serverstrings = new String[len];
                    for ( int i = 0; i < len; i++){
                        serverstrings[i] = lrpc.s_read_str();
                    }

                    if ( role_change_callback != null )
                        role_change_callback.new_connectstrings(serverstrings);
                    break;
                }
                case 15002:
                    con_properties = s_PropContainer.read(lrpc);
                    if ( prop_change_callback != null )
                        prop_change_callback.new_connection_properties(con_properties, this);
                    break;
				default:
					// Skip unknown properties according to their type
					switch ( s_PropContainer.s_getType(propid) ) 
					{
						case 0:
							lrpc.s_read_long();
							break;
						case 2:
							lrpc.s_read_bool();
							break;
						case 1:
							lrpc.s_read_str();
							break;
						case 4:
							int nstrs = lrpc.s_read_int();
							for(int i=0;i<nstrs;i++)
								lrpc.s_read_str();
							break;
						case 3:
						{
							int nlongs = lrpc.s_read_int();
							for(int i=0;i<nlongs;i++)
								lrpc.s_read_long();
							break;
						}
						case 5:
						{
							int nbools = lrpc.s_read_int();
							for(int i=0;i<nbools;i++)
								lrpc.s_read_bool();
							break;
						}
                        case 6:
                           // Byte buffers are read by length; only property 12004 is kept, for
                           // SQLTransact to return, and all others are read and discarded.
                           if (propid == 12004){
                                int l = readLength(lrpc);
                                dbc_recovered_xids = new byte[l];
        		                lrpc.s_read_buf(dbc_recovered_xids, 0, l);
                            }
                            else {
                                int l = readLength(lrpc);
        		                byte[] b = new byte[l];
        		                lrpc.s_read_buf(b, 0, l);
                                b = null;
                            }
                            break;
                       case 7:
                            lrpc.s_read_long();
                            lrpc.s_read_long();
                         break;
						default:
							// An unknown value type leaves the stream at an unknown position, so
							// parsing stops with an IOException instead of guessing.
							throw new IOException("Unknown property type " + s_PropContainer.s_getType(propid));
					}
			}
			propid = lrpc.s_read_int();
		}
		return synctype_found;
	}

	/**
	 * Rejects negative counts so that array allocation and read loops never see them; 0 is
	 * allowed.
	 */
	private static int readLength(s_Rpc lrpc)
		throws IOException
	{
		int len = lrpc.s_read_int();
		if (len < 0)
			throw new IOException("Invalid length " + len);
		return len;
	}

	/**
	 * Writes the connection header and advances the sequence number; the reply must carry the
	 * advanced value, so this must run exactly once per request, before s_read_connectinfo.
	 */
	final int s_write_connectinfo(s_Rpc lrpc)
	throws IOException, SsaException
	{
		lrpc.s_write_int(dbc_Uid);
		lrpc.s_write_long(dbc_connectid);
		lrpc.s_write_long(dbc_rpcseqno);
		dbc_rpcseqno++;
		return(dbc_rpcseqno);

	}

	final void s_read_connectinfo()
	throws IOException, SsaException
	{
		int	in;
		long ln;

		in=rpc.s_read_int();
		// A mismatched uid or sequence number means the reply does not belong to this request, and
		// both are thrown at once rather than recorded.
		if(in!=dbc_Uid)	throw new SsaException(-1,"FATAL:read invalid uid:"+in+" expected:"+dbc_Uid);
		ln=rpc.s_read_long();
		if(ln!=dbc_rpcseqno)
			throw new SsaException("Received an illegal sequence number " + ln + ", expected " + dbc_rpcseqno);

	}

	/**
	 * Skips any number of notice pairs that precede the real code; a 14006 notice only marks the
	 * statement cache for flushing, and the first code other than 14005 is returned.
	 */
	int s_read_rc()
	throws IOException
	{
		int rc = rpc.s_read_int();
		while(rc == 14005) 
		{
			int notice = rpc.s_read_int();
			if(notice == 14006) 
			{
				// Statement cache must be flushed
				dbc_stmtcache.s_needflush();
			} 
			rc = rpc.s_read_int();
		}
		return rc;
	}

    void s_read_error(s_Rpc lrpc)
    throws SsaException, IOException
	{
        int rpcerr = lrpc.s_read_int();
		String srvmsg = lrpc.s_read_metastr();
        AddError(rpcerr, srvmsg);
    }

	void AddWarning(String errcode)
	{
	}


    private SsaException firsterror = null, lasterror = null;
	/**
	 * Keeps the first error for s_ChkErrors and also tracks the latest; codes 14518 and 14519
	 * additionally close the socket through s_FatalError(0), which does not throw for 0.
	 */
	void AddError(int rpcerr, String srvmsgs)
	throws SsaException
	{
		SsaException	e;

		e = SsaException.s_Create(rpcerr, srvmsgs);
		if (firsterror == null)
			firsterror = e;

		lasterror = e;
        
        switch(rpcerr)
        {
            case 14518:
            case 14519 :
                s_FatalError(0);
        }
	}

	/**
	 * Throws the first recorded error and clears it so the same error is not thrown twice; with
	 * nothing recorded it returns normally.
	 */
	final void s_ChkErrors()
	throws SsaException
	{
		SsaException fe = firsterror;
        if (fe != null) {
            firsterror = null;
            throw( fe );
		}
	}

	void s_Broken()
	throws SsaException
	{
		TraceOut("Connection is broken");
		s_FatalError(0);
		s_AddAndThrowError("08S01"); // Communication link failure.

	}

	/**
	 * Closing errors are ignored; only a non-zero err is traced and thrown.
	 */
	void s_FatalError(int err)
	throws SsaException
	{
		try
		{
			if(rpc != null)
				rpc.s_disconnect();
		}
		catch(Exception e)
		{
		}
		if(err != 0)
		{
			TraceOut("Internal error " + err);
	    	throw(new SsaException("Internal error " + err) );   
		}
	}

	/**
	 * Writes only when a log writer is set; any exception is swallowed so tracing never interrupts
	 * a request.
	 */
	void TraceOut(String msg)
	{
		try {
        	if (outwriter != null)
            {
		    	outwriter.println("TraceOut:" + msg);
                outwriter.flush();
            }
		}
        catch(Exception e)
        {
        }
	}

	/**
	 * Always throws with code -11, whatever the argument.
	 */
	public void setReadOnly(boolean readOnly) throws SsaException {
		throw new SsaException(-11);
	}
	boolean getReadOnly() throws SsaException {
		return dbc_isreadonly;
	}
	/**
	 * When connected, the change goes to the server first (command 2 for on, 3 for off) and the
	 * field is updated only if that does not throw; when not connected, only the field changes,
	 * and Connect sends it as property 4002.
	 */
	void setAutoCommit(boolean autoCommit) throws SsaException {
		if(rpc != null)
		{
			if(autoCommit)
			{
				println(0,"Autocommit ON",null);
				dbc_cursorsyncbuf.sync(true);
				SQLTransact(2);
			}
			else
			{
				println(0,"Autocommit OFF",null);
				dbc_cursorsyncbuf.sync(true);
				SQLTransact(3);
			}
		}
		this.dbc_isautocommit = autoCommit;
	}
	boolean getAutoCommit() throws SsaException {
		return dbc_isautocommit;
	}
	void setTransactionIsolation(int trxiso) throws SsaException {

		// Asking for the current level does nothing, not even the explicit flag is set.
		if ( trxiso == dbc_transactionisolation )
			return;

		if(rpc != null) {
			switch(trxiso) {
	
				// Both read uncommitted and read committed send command 9, so the server is not
				// told which of the two was chosen.
				case SSA.SSA_TRXISO_READ_UNCOMMITTED:
				case SSA.SSA_TRXISO_READ_COMMITTED:
					SQLTransact(9);
					break;
	
				case SSA.SSA_TRXISO_REPEATABLE_READ:
					SQLTransact(1);
					break;
	
				case SSA.SSA_TRXISO_SERIALIZABLE:
					SQLTransact(0);
					break;
	
				default:
					s_InvArg();
			} // switch
		}
		s_ChkErrors();	// Throw any warnings or errors

		// Marked explicit so that a level reported later by the server in property 2 no longer
		// overwrites the default.
		dbc_transactionisolation = trxiso;
		dbc_explicit_transactionisolation = true;
	}
	int getTransactionIsolation() throws SsaException {

		return dbc_transactionisolation;
	}
	int getDefaultTransactionIsolation() throws SsaException {

		return dbc_default_transactionisolation;
	}
	int getConnectTimeoutMs() throws SsaException
	{
		return default_connecttimeoutms;
	}
	void setConnectTimeoutMs(int owntimeout) throws SsaException
	{
		default_connecttimeoutms=owntimeout;
	}
	int getExecTimeoutMs() throws SsaException 
    {
		return default_exectimeoutms;
	}
	/**
	 * Applied at once when connected; otherwise Connect applies it when the handshake ends.
	 */
	void setExecTimeoutMs(int owntimeout) throws SsaException 
    {
		default_exectimeoutms=owntimeout;
		if ( rpc != null ) rpc.setTimeout(owntimeout);
	}
	boolean getCharPadding() {
		return s_char_padding;
	}

	boolean getCursorCloseAtEndTran() {
		return dbc_cursorcloseatendtran;
	}

	public boolean isRPCConnection() {
		return true;
	}

	public void setAppInfoString(String app){
        dbc_appinfo = app;
	}

    private SSA_ROLECHANGE role_change_callback = null, prop_change_callback = null;
    /**
     * The new callback is immediately given the server's current connect strings, which are null
     * until a property 8002 has arrived.
     */
    public void set_role_change_callback(SSA_ROLECHANGE callback)
    {
        role_change_callback = callback;
        if ( role_change_callback != null ){
            role_change_callback.new_connectstrings(serverstrings);
        }
    }
    public void set_prop_change_callback(SSA_ROLECHANGE callback)
    {
        prop_change_callback = callback;
    }
    public int getRole(){ return server_role; }
    public final s_PropContainer get_propsout() { return propsout;}
    public long get_read_level() { return dbc_srv_tc_readlevel;}
    /**
     * Queued as property 14002 in propsout, so it is sent only with the next request that writes
     * propsout, such as SQLTransact.
     */
    public void set_read_level(long level)
    {
        propsout.s_putBigInteger(14002, level);
    }
    public int get_spoke_id() { return dbc_srv_tc_spokeid; }
    /**
     * Copies the array without null entries in two passes, counting then filling: {"a", null, "b"}
     * becomes {"a", "b"}. A null array throws NullPointerException.
     */
    public void set_connect_strings(String [] strings)
    {
        int nnull=0;
        for ( int i =0; i < strings.length; i++){
            if ( strings[i] != null )
                nnull++;
        }
        connectstrings = new String[nnull];
        nnull=0;
        for ( int i =0; i < strings.length; i++){
            if ( strings[i] != null ){
                connectstrings[nnull] = strings[i];
                nnull++;
            }
        }
    }

    /**
     * Returns a copy of the last server-sent properties, so callers cannot change the stored
     * container; null if none arrived or the copy failed with an IOException.
     */
    s_PropContainer get_con_properties()
    {
        s_PropContainer pr = null;
        if ( con_properties == null )
            return null;
        if ( con_properties != null) {
            try{
                pr = con_properties.make_copy();
            }catch(IOException ioe){}
        }
        return pr;
    }

    void fall_to_primary()
    {
        if (prop_change_callback != null )
            prop_change_callback.fall_to_primary();
        return;
    }

    int getPageSize()
    { return pagesize; }

    /**
     * Values 100 to 103 set the read mode and 200 to 203 the write mode; any other value is
     * ignored. Connect sends only modes that differ from 103 and 203.
     */
    void setSqlPassthruMode(int p)
    {
        switch (p){
            case 100:
            case 101:
            case 102:
            case 103:
                dbc_sql_passthru_readmode = p;
                break;
            case 200:
            case 201:
            case 202:
            case 203:
                dbc_sql_passthru_writemode = p;
                break;
        }
    }

    /**
     * Requires an open connection; with rpc null this throws NullPointerException.
     */
    public boolean isUTF8()
    {
       return(rpc.isUTF8());
    }

}
