/*
 * Implements java.sql.Connection on top of SSA_DBC server handles, and adds transparent failover
 * (tf_level) and preferred read access (tc_level) across a hot-standby pair. The constructor
 * splits options off the URL and reads the Properties. It then either connects to one server,
 * alternates between a main server and an alternate given after '|', or walks a comma list of
 * servers through restore_tf_connection. That last path keeps the primary in primary_dbc, a read
 * secondary in secondary_dbc and a standby watched by a WaitingThread. dbc_ names the handle that
 * current work goes to, and commit, setAutoCommit, setTransactionIsolation and the server
 * callbacks move it between primary and secondary. When a role change loses the primary,
 * wait_rollback is set, and calls through s_Chk fail with a rollback-expected error until
 * rollback() reconnects.
 */
package solid.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.Executor;

import ssa.SSA;
import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_ROLECHANGE;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.n_ConnectionStatus;
import ssa.n_Dbc;
import ssa.s_Dbc;
import ssa.s_PropContainer;
import ssa.s_TfEv;

/**
 * Registers itself as role and property listener on its handles through set_role_change_callback
 * and set_prop_change_callback. The callback methods near the end (role_change, new_read_level,
 * new_connection_properties, rebalance, new_spoke_id, new_connectstrings) only set fields, without
 * taking s_mutex. commit_int and rollback act on those fields later.
 */
public final class SolidConnection implements SSA_ROLECHANGE, java.sql.Connection
{
    // HotStandby states
    static final int TF_HSB_STATE_PRIMARY_ALONE 	= 1;
    /**
     * Role codes compared with SSA_DBC.getRole(): is_primary accepts 1, 2 and 5, is_secondary only
     * 4, and wait_switch blocks while the role is 6.
     */
    static final int TF_HSB_STATE_STANDALONE    	= 5;
    static final int TF_HSB_STATE_PRIMARY_ACTIVE 	= 2;
    static final int TF_HSB_STATE_SECONDARY_ALONE	= 3;
    static final int TF_HSB_STATE_SECONDARY_ACTIVE	= 4;
    static final int TF_HSB_STATE_WAIT             	= 6;

    /**
     * The first code is raised as the rollback-expected error while a switch is pending. With
     * tf_level above zero, s_AddAndThrowError(SsaException) turns the read-only, communication and
     * broken-connection codes into that error. THROWOUT marks the connection closed.
     */
    static final int TF1_ROLLBACK_EXPECTED = 25216;
    static final int DBE_ERR_TRXREADONLY   = 10013;
    static final int SRV_ERR_COMERROR      = 14503;
    static final int SRV_ERR_BROKENCONN    = 14518;
    static final int SRV_ERR_THROWOUT      = 14519;


    // SolidTransactionIsolation constants for connection property
    // These are not exactly same as in jdbc (ref: java.sql.Connection)
    static final int SQLSRV_TRXISO_READ_UNCOMMITTED = 1,
                     SQLSRV_TRXISO_READ_COMMITTED   = 2,
                     SQLSRV_TRXISO_REPEATABLE_READ  = 4,
                     SQLSRV_TRXISO_SERIALIZABLE     = 8,
                     SQLSRV_TRXISO_VERSIONING       = 16;

    /**
     * Head and tail of the warning chain; new warnings are linked after s_lastwarning, so the
     * chain keeps arrival order.
     */
    private SQLWarning s_firstwarning = null,s_lastwarning = null;
    /**
     * Instance copies of the java.sql.Connection isolation values, which dbIsoLevelToJava and
     * setTransactionIsolation translate to and from the SSA_TRXISO codes.
     */
    final int	TRANSACTION_NONE             = 0,
    TRANSACTION_READ_UNCOMMITTED = 1,
    TRANSACTION_READ_COMMITTED 	 = 2,
    TRANSACTION_REPEATABLE_READ  = 4,
    TRANSACTION_SERIALIZABLE     = 8 ;

    /**
     * Error queue: each s_AddAndThrowError call appends here, and s_ChkErrors then throws the head
     * and advances it.
     */
    private SQLException firsterror = null;
    private SQLException lasterror = null;
    /**
     * Passed to each new s_Dbc; set from StatementCache, and negative or non-numeric values leave
     * it at 0.
     */
    private	int cachesize = 0;
    private boolean adminonly;	// Flag for administrative privileges
    private String username, conurl;
    private String passwd;
    private String productname,productversion;
    private SSA_DBC dbc_;
    private SSA_PROP conProp_;		// SSA Propertylist of connection
    private boolean autoCommit_;	// AutoCommit mode
    private int default_transaction_isolation_;
    /**
     * -1 means not yet read from the server; use_secondary_dbc lets this value pass its isolation
     * check.
     */
    private int transaction_isolation_ = -1; // Transaction isolation mode
    private boolean isReadOnly_;	// read-only mode

    private static final int EXEC_TIMEOUT_PROP_UNSET = -1;

    /**
     * Sent to the server only when solid_connection_timeout_ms gave a non-negative value.
     */
    private int exec_timeout_ms    = EXEC_TIMEOUT_PROP_UNSET;
    private int login_timeout_ms    = 0;
    /**
     * -1 means unset; serverConnect compares it with EXEC_TIMEOUT_PROP_UNSET, also -1, before
     * sending it.
     */
    private int idle_timeout_min    = -1;
    /**
     * Non-null when the connection belongs to a pool; close then calls freeConnection instead of
     * disconnecting.
     */
    private SolidPooledConnection       solidPC = null;
    private String appinfo = null;
    private Calendar timeZoneCalendar = null;
    private Calendar tmpCalendar = null;
    /**
     * Starts true and turns false only once a handle is connected.
     */
    private boolean isClosed = true;
    protected boolean isCatalogSupp_ = false;
    protected boolean useCharPadding = false;
    /**
     * Lock for connection state. It is also the n_ConnectionStatus handed to each n_Dbc, and the
     * protected constructor shares it with the source connection.
     */
    protected Object s_mutex;

    /**
     * 0 for none, 1 for CONNECTION, 3 for SESSION, or any number given in solid_tf_level. Non-zero
     * enables standby handling and the rollback-expected protocol.
     */
    protected int tf_level = 0;
    /**
     * 0 when off, 1 for READ_MOSTLY or WRITE_MOSTLY; non-zero lets a separate read connection
     * carry work.
     */
    protected int tc_level = 0;
    /**
     * Milliseconds that rollback keeps retrying the reconnection.
     */
    protected int tf_reconnect_timeout  = 10000;
    /**
     * Entries used in tf_urls; the constructor accepts at most 20.
     */
    protected int       tf_count    = 0;
    /**
     * Candidate servers for failover; restore_primary_connection reorders it so the primary found
     * is last.
     */
    protected SolidUrl     tf_urls[];
    protected SolidUrl     tf_primary_url;
    protected SolidUrl     tf_secondary_url;
    protected SolidUrl     tf_standby_url;
    /**
     * Set when a connection switch happened and the application must roll back. While it is set,
     * s_Chk and the three-argument s_AddAndThrowError report the rollback-expected error.
     */
    protected boolean wait_rollback = false;
    /**
     * Counts the rollback-expected errors raised since the switch; rollback uses it to decide
     * whether one still has to be reported.
     */
    protected int wait_rollback_seen = 0;
    /**
     * Handle to the standby server that waiting_thread was given; kill_waiting_thread breaks it.
     */
    protected SSA_DBC standby_dbc = null;
    /**
     * Daemon thread started by restore_standby_connection; null when none runs.
     */
    protected WaitingThread waiting_thread = null;
    /**
     * Statements to notify through connection_change after a switch. Entries are added only while
     * tf_level or tc_level is non-zero, and slots freed by del_allocated_statement are set to null
     * and reused.
     */
    protected SolidStatement allocated_stmts[] = null;
    protected int       allocated_stmts_size = 0;
    /**
     * Handle to the server found in a primary role; commit_int and rollback_call end transactions
     * on it first.
     */
    private SSA_DBC primary_dbc;
    /**
     * Read connection that carries work when use_secondary_dbc allows; null when there is none.
     */
    private SSA_DBC secondary_dbc;
    /**
     * Latest read level from new_read_level. It is sent under key 14002 to the secondary before
     * that ends a transaction, and on new network connections while tc_level is set. close resets
     * it to 0.
     */
    private long tc_read_level = 0;
    private String tc_primary = null;
    private String tc_secondary = null;
    /**
     * Set by new_read_level when the reported level differs from the previous one.
     */
    protected boolean tc_new_read_level = false;
    /**
     * Asks for the secondary to be replaced or dropped; commit_int acts on it before committing.
     */
    protected boolean tc_wait_reassignment = false;
    /**
     * Index into tc_spoke naming where the secondary should be found; 0 means no separate
     * secondary.
     */
    private int tc_spoke_id = -1;
    /**
     * Strings from new_connectstrings, parsed by restore_secondary_connection.
     */
    private String tc_spoke[] = null;
    /**
     * Properties merged from new_connection_properties and sent under key 15002 on each new
     * network connection.
     */
    private s_PropContainer tc_connection_properties;
    /**
     * When true the secondary never carries work; set by WRITE_MOSTLY, or by choosing repeatable
     * read or serializable while tc_level is set, and never cleared in this class.
     */
    private boolean tc_write_mostly = false;
    /**
     * True means SQL text goes out as ASCII; solid_unicode_sql=NO selects it.
     */
    private boolean s_ascii;
    /**
     * serverConnect sends both modes once and then clears them, so later reconnections do not send
     * them again.
     */
    private String sql_passthru_read_mode = null;
    private String sql_passthru_write_mode = null;
    /**
     * Applied by defaultProp with SET statements after the first connect.
     */
    private String set_catalog = null;
    private String set_schema = null;
    /**
     * Replaced by the server's value in defaultProp.
     */
    protected int    blobsize  = 8192;
    protected boolean sma_driver   = false;
    protected boolean isUTF8 = false;
    protected boolean encrypt = true;

    //================================================================
    public SolidConnection(	String username,
              String password,
              String conurl,
              Properties info,
              final int loginTimeoutSec
           )	throws SQLException

    {
        // The steps run in order. URL options are split off first, then properties are read, then
        // a mode is chosen: a server list goes through restore_tf_connection, a '|' alternate
        // through getPrimaryConnection retries, and a single URL through serverConnect.
        productname = "Solid JDBC 2.0 driver";
        productversion = " ";
        String hostname = null;
        int port = 0;
        this.username = username;
        this.conurl = conurl;
        String	altHostname = null;
        int		altPort = 0;
        String	altUsername = null;
        String	altPassword = null;
        String tmpdatabasename = null;
        SolidUrl altUrl=null;
        isClosed = true;
        // Example: 30 seconds gives 30000 ms; solid_login_timeout_ms, read later, overrides it.
        this.login_timeout_ms = loginTimeoutSec * 1000;
        // Created before any handle, so each n_Dbc and every copy share one lock.
        this.s_mutex = new n_ConnectionStatus();
        this.cachesize = 0;
        this.adminonly = false;
        SQLException sqlex = null;
        try	{
            // Options found in the URL are written into info, so info must accept puts; an empty
            // Properties is used when none is passed.
            if (info == null) info = new Properties();

            // Peels ?key=value options off the end of the URL, right to left. Example: for
            // '...?a=1?b=2' it first stores b=2 and cuts at that '?', then stores a=1. Scanning
            // stops at a '?' segment without '=', and index 0 is never checked.
            int ll=conurl.length(),lm1 = ll-1;
            for (int i = lm1; i > 0; --i) {
                if (conurl.charAt(i) == '?') {
                    String sub = conurl.substring(i+1,ll);
                    int equ = sub.indexOf('=');
                    if (equ == -1) break;
                    String key = sub.substring(0,equ);
                    String value = sub.substring(equ+1);
                    info.put(key,value);
                    ll = i;
                }
            }
            // ll marks the start of the first option consumed, or the full length when there were
            // none.
            conurl = conurl.substring(0,ll);
            // A '|' separates an alternate server. Its URL reuses the prefix of the main URL plus
            // the text after the bar, and carries its own credentials.
            int bar = conurl.indexOf("|");
            if ( bar >= 0 ) {
                String altConUrl = conurl.substring(0,SolidUrl.PREFIX.length()) + conurl.substring(bar+1);
                conurl = conurl.substring(0,bar);
                altUrl = new SolidUrl(altConUrl,null,null,info);
                altPort = altUrl.port;
                altHostname = altUrl.host;
                altUsername = altUrl.uid;
                altPassword = altUrl.pwd;
            }

            // transparent failover level
            String tf_level_s = info.getProperty("solid_tf_level");
            // Example: SESSION gives 3 and '2' gives 2. Any other non-numeric text throws
            // NumberFormatException, which the catch below reports as a refused connection.
            if ( tf_level_s == null )
                this.tf_level = 0;
            else if ( tf_level_s.equalsIgnoreCase("NONE") )
                this.tf_level = 0;
            else if ( tf_level_s.equalsIgnoreCase("CONNECTION") )
                this.tf_level = 1;
            else if ( tf_level_s.equalsIgnoreCase("SESSION") )
                this.tf_level = 3;
            else
                this.tf_level = Integer.parseInt(tf_level_s);

            // READ_MOSTLY and WRITE_MOSTLY both give 1; WRITE_MOSTLY also keeps all work on the
            // primary.
            String tc_level_s = info.getProperty("solid_preferred_access");
            if ( tc_level_s == null )
                this.tc_level = 0;
            else if ( tc_level_s.equalsIgnoreCase("READ_MOSTLY") )
                this.tc_level = 1;
            else if ( tc_level_s.equalsIgnoreCase("WRITE_MOSTLY") )
            {
                this.tc_level = 1;
                tc_write_mostly = true;
            }
            else
                this.tc_level = Integer.parseInt(tc_level_s);

            String tf_reconnect_timeout_s = info.getProperty("solid_tf1_reconnect_timeout");
            if ( tf_reconnect_timeout_s != null )
                tf_reconnect_timeout = Integer.parseInt(tf_reconnect_timeout_s);
            else
                tf_reconnect_timeout = 10000;

            // whether SQL text is sent as ASCII
            String driver_ascii = info.getProperty("solid_unicode_sql");
            // An absent value or YES keeps Unicode SQL; any value other than YES or NO is an
            // error.
            if ( driver_ascii == null )
            {
                this.s_ascii = false;
            }
            else if ( driver_ascii.equalsIgnoreCase("YES") )
                this.s_ascii = false;
            else if ( driver_ascii.equalsIgnoreCase("NO") )
            {
                this.s_ascii = true;
            }
            else
                this.s_AddAndThrowError("Unknown value for solid_unicode_sql: "
                                        + driver_ascii, "08004", 14506);

            String sma_driver = info.getProperty("solid_shared_memory");
            if ( sma_driver != null && sma_driver.equalsIgnoreCase("YES") )
                this.sma_driver = true;

            sql_passthru_read_mode = info.getProperty("solid_passthrough_read");
            sql_passthru_write_mode = info.getProperty("solid_passthrough_write");
            set_catalog = info.getProperty("solid_catalog");
            set_schema = info.getProperty("solid_schema");

            // A comma list names several servers. Credentials are taken once from the whole URL,
            // and each comma part becomes a SolidUrl that uses them. Example: servers h1:1,h2:2
            // give two entries and tf_count 2.
            if ( ( bar = conurl.indexOf(",")) >= 0 ) {
                SolidUrl user_url;
                user_url = new SolidUrl(conurl,this.username,password,
                                             info);
                this.username = user_url.uid;
                password = user_url.pwd;
                this.tf_count = 0;
                String tmp = conurl;
                tf_urls = new SolidUrl[20];
                for ( ; bar >= 0; bar = tmp.indexOf(",")) {
                    tf_urls[tf_count] = new SolidUrl(tmp.substring(0,bar), this.username, password, info);
                    tf_count++;
                    // Reaching 20 inside the loop throws, so the list holds at most 20 servers,
                    // counting the last one added below.
                    if ( tf_count == 20 )
                        s_AddAndThrowError("Too many servers in the list in connect string ('" + conurl + "')'",
                                           "08004", 14506);
                    // The rest of the text gets the URL prefix again, so each part parses as a
                    // full URL.
                    tmp = SolidUrl.PREFIX + tmp.substring(bar+1);
                }
                // Only the last part still carries the text after its host; it is cut at '/'
                // because the credentials were already taken.
                int sl = tmp.indexOf("/", SolidUrl.PREFIX.length());
                if ( sl > 0 )
                    tmp = tmp.substring(0, sl);

                // conurl becomes the last server's URL, which is parsed again below for the
                // single-connection fields.
                tf_urls[tf_count] = new SolidUrl(tmp, this.username, password, info);
                tf_count++;
                conurl = tmp;
            }
            SolidUrl solurl = new SolidUrl(conurl,this.username,password,info);

            port = solurl.port;
            hostname = solurl.host;
            this.username = solurl.uid;
            password = solurl.pwd;
            this.passwd = password;
            String tmpprop;
            if (info != null)
            {
                if (info.getProperty("admin_user") != null)
                {
                    if (info.getProperty("admin_user").equalsIgnoreCase("true"))
                    {
                        adminonly = true;
                    }
                }
                // Non-numeric or negative values for these numeric options are ignored and the
                // defaults stay.
                if ((tmpprop = info.getProperty("StatementCache")) != null)
                {
                    try 			{
                        int val = Integer.parseInt(tmpprop);
                        if (val >= 0)
                        {
                            cachesize = val;
                        }
                    }
                    catch (NumberFormatException e) 		{
                    }
                }
                // These options may also come from a JVM system property of the same name, through
                // get_con_property.
                tmpprop = get_con_property(info,"solid_connection_timeout_ms");
                if ( tmpprop != null )
                {
                    try {
                        int val = Integer.parseInt(tmpprop);
                        if (val >= 0) exec_timeout_ms = val;
                    }
                    catch (NumberFormatException e) 		{ }
                }
                tmpprop = get_con_property(info,"solid_login_timeout_ms");
                if ( tmpprop != null ) {
                    try
                    {
                        int val = Integer.parseInt(tmpprop);
                        if (val >= 0) login_timeout_ms = val;
                    }
                    catch (NumberFormatException e) 		{ }
                }
                tmpprop = get_con_property(info,"solid_idle_timeout_min");
                if ( tmpprop != null )
                {
                    try	{
                        int val = Integer.parseInt(tmpprop);
                        if (val >= 0) idle_timeout_min = val;
                    }
                    catch (NumberFormatException e) {  }
                }
                appinfo = get_con_property(info,"solid_appinfo");

                // Encryption stays on unless solid_use_encryption is NO.
                tmpprop = get_con_property(info,"solid_use_encryption");
                if ( tmpprop == null )
                    encrypt = true;
                else if ( tmpprop.equalsIgnoreCase("YES") )
                    encrypt = true;
                else if ( tmpprop.equalsIgnoreCase("NO") )
                {
                    encrypt = false;
                }
                else
                    s_AddAndThrowError("Unknown value for solid_use_encryption: "
                                       + tmpprop, "08004", 14506);
            }     // Read connection properties
        }
        catch (Exception e)
        {

            // Any failure above, including errors raised inside the try, is reported again as
            // 08004 with the exception text and URL.
            s_AddAndThrowError("Connection refused exception '" + e + "' with URL='" + conurl + "'.",
                               "08004", 14506);
        }
        // A user name and a password are both required, from the arguments or the URL.
        if ( this.username == null || this.username.length() < 1 || password == null || password.length() < 1 )
            s_AddAndThrowError("08004");

        // use default group for TC
        if ( tc_level > 0 && tf_count == 0 ) {
            // With preferred access but no server list, the single URL becomes a one-entry list so
            // the failover path below is taken.
            try {
                tf_urls = new SolidUrl[1];
                tf_urls[0] = new SolidUrl(conurl, this.username, password, info);
                tf_count = 1;
            } catch (Exception e) {}
        }

        // Created before connecting, because serverConnect sends it on every network connection.
        tc_connection_properties = new s_PropContainer();

        // This path returns early because restore_primary_connection has already registered the
        // listener, which the end of the constructor does for the other paths.
        if ( tf_urls != null ) {
            restore_tf_connection();
            defaultProp();
            return;
        }

        if (altUrl != null)
        {
            // Alternates between the main and the alternate server until one reports a primary
            // role. With login_timeout_ms 0 only one round runs; with 5000 it retries for about
            // five seconds. It throws the last SQLException, or 08001 when each attempt reached
            // only a non-primary.
            long startTime = System.currentTimeMillis();
            do {
                try {
                    isClosed = !this.getPrimaryConnection(hostname, port, this.username, password);
                }
                catch (SQLException e) {
                    isClosed = true; sqlex = e;
                }
                if (isClosed)
                {
                    try {
                        isClosed = !this.getPrimaryConnection(altHostname, altPort, altUsername,
                                                             altPassword);
                    }
                    catch (SQLException e) { isClosed = true; sqlex = e; }
                }
            } while (login_timeout_ms > 0 && System.currentTimeMillis() - startTime < login_timeout_ms && isClosed);

            if (isClosed) {
                if ( sqlex != null ) throw sqlex;
                s_AddAndThrowError("08001");
            }
        }
        else
        {
            // The catch rethrows unchanged, and isClosed stays true when serverConnect fails.
            try
            {
                isClosed = true;
                this.serverConnect(hostname, port, this.username, password);
                isClosed = false;
            }
            catch (SQLException e) { throw e; }
        }
        // defaultProp runs only once a connection exists, since it queries the server.
        if (!isClosed) this.defaultProp();

        // Without failover the single handle also serves as primary_dbc, so commit_int and
        // rollback_call can use it.
        if ( primary_dbc == null )
            primary_dbc = dbc_;

        if ( dbc_ != null ) {
            dbc_.set_role_change_callback(this);
            dbc_.set_prop_change_callback(this);
        }
    }

    /**
     * Stops the standby watcher when the object is collected.
     */
    public void finalize()
    {
        kill_waiting_thread();
    }

    // get a connection property, falling back to the system property
    String get_con_property(Properties info, String key) {
        // A value in info wins; otherwise a JVM system property of the same name is used. When a
        // security manager forbids reading it, the result is null.
        String property = info.getProperty(key, null);
        if ( property == null )
        {
            try {
                property = System.getProperty(key, null);
            } catch (java.security.AccessControlException ex) {
            }
        }
        return property;
    }

    //========================================================================================

    protected void restore_tf_connection() throws SQLException

    {
        // Rebuilds the failover set. The primary comes first, and that call throws when none is
        // found. The read secondary and the standby are added only when the primary's role is
        // neither PRIMARY_ALONE nor STANDALONE.
        if (tc_connection_properties == null)
            tc_connection_properties = new s_PropContainer();

        restore_primary_connection();
        wait_rollback = false;
        wait_rollback_seen = 0;
        // tc_spoke_id comes from the new primary, so restore_secondary_connection knows where to
        // look.
        if (primary_dbc != null)
            tc_spoke_id = primary_dbc.get_spoke_id();

        if ( primary_dbc != null && primary_dbc.getRole() != TF_HSB_STATE_PRIMARY_ALONE && primary_dbc.getRole() != TF_HSB_STATE_STANDALONE )
        {
            if ( tc_level > 0 && !tc_write_mostly )
                restore_secondary_connection();
            if ( tf_level > 0 )
                restore_standby_connection();

            // Falls back to the primary if the helper calls left dbc_ empty.
            if ( dbc_ == null )
                dbc_ = primary_dbc;
        }

        wait_rollback = false;
        // Refreshed from whichever handle dbc_ now names, so conProp_ matches it even when that is
        // the secondary.
        try {
            conProp_ = dbc_.GetConnectPropertyList ();
        } catch (SsaException ex) {}
    }

    /**
     * Breaks the standby connection before joining, so the thread that was given that handle sees
     * it end, then waits for the thread. An interrupt during the join is ignored, and the field is
     * cleared afterwards.
     */
    protected void kill_waiting_thread()
    {
        if ( waiting_thread == null )
            return;
        if (standby_dbc != null)
            standby_dbc.BreakConnect();
        try {
            waiting_thread.join();
        } catch (InterruptedException e) {}
        waiting_thread = null;
    }

    /**
     * Roles 1, 2 and 5 count as primary.
     */
    private boolean is_primary (int state)
    {
        if (state == TF_HSB_STATE_PRIMARY_ALONE || state == TF_HSB_STATE_PRIMARY_ACTIVE || state == TF_HSB_STATE_STANDALONE)
            return true;
        return false;
    }

    /**
     * Only SECONDARY_ACTIVE counts; SECONDARY_ALONE and WAIT do not.
     */
    private boolean is_secondary (int state)
    {
        if (state == TF_HSB_STATE_SECONDARY_ACTIVE)
            return true;
        return false;
    }

    /**
     * Blocks only while the role is WAIT, until the handle signals the event or the wait fails;
     * done() is called in both cases.
     */
    private void wait_switch()
    {
        if ( dbc_.getRole() != TF_HSB_STATE_WAIT )
            return;

        s_TfEv event = new s_TfEv(dbc_,1);
        try {
            event.WaitForEvent();
        } catch (SsaException ex) {
        }
        event.done();
    }

    /**
     * Drops the current handle, then tries each URL in list order until one is primary once any
     * WAIT state ends. Example: [A,B,C] with B primary ends as [A,C,B] with tf_primary_url B, so
     * later scans try the others first. If none is primary, dbc_ is null and the last connect
     * error is thrown, or 08001 when servers answered but none was primary.
     */
    protected void restore_primary_connection() throws SQLException {
        SQLException sqlex=null;
        if ( dbc_ != null ) {
            try {
                dbc_.Disconnect();
            } catch (SsaException ex) {
            }
            dbc_ = null;
        }

        isClosed = true;
        int i;
        for ( i = 0; i < tf_count; i++ )
        {
            SolidUrl url;
            int port;
            port = tf_urls[i].port;
            url = tf_urls[i];
            String host, uid, pwd;
            host = tf_urls[i].host;
            uid = tf_urls[i].uid;
            pwd = tf_urls[i].pwd;
            try {
                isClosed = true;
                this.serverConnect(host, port, uid, pwd);
                wait_switch();
                if ( is_primary(dbc_.getRole()) )
                {
                    isClosed = false; tf_primary_url = url; tf_urls[i] = tf_urls[tf_count-1]; tf_urls[tf_count-1] = url; break;
                }
                // Servers that answered but are not primary are disconnected at once.
                try {
                    dbc_.Disconnect();
                } catch (SsaException ex) {
                }
                dbc_ = null;
                isClosed = true;
            }
            catch (SQLException ex)
            {
                sqlex = ex;
            }
        }
        if (isClosed) {
            dbc_ = null;
            if ( sqlex != null ) throw sqlex;
            s_AddAndThrowError("08001");
        }

        // The new primary reports role and property changes to this object.
        dbc_.set_role_change_callback(this);
        dbc_.set_prop_change_callback(this);

        primary_dbc = dbc_;
    }

    /**
     * Uses dbc_ as its output: on success dbc_ holds a handle in the SECONDARY_ACTIVE role,
     * otherwise dbc_ is null. serverConnect also replaces conProp_, so callers save and restore
     * both around this call.
     */
    protected boolean connect_secondary (SolidUrl url)
    {
        // the current primary is never taken as a secondary
        dbc_ = null;
        if (url.equals(tf_primary_url)) return false;
        int port;
        port = url.port;
        String host, uid, pwd;
        host = url.host;
        uid = url.uid;
        pwd = url.pwd;

        try
        {
            this.serverConnect(host, port, uid, pwd);
            wait_switch();
            if ( is_secondary(dbc_.getRole()) )	return true;
            else dbc_.Disconnect();
        } catch (SsaException ex) {
        } catch (SQLException ex) {
        }

        dbc_ = null;
        return false;
    }
    /**
     * Saves dbc_ and conProp_ because connect_secondary overwrites them, and closes the old
     * secondary first. With tc_spoke_id 0 it returns leaving no secondary.
     */
    protected void restore_secondary_connection()
    {
        SSA_DBC tmp_dbc = dbc_;
        SSA_PROP tmp_prop = conProp_;
        if (secondary_dbc != null)
        {
            try {
                secondary_dbc.Disconnect();
            } catch (SsaException ex) {}
            secondary_dbc = null;
        }
        tf_secondary_url = null;

        if ( tc_spoke_id == 0 ) return;

        try
        {
            // find connection info for the secondary from the spoke list
            String from = tc_spoke[tc_spoke_id];
            // The host is the text between the first space at or after index 3 and the next space,
            // and the port follows; with only one space the port follows it and the host stays
            // localhost. Example: 'abc srv1 1315' gives srv1 and 1315, 'abc 1315' gives localhost
            // and 1315. Index errors or a null tc_spoke end in the catch and fall through to the
            // scan.
            String host = "localhost";
            int head = from.indexOf(" ",3);
            int tail = from.indexOf(" ", head+1);
            String portstr;
            if (tail != -1)
            {
                host = from.substring(head+1, tail);
                portstr = from.substring(tail+1);
            }
            else
            {
                portstr = from.substring(head+1);
            }
            String url = SolidUrl.PREFIX+host+":"+portstr;
            // Credentials and options are taken from the first list entry.
            SolidUrl tmp_url = new SolidUrl(url,tf_urls[0].uid,tf_urls[0].pwd,tf_urls[0].info);
            if ( connect_secondary(tmp_url) )
                tf_secondary_url = tmp_url;
        } catch (Exception ee ) {}

        // if no luck, try all known addresses

        if ( tf_secondary_url == null ) {
            // Fallback: the first listed server that reports SECONDARY_ACTIVE, skipping the
            // primary.
            int i = 0;
            while (i < tf_count )
            {
                if ( connect_secondary(tf_urls[i]) ) {
                    tf_secondary_url = tf_urls[i]; break;
                }
                else i++;
            }
        }
        // dbc_ now holds the secondary connection, or null

        if (dbc_ != null)
            dbc_.set_prop_change_callback(this);
        // secondary_dbc may end up null. dbc_ goes back to the saved handle unless the secondary
        // should carry the work.
        secondary_dbc = dbc_;

        if (!use_secondary_dbc())
            dbc_ = tmp_dbc;
        conProp_ = tmp_prop;
    }
    /**
     * Replaces the standby. The old one is detached from both callbacks before it is disconnected,
     * so it cannot report changes into this object while closing. The first server in the
     * secondary role becomes standby_dbc and gets a WaitingThread, which is also given the dbc_
     * saved on entry.
     */
    protected void restore_standby_connection() throws SQLException
    {
        SSA_DBC tmp_dbc = dbc_;
        SSA_PROP tmp_prop = conProp_;

        if ( standby_dbc != null ) {
            try {
                standby_dbc.set_role_change_callback(null);
                standby_dbc.set_prop_change_callback(null);
                standby_dbc.Disconnect();
            } catch (SsaException ex) { }
            standby_dbc = null;
        }
        for ( int i = 0; i < tf_count; i++ )
        {
            if ( connect_secondary(tf_urls[i]) )
            {
                tf_standby_url = tf_urls[i];
                standby_dbc = dbc_;
                break;
            }
        }
        if ( standby_dbc != null ) {
            waiting_thread = new WaitingThread(standby_dbc,
                                               tmp_dbc,this);
            // A daemon thread does not by itself keep the JVM running.
            waiting_thread.setDaemon(true);
            waiting_thread.start();
        }
        // Work goes to secondary_dbc or the saved handle; standby_dbc is not chosen here.
        if ( use_secondary_dbc())
            dbc_ = secondary_dbc;
        else
            dbc_ = tmp_dbc;

        conProp_ = tmp_prop;
    }

    /**
     * The secondary carries work only when preferred access is not write-mostly, a secondary
     * exists, autocommit is off and isolation is at most SSA_TRXISO_READ_COMMITTED. Example:
     * read-mostly with autocommit off and read committed gives true; turning autocommit on gives
     * false.
     */
    boolean use_secondary_dbc ()
    {
        if ( tc_write_mostly )
            return false;
        else if (secondary_dbc == null)
            return false;
        else if (autoCommit_)
            return false;
        else if (transaction_isolation_ > SSA.SSA_TRXISO_READ_COMMITTED)
            return false;

        else return true;
    }


    //=================================================================
    protected SolidConnection(SSA_DBC dbc, SolidConnection con) throws SQLException
    {
        // Builds a connection over another handle. Settings, URL list, properties and lock are
        // copied by reference from con, so both share s_mutex, conProp_ and tf_urls. The failover
        // handles are not copied, and solidPC stays null.
        dbc_ = dbc;
        cachesize = con.cachesize;
        adminonly = con.adminonly;
        username = con.username;
        conurl = con.conurl;
        passwd = con.passwd;
        productname = con.productname;
        productversion = con.productversion;
        conProp_ = con.conProp_;
        autoCommit_ = con.autoCommit_;
        transaction_isolation_ = con.transaction_isolation_;
        isReadOnly_ = con.isReadOnly_;
        exec_timeout_ms = con.exec_timeout_ms ;
        login_timeout_ms = con.login_timeout_ms ;
        isCatalogSupp_ = con.isCatalogSupp_;
        useCharPadding = con.useCharPadding;
        appinfo = con.appinfo;
        this.timeZoneCalendar = con.timeZoneCalendar;
        this.tmpCalendar = con.tmpCalendar;
        isClosed = con.isClosed;
        tf_level = con.tf_level;
        tc_level = con.tc_level;
        tf_count = con.tf_count;
        tf_urls = con.tf_urls;
        default_transaction_isolation_ = con.default_transaction_isolation_;
        isUTF8 = con.isUTF8;
        s_mutex = con.s_mutex;
        solidPC = null;
    }

    private final void serverConnect(String hostname, int port, String user, String password)
    throws SQLException
    {
        // n_Dbc is used for the shared-memory option or for host localserver with port 0; any
        // other target gets a network s_Dbc. Only the network path sends the collected properties
        // and read level. Any SsaException is rethrown as SQLException.
        if (this.sma_driver)
            dbc_ = new n_Dbc(hostname,port,user,password,(n_ConnectionStatus)s_mutex);
        else
        {
            // Solid 2.0 Connection
            if (hostname.equalsIgnoreCase("localserver") && port == 0)
            {
                dbc_ = new n_Dbc(user,password,(n_ConnectionStatus)s_mutex);
            }
            else
            {
                s_Dbc tsdbc = null;
                try {
                    tsdbc = new s_Dbc(hostname,port,user,password,cachesize,encrypt);
                }
                catch (SsaException e ) {
                    this.s_AddAndThrowError(e); }
                tsdbc.setAppInfoString(appinfo);
                dbc_ = tsdbc;
                // Collected properties go under 15002, and the read level under 14002 only when
                // preferred access is set and a level has been reported.
                s_PropContainer tcppout = dbc_.get_propsout();
                if ( tc_connection_properties != null )
                    tcppout.s_putProli(15002,tc_connection_properties);
                if ( this.tc_level > 0 && this.tc_read_level > 0 )
                    tcppout.s_putBigInteger(14002,tc_read_level);
            }
        }

        try
        {
            // These options are set on the property list before Connect is called at the end.
            conProp_ = dbc_.GetConnectPropertyList ();
            conProp_.SetBooleanProperty (354,
            0, adminonly);

            conProp_.SetIntegerProperty (6,
            0, login_timeout_ms);

            if ( this.exec_timeout_ms != EXEC_TIMEOUT_PROP_UNSET )
                conProp_.SetIntegerProperty (7,
                                             0, exec_timeout_ms);
            if ( this.idle_timeout_min != EXEC_TIMEOUT_PROP_UNSET )
                conProp_.SetIntegerProperty (406,
                                             0, idle_timeout_min);
            if ( sql_passthru_read_mode != null )
            {
                conProp_.SetStringProperty(408,0,sql_passthru_read_mode);
                sql_passthru_read_mode = null;
            }
            if ( sql_passthru_write_mode != null )
            {
                conProp_.SetStringProperty(409,0,sql_passthru_write_mode);
                sql_passthru_write_mode = null;
            }

            if ( this.tf_count > 0 )
            {
                // The current server comes first, then every other list entry as 'host port'.
                // Example: list h1:1,h2:2 while connecting to h1:1 gives ['h1 1','h2 2',null]; the
                // last slot stays null when the current server is in the list.
                String s[] = new String[this.tf_count + 1];
                s[0] = new String(hostname + " " + port);
                int j = 1;
                for ( int i = 0; i < this.tf_count; i++ ) {
                    int port1 = tf_urls[i].port;
                    String host1 = tf_urls[i].host;
                    if (!host1.equals(hostname) || port1 != port) {
                        s[j] = new String(host1 + " " + port1);
                        j++;
                    }
                }
                dbc_.set_connect_strings(s);
            }
            dbc_.Connect(tf_level, tc_level);
        }
        catch (SsaException ex) 	{
            s_AddAndThrowError(ex); }
    }

    /**
     * With tc_wait_reassignment set, a new secondary is found and given the current autocommit
     * value. Otherwise the existing secondary gets the read level and a rollback, and a new one is
     * sought if that fails. Errors are swallowed, and the flag is cleared in both cases.
     */
    void do_secondary_reassignment () {
        try {
            if ( tc_wait_reassignment ) {
                restore_secondary_connection();
                if ( this.secondary_dbc != null ) {
                    secondary_dbc.GetConnectPropertyList().
                    SetBooleanProperty (9,
                                        0, autoCommit_);
                }
            }
            else {
                try {
                    secondary_dbc.get_propsout().s_putBigInteger(14002,tc_read_level);
                    secondary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
                }
                catch (SsaException ex) {
                    restore_secondary_connection();
                }
            }
        } catch (SsaException ex) {
        };
        tc_wait_reassignment = false;
    }

    /**
     * Applies solid_schema and solid_catalog with SET statements, then caches autocommit, default
     * isolation, catalog support, char padding, blob size and UTF-8 mode from the server.
     */
    void defaultProp()
    throws SQLException
    {
        // setSchema, setCatalog, ....
        if ( set_schema != null )
            try {
                SSA_STMT schema_stmt = dbc_.AllocStmt();
                schema_stmt.ExecDirect("set schema "+set_schema,0);
                schema_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ex) {
                s_AddAndThrowError(ex);
            }
        if ( set_catalog != null )
            try {
                SSA_STMT catalog_stmt = dbc_.AllocStmt();
                catalog_stmt.ExecDirect("set catalog "+set_catalog,0);
                catalog_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ex) {
                s_AddAndThrowError(ex);
            }

        try
        {
            conProp_ = dbc_.GetConnectPropertyList ();
            autoCommit_ = conProp_.GetBooleanProperty(9,
                          0);
            default_transaction_isolation_ = conProp_.GetIntegerProperty(
                                                 157, 0);
            isCatalogSupp_ = conProp_.GetBooleanProperty (
                                 351, 0);
            useCharPadding = conProp_.GetBooleanProperty(
                                 393, 0);
            blobsize = conProp_.GetIntegerProperty(405,0);
            this.isUTF8 = dbc_.isUTF8();
        }
        catch (SsaException ex) 	{
            s_AddAndThrowError(ex); }
    }
    boolean checkRole()
    throws SQLException
    {
        // Asks the server for its hot-standby role with SQL, and the rollback ends that read
        // before the statement is closed. A role starting with PRIMARY or STANDALONE counts as
        // primary.
        PreparedStatement ps = prepareStatement("SELECT HOTSTANDBY_ROLE()");
        ResultSet rs = ps.executeQuery();
        rs.next();
        String role = rs.getString(1);
        rollback();
        ps.close();
        return role.startsWith("PRIMARY") || role.startsWith("STANDALONE");
    }
//========================================================================================
    boolean getPrimaryConnection(String hostname, int port, String username, String password)
    throws SQLException {
        // Connect, ask the server for its role and keep the connection
        // only if it is the primary; otherwise disconnect again.

        try	{
            this.serverConnect(hostname, port, username, password);
            // Must come before checkRole, because prepareStatement calls s_Chk, which throws 08003
            // while isClosed is true.
            isClosed = false;

            boolean isPrimary = checkRole();
            if (isPrimary) return true;
            else
            {
                // During construction solidPC is null, so close disconnects and clears the handle
                // just opened.
                close();
                return false;
            }
        }
        catch (SQLException e)
        {
            throw e;
        }
    }
//========================================================================================

    SSA_DBC getPrimaryDbc () { return primary_dbc; }
    SSA_DBC getSecondaryDbc () { return secondary_dbc; }


    /////////////////////////////////////////////////////////////////////////////
    ///                 Solid specific methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Get the code base version number of server
     *
     * @return code base value
     * @exception SQLException Thrown in case of database error
     */
    public int getServerCodeBaseInt()
    throws SQLException
    {
        // Reads the integer under key 154 from a fresh property list.
        s_Chk();
        try	{
            conProp_ = dbc_.GetConnectPropertyList ();

            return
            conProp_.GetIntegerProperty(154, 0);
        }
        catch (SsaException ex) {
            s_AddAndThrowError(ex); }
        // Never reached, because s_AddAndThrowError throws on every path.
        return 0;
    }
    /////////////////////////////////////////////////////////////////////////////
    ///                 end of Solid specific methods
    /////////////////////////////////////////////////////////////////////////////


    void nosupp()
    throws SQLException
    {
        // Throws the not-supported error IM001.
        s_AddAndThrowError("IM001");
    }
    protected final String getSolidURL() { return conurl; }
    protected final String getSolidUserName() { return username; }
    protected final String getSolidPassWord() { return passwd; }

    /**
     * Integer division: 2500 ms gives 2.
     */
    public final int getSolidLoginTimeOutInSeconds() { return login_timeout_ms/1000; }
    public final int getSolidLoginTimeOutInMs() { return login_timeout_ms; }

    protected final String getSolidProductName() { return productname; }

    protected final String getSolidProductVersion() { return productversion; }
    protected final int getSolidDefaultTransactionIsolation()
    throws SQLException { return default_transaction_isolation_; }
    /**
     * Sets the PooledConnection instance holder
     */
    protected void setPC(SolidPooledConnection pc)
    {
        solidPC=pc;
    }
    /**
     * Invalidates physical connectionobject
     */
    protected void invalidatePhysicalConnection()
    {
        // Only pooled connections drop their handle here, and the handle is not disconnected by
        // this method.
        synchronized (s_mutex) {
            kill_waiting_thread();
            if ( solidPC != null )
            {
                dbc_ = null;
                isClosed=true;
            }
        }
    }

    /**
     * Appends a DataTruncation warning for a truncated read to the
     * warning chain of this connection.
     *
     * @param index column index
     * @param datasize original data size
     * @param transferSize amount transferred
     */
    public void DataTruncWrn(int index, int datasize, int transferSize) {
        // The flags mark a truncation on read rather than on a parameter; the warning is queued,
        // not thrown.
        DataTruncation warn= new DataTruncation(index, false,
                                 true,
                                 datasize, transferSize);
        AddWarning(warn);
    }

    /**
     * s_lastwarning is non-null whenever s_firstwarning is, because both are set together.
     */
    void AddWarning (final DataTruncation warn)
    {
        if(this.s_firstwarning == null)
            this.s_firstwarning = warn;
        else
            this.s_lastwarning.setNextWarning(warn);
        this.s_lastwarning = warn;
    }


    /**
     * Throws if a connection switch is waiting for a rollback or
     * the connection is closed.
     * @throws SQLException
     */
    void s_Chk() 	throws SQLException {

        // A pending switch is reported before the closed check, so callers see the
        // rollback-expected error even when no handle remains.
        if ( wait_rollback )
            s_AddAndThrowExpectRollback();
        if ( dbc_ != null && !isClosed )
            return;
        s_AddAndThrowError("08003");
    }

    final SSA_DBC s_getDbc() { return dbc_; }

//========================================================================================

    public void clearWarnings()
    {
        synchronized (s_mutex) {
            // Walks the chain to its end and drops it.
            s_lastwarning = null;
            while(s_firstwarning != null)
                s_firstwarning = s_firstwarning.getNextWarning();
            s_firstwarning = null;
        }
    }
//========================================================================================

    public void close() 			throws SQLException
    {
        synchronized (s_mutex) {
            // A pooled connection goes back to its pool instead of disconnecting. Otherwise,
            // closing twice throws 08003, and the watcher thread is stopped. The failover handles
            // are disconnected, and dbc_ itself only when neither exists. Disconnect errors are
            // ignored.
            if ( solidPC != null )
            {
                solidPC.freeConnection();
                return;
            }
            SolidDriver.println("SolidConnection.close begin ... ", 1);
            if (dbc_ == null) s_AddAndThrowError("08003");
            kill_waiting_thread();
            if ( primary_dbc != null )
            {
                try {
                    primary_dbc.Disconnect();
                } catch (SsaException ex) {}
            }

            if ( secondary_dbc != null )
            {
                try {
                    secondary_dbc.Disconnect();
                } catch (SsaException ex) {}
            }
            if ( primary_dbc == null && secondary_dbc == null )
            {
                try {
                    dbc_.Disconnect ();
                } catch (SsaException ex) {}
            }
            else
                primary_dbc = secondary_dbc = null;

            isClosed = true;
            dbc_ = null;
            // Later serverConnect calls then send no read level, since they check for a value
            // above 0.
            tc_read_level = 0;
        }
    }

//========================================================================================

    void commit_int() throws SQLException
    {
        // Any pending reassignment is handled first. Then a pending switch is refused, the primary
        // is committed before the secondary, and the code checks whether the primary kept its
        // role.
        s_Chk();
        if (tc_wait_reassignment)
        {
            // check if primary and secondary spoked to one another.
            // If yes, balance is set to tc_spokeid = 0.
            if (tc_spoke_id == 0 && secondary_dbc != null)
            {
                try
                {
                    secondary_dbc.Disconnect();
                } catch (SsaException ex) {}
                dbc_ = primary_dbc;
                secondary_dbc = null;
                // Statements learn that work moved to the primary.
                notify_allocated_statement();
            }
            else
                do_secondary_reassignment ();
        }
        if ( wait_rollback )
            s_AddAndThrowExpectRollback();
        try	{
            if (primary_dbc != null)
            {
                primary_dbc.EndTran(SSA.SSA_ENDTRAN_COMMIT);
                if (secondary_dbc != null)
                {
                    try
                    {
                        // The secondary gets the current read level before its commit. If that
                        // fails the secondary is dropped and work returns to the primary, without
                        // failing the commit.
                        secondary_dbc.get_propsout().s_putBigInteger(14002,tc_read_level);
                        secondary_dbc.EndTran(SSA.SSA_ENDTRAN_COMMIT);
                        if (use_secondary_dbc())
                            dbc_ = secondary_dbc;
                    }
                    catch (SsaException e)
                    {
                        dbc_ = primary_dbc;
                        try { secondary_dbc.Disconnect(); }
                        catch (SsaException ex) {}
                        secondary_dbc = null;
                    }
                }
            }
            else
            {
                dbc_.EndTran (SSA.SSA_ENDTRAN_COMMIT);
            }
            tc_wait_reassignment = false;
        }
        catch (SsaException ex)
        {
            s_AddAndThrowError(ex);
        }
        // If the primary lost its role, one reconnect is tried. When it fails or still finds no
        // primary, wait_rollback makes the next call report the rollback-expected error.
        if ((tf_level > 0 || tc_level > 0) && primary_dbc != null && !is_primary(primary_dbc.getRole()))
        {
            try {
                restore_primary_connection();
                if ( !is_primary(primary_dbc.getRole()) )
                {
                    wait_rollback = true;
                    wait_rollback_seen = 0;
                    this.isClosed = false;
                }
            }
            catch (SQLException e) {
                wait_rollback = true;
                wait_rollback_seen = 0;
            }
        }
    }
    /**
     * Holds s_mutex and, while a watcher thread exists, that thread object's monitor too, so the
     * commit does not run alongside code synchronized on the thread.
     */
    public void commit()	throws SQLException {
        synchronized (s_mutex) {
            if (waiting_thread != null)
            {
                synchronized (waiting_thread) {
                    commit_int();}
            }
            else commit_int();
        }
    }
//========================================================================================

    public java.sql.Statement createStatement()	throws SQLException {
        synchronized (s_mutex) {
            return createStatement_int(0,0);
        }
    }

    /**
     * The public overloads call this under s_mutex; plain createStatement passes 0 for type and
     * concurrency.
     */
    private java.sql.Statement createStatement_int(int type,int upd)	throws SQLException {
        s_Chk();

        return new SolidStatement(this, type, upd);
    }

//========================================================================================

    public java.sql.Statement createStatement(int resultSetType,
            int resultSetConcurrency)	throws SQLException {
        synchronized (s_mutex) {
            return createStatement_int(resultSetType,resultSetConcurrency);
        }
    }
//========================================================================================
    /**
     * Get autocommit state
     *
     * @return auto commit mode
     * @exception SQLException Thrown in case of database error
     */
    public boolean getAutoCommit()	throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();
            try
            {
                // Reads the value from the server each time and caches it in autoCommit_.
                conProp_ = dbc_.GetConnectPropertyList ();

                autoCommit_ = conProp_.GetBooleanProperty (9, 0);
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }


            return autoCommit_;
        }
    }

//========================================================================================

    public String getCatalog()	throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();

            // Without catalog support the result is null rather than an error.
            if (!isCatalogSupp_) return null;

            try
            {
                conProp_ = dbc_.GetConnectPropertyList ();

                return conProp_.GetStringProperty (
                           134, 0);
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }
            return null;
        }
    }

//========================================================================================
    public java.sql.DatabaseMetaData getMetaData()	throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();

            return new SolidDatabaseMetaData(this);
        }
    }

//========================================================================================

    public int getTransactionIsolation()	throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();
            try
            {
                conProp_ = dbc_.GetConnectPropertyList ();

                transaction_isolation_ = conProp_.GetIntegerProperty (5, 0);
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }

            return	dbIsoLevelToJava(transaction_isolation_);
        }
    }
    /**
     * Codes outside the four listed cases give -1.
     */
    public int dbIsoLevelToJava(int dbTxnIsoLevel)
    {
        int javaTxnIsoLevel = -1;

        switch (dbTxnIsoLevel) {
        case	SSA.SSA_TRXISO_READ_UNCOMMITTED	:
            javaTxnIsoLevel = TRANSACTION_READ_UNCOMMITTED;
            break;
        case	SSA.SSA_TRXISO_READ_COMMITTED	:
            javaTxnIsoLevel = TRANSACTION_READ_COMMITTED;
            break;
        case	SSA.SSA_TRXISO_REPEATABLE_READ	:
            javaTxnIsoLevel = TRANSACTION_REPEATABLE_READ;
            break;
        case	SSA.SSA_TRXISO_SERIALIZABLE	:
            javaTxnIsoLevel = TRANSACTION_SERIALIZABLE;
            break;
        }
        return javaTxnIsoLevel;
    }
//========================================================================================

    public java.util.Map getTypeMap()				throws SQLException
    {
        return null;
    }

//========================================================================================
    public java.sql.SQLWarning getWarnings()
    {
        synchronized (s_mutex) {
            return	(s_firstwarning != null)
                   ? s_firstwarning
                   : null;
        }
    }

//########################################################################################
//
//########################################################################################
    public boolean isClosed()
    {
        synchronized (s_mutex) {
            return isClosed;
        }
    }

    /**
     * dbc_ falls back to the primary, else the secondary, and the connection counts as open only
     * when one of them exists.
     */
    public void set_open()
    {
        if ( dbc_ == null )
        {
            if ( primary_dbc != null )
                dbc_ = primary_dbc;
            else
                dbc_ = secondary_dbc;
        }
        if ( dbc_ != null )
        {
            this.isClosed = false;
        }
    }

//########################################################################################
//
//########################################################################################
    public boolean isReadOnly() 				throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();

            SSA_DBC tmpdbc = dbc_;
            // With a primary present the flag is read from it, so the answer does not depend on
            // which handle dbc_ names.
            if ( primary_dbc != null ) tmpdbc = primary_dbc;
            try
            {
                conProp_ = tmpdbc.GetConnectPropertyList ();

                isReadOnly_ = conProp_.GetBooleanProperty (10, 0);
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }

            return isReadOnly_;
        }
    }

//########################################################################################
//
//########################################################################################
    public String nativeSQL(String sql)
    {
        // SQL is returned unchanged.
        return sql;
    }

//========================================================================================

    public CallableStatement	prepareCall(String sql) 	throws SQLException {
        // Type and concurrency default to 0.
        return prepareCall(sql, 0, 0);
    }

//----------------------------------------------------------------------------------------

    public CallableStatement	prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();

            return new SolidCallableStatement(this, sql, resultSetType, resultSetConcurrency);
        }
    }

//========================================================================================

    public PreparedStatement	prepareStatement(String sql)
    throws SQLException
    {
        return prepareStatement(sql, 0, 0);
    }
//========================================================================================

    public PreparedStatement	prepareStatement(String sql,
            int resultSetType, int resultSetConcurrency) 	throws SQLException
    {
        synchronized (s_mutex) {
            s_Chk();
            return new SolidPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
        }
    }
    /**
     * Without failover or preferred access, a rollback failure is thrown. Otherwise the primary
     * and then the secondary are rolled back, both skipped while a switch is pending. Each failure
     * only sets wait_rollback, so rollback() reconnects.
     */
    void rollback_call() throws SQLException
    {
        if ( tf_level == 0 && tc_level == 0 )
        {
            try {
                dbc_.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
            }
            catch (SsaException ex) {
                s_AddAndThrowError(ex);
            }
            return;
        }
        if ( !wait_rollback && primary_dbc != null )
        {
            try {
                primary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
            } catch (SsaException ex) {
                wait_rollback = true;
            }
        }

        if ( !wait_rollback && secondary_dbc != null )
        {
            secondary_dbc.get_propsout().s_putBigInteger(14002,tc_read_level);
            try {
                secondary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
            } catch (SsaException ex) {
                wait_rollback = true;
            }
        }
    }
//========================================================================================
    public void rollback() throws SQLException
    {
        // Plain connections return after rollback_call. With failover, a pending switch leads to
        // the reconnect loop; otherwise s_Chk reports a closed connection.
        synchronized(s_mutex) {
            rollback_call();
            if ( tf_level == 0 && tc_level == 0 ) return;
            if ( wait_rollback )
            {
                // True when the application already got the rollback-expected error for this
                // switch; the reconnect then completes without another error.
                boolean rollback_seen = wait_rollback_seen > 0;
                // The old watcher is stopped before restore_tf_connection starts a new one.
                kill_waiting_thread();
                long msecs = System.currentTimeMillis();
                // Retries the rebuild and the autocommit setting until they succeed or
                // tf_reconnect_timeout ms pass. Example: with the default 10000, a server back
                // after 3 s is reconnected. After 10 s the loop exits, and it throws if dbc_ is
                // still null.
                while ( true )
                {
                    try {
                        this.restore_tf_connection();
                        setAutoCommit(autoCommit_);
                    }
                    catch (SQLException e) 		{
                        if ( msecs + tf_reconnect_timeout > System.currentTimeMillis() )
                            continue;
                    }
                    if ( dbc_ == null )
                    {
                        s_AddAndThrowError("Cannot reconnect after " +
                                           (System.currentTimeMillis() - msecs) + "ms", "08003", 0);
                    }
                    // Open statements are told of the change whether or not an error follows.
                    notify_allocated_statement();
                    if ( rollback_seen == false )
                    {
                        // The error is raised once. wait_rollback gets back the value it had after
                        // the reconnect, so the connection stays usable.
                        boolean wr = this.wait_rollback;
                        try {
                            s_AddAndThrowExpectRollback();
                        }
                        catch (SQLException e ) {
                            wait_rollback = wr;
                            throw e;
                        }
                    }
                    break;
                }
            }
            else
                s_Chk();
        }
    }

//##########################################################################################
//
//##########################################################################################
    public void setAutoCommit(boolean autoCommit)
    throws SQLException {
        synchronized (s_mutex) {
            s_Chk();
            try
            {
                // With preferred access both handles get the value without comparing. Otherwise
                // the server's value is read, and an unchanged value returns early, which also
                // skips the routing below.
                if ( tc_level > 0 )
                {
                    if ( primary_dbc != null )
                        primary_dbc.GetConnectPropertyList ().SetBooleanProperty (9, 0, autoCommit);
                    if ( secondary_dbc != null )
                        secondary_dbc.GetConnectPropertyList ().SetBooleanProperty (9, 0, autoCommit);
                }
                else
                {
                    conProp_ = dbc_.GetConnectPropertyList ();
                    autoCommit_ = conProp_.GetBooleanProperty (9, 0);
                    if (autoCommit_ == autoCommit) return;
                    conProp_.SetBooleanProperty (9,
                                                 0, autoCommit);
                }
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }
            // route work to the secondary only when use_secondary_dbc() allows it
            autoCommit_ = autoCommit;
            // Work moves to the primary when the secondary may not be used, else to the secondary.
            // Example: read-mostly, read committed and setAutoCommit(false) move dbc_ to the
            // secondary; setAutoCommit(true) moves it back.
            if ( ! use_secondary_dbc() )
            {
                if ( this.primary_dbc != null && this.primary_dbc != dbc_ )
                    dbc_ = this.primary_dbc;
            }
            else if ( use_secondary_dbc() )
                dbc_ = secondary_dbc;
        }
    }
    // Frees a statement handle after an error; a failure to free it is ignored.
    private static void freeStmtQuietly(SSA_STMT stmt) {
        if ( stmt != null ) {
            try {
                stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ex2) { }
        }
    }
    public void setCatalog(String catalog)
    throws SQLException {
        synchronized (s_mutex) {
            s_Chk();

            // nosupp throws IM001 when the server lacks catalog support, and the statement is
            // freed on both paths.
            if (!isCatalogSupp_) nosupp();

            SSA_STMT catalog_stmt = null;
            try {
                catalog_stmt = dbc_.AllocStmt();
                catalog_stmt.ExecDirect("set catalog "+catalog,0);
                catalog_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ex) {
                freeStmtQuietly(catalog_stmt);
                s_AddAndThrowError(ex);
            }
        }
    }
    public void setSchema(String schema)
    throws SQLException {
        synchronized (s_mutex) {
            s_Chk();

            // The same catalog-support flag guards SET SCHEMA.
            if (!isCatalogSupp_) nosupp();

            SSA_STMT schema_stmt = null;
            try {
                schema_stmt = dbc_.AllocStmt();
                schema_stmt.ExecDirect("set schema "+schema,0);
                schema_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ex) {
                freeStmtQuietly(schema_stmt);
                s_AddAndThrowError(ex);
            }
        }
    }
//
    public void setReadOnly(boolean readOnly)
    throws SQLException {
        synchronized (s_mutex) {
            s_Chk();

            try
            {
                // With preferred access both handles get the setting; SsaException is swallowed in
                // this method.
                if ( tc_level > 0 )
                {
                    if ( primary_dbc != null )
                        primary_dbc.GetConnectPropertyList ().SetBooleanProperty (10, 0, false);
                    if ( secondary_dbc != null )
                        secondary_dbc.GetConnectPropertyList ().SetBooleanProperty (10, 0, false);
                }
                else
                {
                    conProp_ = dbc_.GetConnectPropertyList ();

                    conProp_.SetBooleanProperty (10,
                                                 0, false);
                }
            }
            catch (SsaException ex) {}
        }
    }

    public void setConnectionTimeout(int msecs) throws SQLException
    {
        synchronized (s_mutex) {
            this.s_Chk();

            try
            {
                // Negative values become 0: -5 sets 0 and 3000 sets 3000. With preferred access
                // both handles are updated.
                if ( tc_level > 0 )
                {
                    if ( primary_dbc != null )
                        primary_dbc.GetConnectPropertyList ().SetIntegerProperty (7, 0, msecs < 0 ? 0 : msecs);
                    if ( secondary_dbc != null )
                        secondary_dbc.GetConnectPropertyList ().SetIntegerProperty (7, 0, msecs < 0 ? 0 : msecs);
                }
                else
                {
                    conProp_ = dbc_.GetConnectPropertyList ();

                    conProp_.SetIntegerProperty (7,
                                                 0, msecs < 0 ? 0 : msecs);
                }
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }
        }
    }

    public int getConnectionTimeout() 			throws SQLException
    {
        synchronized (s_mutex) {
            this.s_Chk();
            try
            {
                // Read from whichever handle dbc_ names.
                conProp_ = dbc_.GetConnectPropertyList ();
                return conProp_.GetIntegerProperty (7, 0);
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex);
            }
            return 0;
        }
    }
//
    public void setTransactionIsolation(int level)
    throws SQLException {
        synchronized (s_mutex) {
            s_Chk();

            // Returns at once when the requested level matches the cached one.
            if (level == dbIsoLevelToJava(transaction_isolation_)) return;

            switch (level) {
            // TRANSACTION_NONE throws directly, without entering the error chain.
            case	TRANSACTION_NONE	:
                throw new SQLException("TRANSACTION_NONE not supported");
            case	TRANSACTION_READ_UNCOMMITTED :
                level = SSA.SSA_TRXISO_READ_UNCOMMITTED;
                break;
            case	TRANSACTION_READ_COMMITTED	:
                level = SSA.SSA_TRXISO_READ_COMMITTED;
                break;
            case	TRANSACTION_REPEATABLE_READ	:
                level = SSA.SSA_TRXISO_REPEATABLE_READ;
                // With preferred access, repeatable read and serializable switch to write-mostly
                // and route work to the primary.
                if ( tc_level > 0 )
                {
                    tc_write_mostly = true;
                    dbc_ = primary_dbc;
                }
                break;
            case	TRANSACTION_SERIALIZABLE	:
                level = SSA.SSA_TRXISO_SERIALIZABLE;
                if ( tc_level > 0 )
                {
                    tc_write_mostly = true;
                    dbc_ = primary_dbc;
                }
                break;
            default	:
                // Other values throw D1009 through s_InvArg.
                s_InvArg();
            }

            try
            {
                if ( tc_level > 0 )
                {
                    if ( primary_dbc != null )
                        primary_dbc.GetConnectPropertyList ().SetIntegerProperty ( 5, 0, level);
                    if ( secondary_dbc != null )
                        secondary_dbc.GetConnectPropertyList ().SetIntegerProperty ( 5, 0, level);
                }
                else
                {
                    conProp_ = dbc_.GetConnectPropertyList ();

                    conProp_.SetIntegerProperty (5,
                                                 0, level);
                }
                // The code is cached only after the server accepted it.
                this.transaction_isolation_ = level;
            }
            catch (SsaException ex) 	{
                s_AddAndThrowError(ex); }
        }
    }
//
// Type maps are not supported
//
    public void setTypeMap(java.util.Map map) 	throws SQLException
    {
        // Only checks that the connection is open; the map is not stored.
        synchronized (s_mutex) {
            s_Chk();
        }
    }

    /**
     * Resets this connection to the given properties so that it can be
     * handed out again from a pool.
     */
    protected void resetConnection(SolidConnectionResetProps rp) throws SQLException {
        // Prepares a pooled connection for reuse. It rolls back, applies the requested isolation,
        // read-only, autocommit and catalog, resets session timeouts and schema on one statement,
        // commits, and marks the connection open. Errors before the reset free the statement and
        // are thrown; errors during the reset are swallowed.
        synchronized (s_mutex) {
            s_Chk();

            rollback_call();
            SSA_STMT catalog_stmt=null;
            try {
                // The statement is kept open here and reused for the SET commands below.
                catalog_stmt = dbc_.AllocStmt();
                catalog_stmt.ExecDirect("select current_catalog()",256);
            } catch (SsaException ex) {
                freeStmtQuietly(catalog_stmt);
                s_AddAndThrowError(ex);
            }
            // Apply the requested settings
            try {
                setTransactionIsolation(rp.isolation);
                setReadOnly(rp.isReadOnly);
                setAutoCommit(rp.autoCommit);
                setCatalog(rp.catalog);
            } catch (SQLException e) {
                freeStmtQuietly(catalog_stmt);
                throw e;
            }

            // Failures while restoring the session defaults are ignored.
            try {
                try {
                    catalog_stmt.ExecDirect("set idle timeout default",0);
                    catalog_stmt.ExecDirect("set lock timeout default",0);
                    catalog_stmt.ExecDirect("set optimistic lock timeout default",0);
                    catalog_stmt.ExecDirect("set statement maxtime default",0);

                    catalog_stmt.ExecDirect("set schema "+rp.schema,0);

                    catalog_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
                }
                catch (SsaException ex)
                {
                    freeStmtQuietly(catalog_stmt);
                    s_AddAndThrowError(ex);
                }
            } catch (SQLException e) {}

            // Commit to make setX effective
            this.commit();

            // mark the connection usable again
            isClosed = false;
            return;
        }
    }

    /**
     * Created on first use and kept; copies made by the protected constructor refer to the same
     * Calendar.
     */
    protected Calendar getClientTimeZoneCalendar () {
        synchronized (s_mutex) {
            if (this.timeZoneCalendar == null)
                this.timeZoneCalendar = new GregorianCalendar();
            return this.timeZoneCalendar;
        }
    }

    protected Calendar getTmpCalendar () {
        synchronized (s_mutex) {
            if (this.tmpCalendar == null)
                this.tmpCalendar = new GregorianCalendar();
            // The shared Calendar is cleared on each call, so a caller has to finish with it
            // before the next call.
            tmpCalendar.clear();	// to clean invalid value
            return this.tmpCalendar;
        }
    }

    /**
     * Returns the URL of the current primary server, or null.
     */
    protected String getPrimaryURL() {
        synchronized (s_mutex) {
            if (tf_primary_url == null) return null;
            return tf_primary_url.url;
        }
    }
    protected String getSecondaryURL() {
        synchronized (s_mutex) {
            if (tf_secondary_url == null) return null;
            return tf_secondary_url.url;
        }
    }
    /**
     * Gives the primary URL when work goes to the primary, else the secondary URL, which is null
     * when no secondary was found.
     */
    protected String getWorkloadURL() {
        synchronized (s_mutex) {
            if ( dbc_ == primary_dbc )
                return getPrimaryURL();
            return getSecondaryURL();
        }
    }

    /**
     * Always throws: the error is appended to the chain and s_ChkErrors throws it. While a switch
     * is pending and a handle exists, any error becomes the rollback-expected error and is
     * counted. SQLState 08S01 is fatal: the watcher stops, any pool is notified and the connection
     * is marked closed; the throw-out code also closes it.
     */
    void s_AddAndThrowError(final String errstr, final String sqlstate, final int errcode) throws SQLException
    {
        // A pending connection switch replaces the error with the
        // rollback-expected error; fatal errors mark the connection closed.

        String tmp_errstr = errstr;
        String tmp_sqlstate = sqlstate;
        int tmp_errcode = errcode;
        if ( dbc_ != null && wait_rollback )
        {
            tmp_errstr = "Connection switch, some session context may be lost";
            tmp_sqlstate = "HY000";
            tmp_errcode = TF1_ROLLBACK_EXPECTED;
            wait_rollback_seen++;
        }
        if ( tmp_sqlstate.equals("08S01") )
        {
            kill_waiting_thread();
            if ( solidPC != null )
                solidPC.fatalConnectionErrorOccurred();
            isClosed = true;
        }
        if (tmp_errcode == SRV_ERR_THROWOUT)
        {
            kill_waiting_thread();
            isClosed = true;
        }

        // DriverManager.println writes to the log writer only when one is set.
        SQLException error = new SQLException ("[Solid JDBC 6.5.0.0 Build 0010] "+tmp_errstr, tmp_sqlstate, tmp_errcode);

        DriverManager.println("Error Message: [Solid JDBC 6.5.0.0 Build 0010] "+"\nSQLState: "+ tmp_sqlstate +
                              "\n"+"VendorCode: " + tmp_errcode);

        if (firsterror == null)
        {
            firsterror = error;
        }
        else
        {
            lasterror.setNextException(error);
        }
        lasterror = error;
        s_ChkErrors();
    }
    void s_AddAndThrowError(SsaException ex)
    throws SQLException
    {
        // With failover on, communication, broken-connection and read-only-transaction errors
        // become the rollback-expected error; others keep their server text, state and code.
        if ( tf_level > 0 &&
        ((ex.errcode == SRV_ERR_COMERROR)
         || (ex.errcode == SRV_ERR_BROKENCONN)
         || (ex.errcode == DBE_ERR_TRXREADONLY)
        ) )
            s_AddAndThrowExpectRollback();
        else
            s_AddAndThrowError(ex.errstr, ex.sqlstate, ex.errcode);
    }

    /**
     * Lowers the count of rollback-expected errors raised.
     */
    void hide_rollback_seen () { this.wait_rollback_seen--; }

    void s_AddAndThrowError(final String errstr) throws SQLException
    {
        // Builds the error from a SQLState through SolidError and throws it like the other
        // overload, but without the switch substitution or the fatal-error handling.
        SQLException error = SolidError.s_Create(errstr);

        DriverManager.println("Error Message: "+error);

        if (firsterror == null)
        {
            firsterror = error;
        }
        else
        {
            lasterror.setNextException(error);
        }
        lasterror = error;
        s_ChkErrors();
    }

    void s_AddAndThrowExpectRollback() throws SQLException
    {
        // The flag is set before raising, so the three-argument overload sees wait_rollback and,
        // when dbc_ is non-null, counts once more.
        wait_rollback_seen++;
        wait_rollback = true;
        s_AddAndThrowError("Connection switch, some session context may be lost",
                           "HY000", TF1_ROLLBACK_EXPECTED);
    }

    public void ClearErrors()
    {
        lasterror = null;
        while (firsterror != null)
        {
            firsterror = firsterror.getNextException();
        }
        firsterror = null;
    }
//-------------------------------------------------------------------------//

    final void s_ChkErrors()
    throws SQLException
    {
        // Throws the oldest queued error and advances the head.
        if (firsterror != null)
        {
            SQLException sqle = firsterror;
            firsterror = firsterror.getNextException ();

            throw sqle;
        }
    }
//-------------------------------------------------------------------------//

    void s_AddWarning(final String errstr)
    throws SQLException
    {
        // Queued only; callers read it through getWarnings.
        SQLWarning warn = SolidError.s_CreateWarning(errstr);

        if (s_firstwarning == null)
            s_firstwarning = warn;
        else
            s_lastwarning.setNextWarning(warn);

        s_lastwarning = warn;
    }

    final void s_InvArg()
    throws SQLException
    {
        s_AddAndThrowError("D1009");
    }
    public final void setDriverAscii (boolean ascii)
    {
        s_ascii = ascii;
    }
    public final boolean getDriverAscii ()
    {
        return s_ascii;
    }

    /**
     * Ignored without failover or preferred access. A primary that is alone or standalone drops
     * the secondary at the next commit through spoke 0. A primary that gained a partner asks for
     * reassignment, or, with failover only, gets a new standby. A secondary or wait role means the
     * primary was lost, so wait_rollback is set.
     */
    public void role_change (int role)
    {
        if ( tf_level == 0 && tc_level == 0 )
            return;
        switch (role) {
        case TF_HSB_STATE_PRIMARY_ALONE:
        case TF_HSB_STATE_STANDALONE:
            tc_wait_reassignment = true;
            tc_spoke_id = 0;
            kill_waiting_thread();
            break;
        case TF_HSB_STATE_PRIMARY_ACTIVE:
            kill_waiting_thread();
            try {
                if (tc_level > 0)
                    tc_wait_reassignment = true;
                else if (tf_level > 0)
                    restore_standby_connection  ();
            }
            catch (SQLException e) {}
            break;
        case TF_HSB_STATE_SECONDARY_ALONE:
        case TF_HSB_STATE_WAIT:
        case TF_HSB_STATE_SECONDARY_ACTIVE:
            // the primary was lost: drop the connection and expect a rollback
            if ( role == TF_HSB_STATE_SECONDARY_ACTIVE &&
            primary_dbc != null && secondary_dbc != null )
            {
                // The two handles swap, and role callbacks move to the new primary_dbc; both keep
                // reporting property changes.
                SSA_DBC tmp = primary_dbc;
                primary_dbc = secondary_dbc;
                secondary_dbc = tmp;
                secondary_dbc.set_role_change_callback(null);
                primary_dbc.set_role_change_callback(this);
                primary_dbc.set_prop_change_callback(this);
                secondary_dbc.set_prop_change_callback(this);
            }
            kill_waiting_thread();
            // Failover without preferred access disconnects the current handle; with preferred
            // access a reassignment is requested instead.
            if (tc_level == 0)
            {
                if (tf_level > 0)
                {
                    try {
                        dbc_.Disconnect();
                    } catch (SsaException ex) {}
                }
            }
            else tc_wait_reassignment = true;
            if ( tf_level > 0 || tc_level > 0 )
            {
                // The count restarts only when a new switch begins, not on repeated reports.
                if (!wait_rollback)
                {
                    wait_rollback = true;
                    wait_rollback_seen = 0;
                }
            }
        }
    }

    /**
     * Example: levels 5 then 5 leave tc_new_read_level false; 5 then 7 set it true.
     */
    public void new_read_level (long read_level) {
        this.tc_new_read_level = read_level != this.tc_read_level;
        this.tc_read_level = read_level;
    }

    /**
     * Properties from one handle are forwarded to the other handle's outgoing properties.
     * Isolation and routing are then updated, and the properties are merged into
     * tc_connection_properties for later connections.
     */
    public void new_connection_properties (s_PropContainer prop, s_Dbc dbc) {
        s_PropContainer other = null;
        if ( dbc == secondary_dbc && primary_dbc != null )
            other = primary_dbc.get_propsout();
        else if ( dbc == primary_dbc && secondary_dbc != null )
            other = secondary_dbc.get_propsout();
        if ( other != null )
            other.s_putProli(15002,prop);
        Integer integer = prop.s_getLong_as_Integer(1113);
        if ( integer != null ) {
            int inte = integer.intValue();
            switch (inte ) {
            case SQLSRV_TRXISO_READ_UNCOMMITTED:
                // Dropping from repeatable read or higher to a lower level asks for reassignment,
                // so the secondary can carry work again.
                tc_wait_reassignment = tc_wait_reassignment || this.transaction_isolation_ >= SSA.SSA_TRXISO_REPEATABLE_READ;
                transaction_isolation_ = SSA.SSA_TRXISO_READ_UNCOMMITTED;
                break;
            case SQLSRV_TRXISO_READ_COMMITTED:
                tc_wait_reassignment = tc_wait_reassignment || this.transaction_isolation_ >= SSA.SSA_TRXISO_REPEATABLE_READ;
                transaction_isolation_ = SSA.SSA_TRXISO_READ_COMMITTED;
                break;
            case SQLSRV_TRXISO_REPEATABLE_READ:
                transaction_isolation_ = SSA.SSA_TRXISO_REPEATABLE_READ;
                break;
            case SQLSRV_TRXISO_SERIALIZABLE:
                transaction_isolation_ = SSA.SSA_TRXISO_SERIALIZABLE;
                break;
            // Versioning is cached as serializable.
            case SQLSRV_TRXISO_VERSIONING:
                transaction_isolation_ = SSA.SSA_TRXISO_SERIALIZABLE;
                break;
            }
            // Repeatable read and above move work to the primary at once.
            if ( inte >= SQLSRV_TRXISO_REPEATABLE_READ && primary_dbc != null )
                dbc_ = primary_dbc;
        }

        // An integer 2 under key 1118 also moves work to the primary and asks for reassignment.
        integer = prop.s_getLong_as_Integer(1118);
        if ( integer != null && integer.intValue() == 2 && primary_dbc != null )
        {
            dbc_ = primary_dbc;
            tc_wait_reassignment = true;
        }

        tc_connection_properties.putAll(prop);
    }

    public void rebalance  (boolean rebalance) {
        // Picked up by commit_int before its next commit.
        tc_wait_reassignment = rebalance;
    }

    public void new_spoke_id (int spoke_id) {
        // Read by restore_secondary_connection; 0 means no separate secondary.
        this.tc_spoke_id = spoke_id;
    }

    public void new_connectstrings (String[] configs) {
        this.tc_spoke = configs;
    }

    /**
     * Tracked only with failover or preferred access; a free slot is reused, otherwise the array
     * grows by 10. Example: with 10 full slots a 20-slot array is made, the statement goes in slot
     * 10, and slots 11 to 19 stay free.
     */
    protected void add_allocated_statement (SolidStatement stmt) {
        if ( tf_level == 0 && tc_level == 0 )
            return;
        for (int i = 0; i < allocated_stmts_size; i++)
        {
            if (allocated_stmts[i] == null)
            {
                allocated_stmts[i] = stmt;
                return;
            }
        }
        SolidStatement[] newlist = new SolidStatement[allocated_stmts_size+10];
        int i;
        for (i = 0; i < allocated_stmts_size; i++)
            newlist[i] = allocated_stmts[i];
        newlist[allocated_stmts_size] = stmt;
        for (i = 1; i < 10; i++)
            newlist[allocated_stmts_size+i] = null;
        allocated_stmts = newlist;
        allocated_stmts_size += 10;
    }

    protected void del_allocated_statement (SolidStatement stmt) {
        for (int i = 0; i < allocated_stmts_size; i++)
            if (allocated_stmts[i] == stmt)
            {
                // Leaves a null slot for reuse; a statement that is not found is ignored.
                allocated_stmts[i] = null;
                return;
            }

    }

    protected void notify_allocated_statement     () {
        // Passes the current levels so each statement can adapt to the changed handle.
        for (int i = 0; i < allocated_stmts_size; i++)
            if (allocated_stmts[i] != null)
                allocated_stmts[i].connection_change(tf_level, tc_level);
    }
    /**
     * Marks the connection as closed.
     */
    public void set_disconnect () {
        // Only the flag changes; the handles stay as they are.
        isClosed = true;
    }

    /**
     * Switches the active database connection to the primary, if any.
     */
    public void fall_to_primary() {
        // Nothing changes when there is no primary.
        if (primary_dbc != null) dbc_ = primary_dbc;
    }


    public PreparedStatement prepareStatement(String sql, String[] cols)
    throws SQLException {
        // Does not support auto-generated keys
        return null;
    }

    public PreparedStatement prepareStatement(String sql, int[] cols)
    throws SQLException {
        // Does not support auto-generated keys
        throw new SQLException("Auto-generated keys are not supported");
    }

    public PreparedStatement prepareStatement(String sql, int autogenkeys)
    throws SQLException {
        // Does not support auto-generated keys
        throw new SQLException("Auto-generated keys are not supported");
    }

    private void checkSupportedCursorType(int rshp)
    throws SQLException {
        // Only CLOSE_CURSORS_AT_COMMIT is rejected; any other value is accepted.
        if (rshp == ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw new SQLException("HOLD_CURSORS_OVER_COMMIT is only supported holdability level");
    }

    public java.sql.Statement createStatement(int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability)
    throws SQLException {
        synchronized (s_mutex) {
            /* We support only one type of of holdability for now */
            checkSupportedCursorType(resultSetHoldability); // throws exeption
            // Delegates under s_mutex again, which works because Java monitors are re-entrant.
            return createStatement(resultSetType,
                                   resultSetConcurrency);

        }
    }

    public PreparedStatement prepareStatement(String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability)
    throws SQLException {
        synchronized (s_mutex) {
            checkSupportedCursorType(resultSetHoldability);
            /* We support only one type of of holdability for now */
            return prepareStatement(sql,
                                    resultSetType,
                                    resultSetConcurrency);
        }
    }

    public int getHoldability() {
        // Fixed answer, in line with checkSupportedCursorType.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public void setHoldability(int holdability) throws SQLException {
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability)
    throws SQLException {
        /* We support only one type of of holdability for now */
        checkSupportedCursorType(resultSetHoldability);
        return prepareCall(sql,
                           resultSetType,
                           resultSetConcurrency);
    }


    public void rollback(Savepoint savepoint)
    throws SQLException {
        // Each savepoint operation throws.
        throw new SQLException("Savepoints are not supported");
    }

    public void releaseSavepoint(Savepoint savepoint)
    throws SQLException {
        throw new SQLException("Savepoints are not supported");

    }

    public Savepoint setSavepoint()
    throws SQLException {
        throw new SQLException("Savepoints are not supported");
    }

    public Savepoint setSavepoint(String name)
    throws SQLException {
        throw new SQLException("Savepoints are not supported");
    }

    public boolean isValid(int timeout) throws SQLException {
        // Does not contact the server: valid means not closed with a handle present, and a
        // negative timeout throws D1009.
        if (timeout < 0) s_InvArg();
        return !isClosed && dbc_ != null;
    }

    public String getSchema() throws SQLException {
        // Asks the server with SQL; the finally block closes the statement even when the query
        // fails, and null is returned when no row comes back.
        java.sql.Statement st = createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT CURRENT_SCHEMA()");
            return rs.next() ? rs.getString(1) : null;
        }
        finally {
            st.close();
        }
    }

    // The network timeout is the connection timeout of the server connection
    public void setNetworkTimeout(Executor executor, int milliseconds)
    throws SQLException {
        // A null executor or a negative time throws D1009; the executor is not used further, and
        // the time goes to setConnectionTimeout.
        if (executor == null || milliseconds < 0) s_InvArg();
        setConnectionTimeout(milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        // Same value as getConnectionTimeout.
        return getConnectionTimeout();
    }

    // Client info properties are not supported
    public void setClientInfo(String name, String value)
    throws SQLClientInfoException {
        throw new SQLClientInfoException("Client info properties are not supported", null);
    }

    public void setClientInfo(Properties properties)
    throws SQLClientInfoException {
        throw new SQLClientInfoException("Client info properties are not supported", null);
    }

    public String getClientInfo(String name) throws SQLException {
        // SolidError builds the not-supported exception.
        throw SolidError.s_CreateNotSupported();
    }

    public Properties getClientInfo() throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public void abort(Executor executor) throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    // LOB, XML, array and structured type objects are not supported
    public Blob createBlob() throws SQLException {
        // Each of these factory methods throws the not-supported exception.
        throw SolidError.s_CreateNotSupported();
    }

    public Clob createClob() throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public NClob createNClob() throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public SQLXML createSQLXML() throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public Array createArrayOf(String typeName, Object[] elements)
    throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public Struct createStruct(String typeName, Object[] attributes)
    throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Only this class and its supertypes match; unwrap returns this same object cast.
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw new SQLException("Not a wrapper for " + iface.getName());
        return iface.cast(this);
    }
}
