/*
 * Implements the JDBC Statement interface on top of a statement handle allocated from the
 * connection's SSA database connection. The constructor allocates and validates the handle and
 * registers the statement with its connection. Every execute path then goes through s_exec. s_exec
 * runs the SQL, reads the row count and column count from the statement property list, and builds
 * per-column metadata. When the row count is -1 it also wraps the result in a SolidResultSet. Most
 * public entry points lock the connection's s_mutex, so all statements of one connection share
 * that lock, and close frees the handle and unregisters the statement.
 */
package solid.jdbc;

import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import ssa.SSA;
import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;


public class SolidStatement implements Statement {

    // default fetch size;
    int fetchsize = 0;

    boolean empty = false ; 

    //Double-linked list of statements
    /* package access */ SolidStatement next_stmt = null ;
    /* package access */ SolidStatement prev_stmt = null ;

    /**
     * The owning connection supplies the database handle, the shared mutex and all error raising
     * through s_AddAndThrowError and s_InvArg.
     */
    SolidConnection 	s_connection ;
    /**
     * Set by s_exec only when the statement produced rows; cleared on every new execution, on
     * close and on connection_change.
     */
    SolidResultSet 	s_resultset = null ;
    public SSA_STMT 	s_stmtHandler = null ;
    SolidTA 		s_paramarker = null ;
    boolean		sst_syncthis = false ;
    int		s_query_timeout_ ;
    int		FETCH_DIRECTION_ = ResultSet.FETCH_FORWARD ;
    /**
     * Row count read after execution; -1 marks a result-set-producing statement, and
     * getUpdateCount resets it to -1 after reading.
     */
    int 		stmt_rowcount = 0;

    // Members made protected so subclasses can access
    protected int		col_count_ = 0;
    protected int		param_count_ = 0;

    protected SolidTA[] s_parameter_objects = null;

    private boolean s_isclosed;
    private String s_sqlstr;
    private static int s_stmtid = 0;
	
    /**
     * A restype or rescon of 0 means "use the default", which s_getStmtHandler resolves. The
     * statement is registered with the connection only after the handle was allocated and
     * validated without an error.
     */
    public SolidStatement (SolidConnection sconn, 
			   int restype, int rescon) throws SQLException
    {
	s_connection = sconn;
	this.restype = restype;
	this.rescon = rescon;
	s_isclosed=false;
	try {
	    s_getStmtHandler ();
	} catch (SsaException ssae) {
	    s_connection.s_AddAndThrowError( ssae);
	}
	s_connection.add_allocated_statement( this) ;
    }


    protected void s_Chk() throws SQLException {
	s_connection.s_Chk();
    }
   
	
    /**
     * Must run after restype and rescon are assigned, because it replaces zero values with
     * defaults. Example: rescon 0 becomes CONCUR_UPDATABLE, and restype 0 becomes
     * TYPE_SCROLL_INSENSITIVE. TYPE_SCROLL_SENSITIVE additionally sets a boolean statement
     * property.
     */
    final void s_getStmtHandler () throws SQLException, SsaException
    {
	s_stmtHandler = s_connection.s_getDbc().AllocStmt();
	s_stmtHandler.set_primary_dbc(s_connection.getPrimaryDbc());

	stmtProp_ = s_stmtHandler.GetStmtPropertyList();

	if (rescon == 0) {
	    rescon = ResultSet.CONCUR_UPDATABLE;
	}
	if (restype == 0 ) {
	    restype = ResultSet.TYPE_SCROLL_INSENSITIVE;
	} else if (restype == ResultSet.TYPE_SCROLL_SENSITIVE) 
	{
	    stmtProp_.SetBooleanProperty(394,
					 0,
					 true);
	}
	// Accepts the three standard result set types plus one further driver-specific type value,
	// each with either standard concurrency. Any other pair drops the freshly allocated handle
	// before reporting an invalid argument, so no handle is left allocated.
	if ( (restype == ResultSet.TYPE_FORWARD_ONLY ||
	      restype == ResultSet.TYPE_SCROLL_INSENSITIVE ||
	      restype == ResultSet.TYPE_SCROLL_SENSITIVE || 
              restype == 15731618) && 
	    (rescon == ResultSet.CONCUR_READ_ONLY ||
	     rescon == ResultSet.CONCUR_UPDATABLE)) {;
	} else {
	    s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_DROP);
	    s_connection.s_InvArg();
	}

    }
    
	
    int restype = 0 ;
    int rescon = 0 ;

    /**
     * Reads metadata for a 1-based column (colAccess true) or parameter (false) and picks a value
     * adapter by SQL type. Wide character types get SolidTW, and unknown types fall back to the
     * character adapter. Parameter adapters are also remembered in s_parameter_objects at index
     * indx-1, but only when param_count_ is positive. The do/while runs exactly once because of
     * the unconditional break.
     */
    final SolidTA dTypeMap (int indx, boolean colAccess)
	throws SQLException
    {
	do {
	    if (colAccess) {
		s_colProp_ = s_createColProp (indx);
	    } else {
		s_colProp_ = s_createParamProp (indx);
	    }
	    switch (s_colProp_.s_ci_sqltype) {
	      case  SSA.RSSQLDT_WLONGVARCHAR:
	      case  SSA.RSSQLDT_WVARCHAR:
	      case  SSA.RSSQLDT_WCHAR:
                s_paramarker = new SolidTW( s_connection, indx,this, s_colProp_);
                break;
	      case  Types.BIT:
	      case  Types.TINYINT:
	      case  Types.SMALLINT:
	      case  Types.INTEGER:
		s_paramarker = new SolidTI (s_connection, indx, 
					  s_stmtHandler,s_colProp_);
		break;
	      case  Types.BIGINT:
		s_paramarker = new SolidTBigInt (s_connection, indx, 
						  s_stmtHandler);
		break;
	      case  Types.NUMERIC :
	      case  Types.DECIMAL :
		s_paramarker = new SolidTN (s_connection, indx,
					  s_stmtHandler);
		break;
	      case  Types.REAL:
	      case  Types.FLOAT :
	      case  Types.DOUBLE :
		s_paramarker = new SolidTR (s_connection, indx,
					  s_stmtHandler);
		break;
	          case  Types.CHAR:
	      case  Types.VARCHAR:
	      case  Types.LONGVARCHAR:
		s_paramarker = new SolidTC (s_connection, indx, 
					  this, s_colProp_);
		break;
	          case  Types.BINARY:
	      case  Types.VARBINARY:
	      case  Types.LONGVARBINARY:
		s_paramarker = new SolidTB (s_connection, indx,
					  this, s_colProp_);
		break;
	      case  SSA.RSSQLDT_DATE:
		s_paramarker = new SolidTDt (s_connection, indx,
					   s_stmtHandler);
		break;
	      case  SSA.RSSQLDT_TIME:
		s_paramarker = new SolidTT (s_connection, indx,
					  s_stmtHandler);
		break;
	      case  SSA.RSSQLDT_TIMESTAMP:
		s_paramarker = new SolidTTs (s_connection, indx,
					   s_stmtHandler);
		break;
	      default:	// a type without an adapter goes as characters
		s_paramarker = new SolidTC (s_connection, indx,
					  this, s_colProp_);
		break;
	    }
	    if ((param_count_ > 0) && !colAccess) {
		if (s_parameter_objects == null) {
		    // The array is created lazily on the first parameter mapping and sized by
		    // param_count_. An indx above param_count_ would therefore fall outside it.
		    s_parameter_objects = new SolidTA[param_count_];
		}
		s_parameter_objects[indx-1]=s_paramarker;
	    }
	    break;
	} while (true);	
	return (s_paramarker);
	
    }


	
    final int s_getColCount() throws SQLException
    {
	return col_count_;
    }

    protected SolidColProp[] col_props;

	
    protected SolidColProp[] param_props;
	
    protected SolidColProp s_colProp_;

    /**
     * Builds a SolidColProp for a 1-based column index by reading integer, boolean and string
     * properties from the handle's 0-based column property list. If the SSA call fails, the error
     * is raised through the connection instead of returning a partially filled object.
     */
    final SolidColProp s_createColProp (int indx)
	throws SQLException
    {
	SSA_PROP sp = null;
	SolidColProp scp = null;
		
	s_Chk();
	
	try {
	    sp = s_stmtHandler.GetColPropertyList(indx-1) ;
	    scp = new SolidColProp();
	    scp.s_ci_type = 0;
	    scp.s_ci_sqltype = sp.GetIntegerProperty(
			    364, 0);
	    scp.s_ci_len = sp.GetIntegerProperty(
			    365, 0);
	    scp.s_ci_scale  = sp.GetIntegerProperty(
			    367, 0);
	    scp.s_ci_nullable = sp.GetBooleanProperty(
			    376, 0);
	    scp.s_ci_precision = sp.GetIntegerProperty(
			    366, 0);
	    scp.s_ci_name = sp.GetStringProperty(
			    369, 0);
        } catch (SsaException ssae) {
	    s_connection.s_AddAndThrowError( ssae);
        }
	return( scp);

    }	// createColProp

    /**
     * Same as s_createColProp but reads the parameter property list. It does not call s_Chk first,
     * and it leaves the name null.
     */
    final SolidColProp s_createParamProp (int indx)
	throws SQLException
    {
	SSA_PROP sp = null;
	SolidColProp scp = null;
            
	try {
	    sp = s_stmtHandler.GetParamPropertyList(indx-1) ;
	    scp = new SolidColProp();
	    scp.s_ci_type = 0;
	    scp.s_ci_sqltype = sp.GetIntegerProperty(
			    385, 0);
	    scp.s_ci_len = sp.GetIntegerProperty(
			    386, 0);
	    scp.s_ci_scale  = sp.GetIntegerProperty(
			    388, 0);
	    scp.s_ci_nullable = sp.GetBooleanProperty(389, 0);
	    scp.s_ci_precision = sp.GetIntegerProperty(
			    387, 0);
	    scp.s_ci_name = null ;	// no parameter name property
        } catch (SsaException ssae) {
	    s_connection.s_AddAndThrowError( ssae);
        }
	
	return( scp);

    }	// createParamProp

    // For ascii drivers the query bytes are reinterpreted as ISO-8859-1
    protected final String translate_query( String query)
        throws SQLException
    {
	if (!s_connection.getDriverAscii()) {
	    return query;
	}
	try {
	    byte[] bytes = query.getBytes();
	    query = new String(bytes, "ISO-8859-1");
	} catch (UnsupportedEncodingException uee) {
	    s_connection.s_AddAndThrowError("Unsupported Encoding", "HY000", -1);
	}
	return query;
    }

    /**
     * Shared by every execute method. The handle executes with the current max field size. The old
     * result set reference is dropped only after a successful ExecDirect, so a failed execution
     * leaves the previous one in place.
     */
    final void s_exec( String query)
        throws SQLException
    {
	s_Chk();
	if (s_isclosed) {
	    s_connection.s_AddAndThrowError("D1101");
	}
	query = translate_query( query);
	try {
                s_stmtHandler.ExecDirect( query, s_maxfieldsize_);
		s_resultset = null ;
		s_sqlstr = query;

		stmtProp_ = s_stmtHandler.GetStmtPropertyList();
		stmt_rowcount = stmtProp_.GetIntegerProperty(358,0);
		col_count_ = stmtProp_.GetIntegerProperty(356,0);	
                // Both metadata arrays are indexed from 1, so they get one extra slot and slot 0
                // stays null. With 3 columns, col_props has length 4 and uses indices 1 to 3.
                col_props = new SolidColProp[col_count_+1] ;
                for( int i=1 ; i<=col_count_ ; i++ )
                	col_props[i] = s_createColProp(i) ;
				
                param_props = new SolidColProp[param_count_+1] ;
                for( int i=1 ; i<=param_count_ ; i++ )
                        param_props[i] = s_createParamProp(i) ;


		// A row count of -1 is the only case that creates a result set; any other value is treated
		// as an update count.
		if (stmt_rowcount == -1) { /* resultset */
		    s_resultset = new SolidResultSet (this, col_count_, null); 
		}
	}
        catch (SsaException ssae) { 
	    s_connection.s_AddAndThrowError(ssae);
	}
    }	// s_exec
	
    /**
     * Runs the query and raises D1102 unless it produced rows. The cached result set is reopened
     * before return, so each call hands back the same object for the latest execution.
     */
    public ResultSet executeQuery (String query)
        throws SQLException
    {		
	synchronized(s_connection.s_mutex) {
	    if (query == null) {
		s_connection.s_AddAndThrowError("D1095");
	    }
	    if (s_isclosed) {
		s_connection.s_AddAndThrowError("D1101");
	    }

            s_exec( query);

	    if( stmt_rowcount != -1 ) {
                s_connection.s_AddAndThrowError("D1102");
            }
            if (s_resultset != null) {
                s_resultset.reopen();
	        return( s_resultset);
	    } else {
		return( new SolidResultSet (this, 0, null));
	    }
	}
    }	// executeQuery


/**
 * Unsynchronized core shared by executeUpdate and executeBatch, whose callers already hold
 * s_mutex. A statement whose handle reports result set type 1 raises D1103. When a result set was
 * produced, the result is 0 rather than -1.
 */
private int executeUpdate_int( String query)
        throws SQLException
{		
	    if (query == null) {
		s_connection.s_AddAndThrowError("D1095");
	    }

            s_exec( query);
	    
	    if (s_stmtHandler.getRsetType() == 1) {
		s_connection.s_AddAndThrowError("D1103");
	    }

            if (s_resultset != null) {
	        return( 0);
	    } else {
		return( stmt_rowcount);
	    }
}
	
	
    public int executeUpdate (String query)
	throws SQLException 
    {
	synchronized(s_connection.s_mutex) {
	    return( executeUpdate_int(query));
	}
    }
	
	
    /**
     * Frees the handle before marking the statement closed. If FreeStmt fails, the statement stays
     * open and registered. An SQLException carrying TF1_ROLLBACK_EXPECTED is swallowed after
     * hide_rollback_seen; any other SQLException propagates.
     */
    public void close () throws SQLException
    {
	synchronized(s_connection.s_mutex) {

	    try {
		s_Chk();
		try {
		    s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_DROP);
		    s_isclosed = true;

		    if (s_resultset != null) {
		       s_resultset.close();
		    }
		    s_resultset = null;
		    s_connection.del_allocated_statement( this) ;
		} catch (SsaException ssae) {
		    s_connection.s_AddAndThrowError( ssae);
		}
	    } catch (SQLException sse) {
		if (sse.getErrorCode() == SolidConnection.TF1_ROLLBACK_EXPECTED){
		     s_connection.hide_rollback_seen();
		} else {
		     throw sse;
		}
	    }

	}
    }	// close() 

    /**
     * Re-points the handle at the connection's current primary and active database handles and
     * drops the result set. The change value is passed on so the handle can tell whether it must
     * be prepared again.
     */
    public void connection_change( int change, int old_connected_handle )
    {
	s_resultset = null ;
	s_stmtHandler.set_primary_dbc(s_connection.getPrimaryDbc());
	s_stmtHandler.set_dbc(s_connection.s_getDbc());
        s_stmtHandler.needsReprepare(change);
    } // connection_change
	
	
    /**
     * Passed to ExecDirect on every execution; 0 is allowed and stored as is.
     */
    protected int s_maxfieldsize_ = 0;
	
    public int getMaxFieldSize () throws SQLException
    {
	return s_maxfieldsize_;
    }

    public void setMaxFieldSize (int max) throws SQLException
    {
	if (max < 0) s_connection.s_InvArg(); 
	s_maxfieldsize_ = max;
    }

    private int s_max_rows_;
    public int getMaxRows () throws SQLException
    {
	return s_max_rows_;
    }

    public void setMaxRows (int max) throws SQLException
    {
	if (max < 0) s_connection.s_InvArg(); 
	s_max_rows_ = max;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
    }

    private SSA_PROP stmtProp_ ;

    /**
     * Reads the timeout from the handle each time rather than trusting s_query_timeout_. RPC
     * connections store milliseconds, so a stored 30000 is returned as 30.
     */
    public int getQueryTimeout() throws SQLException
    {
	synchronized(s_connection.s_mutex) {
	    s_Chk();
	    try {
		stmtProp_ = s_stmtHandler.GetStmtPropertyList();
		         s_query_timeout_ = stmtProp_.GetIntegerProperty(359,0);
		    } catch (SsaException ssae) {
			s_connection.s_AddAndThrowError( ssae);
		    }
		    // RPC connections keep the timeout in milliseconds
		    if (s_connection.s_getDbc().isRPCConnection()) {
			return( s_query_timeout_/1000);
		    } else {
			return( s_query_timeout_);
		    }
	}
    }

    public void setQueryTimeout (int seconds) throws SQLException 
    {
	synchronized(s_connection.s_mutex) {
	    s_Chk();
	    // The upper bound is 180000 seconds. Even the RPC conversion of that bound, 180000000,
	    // stays within int range.
	    if (seconds < 0 || seconds > (3 * 60 * 1000)) {
		s_connection.s_InvArg();
	    }
	    try {
		stmtProp_ = s_stmtHandler.GetStmtPropertyList();
		if (s_connection.s_getDbc().isRPCConnection()) {
		    stmtProp_.SetIntegerProperty(359,
						 0,
						 seconds*1000);
		} else {
		    stmtProp_.SetIntegerProperty(359,
						 0,
						 seconds);
		}
	    } catch (SsaException ssae) {
		s_connection.s_AddAndThrowError( ssae);
	    }
	}
    } 
    
	
    /**
     * Not synchronized on s_mutex, so it can be called while another thread is executing on this
     * statement.
     */
    public void cancel () throws SQLException
    {
	try {
	    s_stmtHandler.Cancel();
	} catch (SsaException ssae) { 
	    s_connection.s_AddAndThrowError( ssae );
	}
    }

    /**
     * No warnings are collected; this always returns null, and clearWarnings has nothing to clear.
     */
    public SQLWarning getWarnings() throws SQLException
    {
	return null;
    }

    public void clearWarnings() throws SQLException
    {
	
    }

    /**
     * Null names are rejected before the handle is touched; any other string goes straight to the
     * statement's string property.
     */
    public void setCursorName (String name) throws SQLException
    {
	synchronized(s_connection.s_mutex) {
	    s_Chk();
	    if (name == null) { s_connection.s_InvArg(); }
	    try {
		stmtProp_ = s_stmtHandler.GetStmtPropertyList();
		stmtProp_.SetStringProperty(361,
					    0,
					    name);
	    } catch (SsaException ssae) {
		s_connection.s_AddAndThrowError( ssae);
	    }
	}
    }
	
    /**
     * Returns true only when s_exec created a result set, that is, when the row count was -1.
     */
    public boolean execute (String query) throws SQLException
    {
	synchronized(s_connection.s_mutex) {
	    if (query == null) {
		s_connection.s_AddAndThrowError("D1095");
	    }

	        s_exec( query);

	    if (s_resultset != null) {
		return( true);
	    }
	    return( false);
	}
    }

    public ResultSet getResultSet () throws SQLException
    {
	// A non-negative row count means the last execution was an update, so there is no result set
	// to return.
	if (stmt_rowcount >= 0) {
	   return null;
	}
	return s_resultset;        
    }

    /**
     * The value is reset after reading, so a second call returns -1. Example: after an update of 5
     * rows, the first call gives 5 and the next gives -1.
     */
    public int getUpdateCount () throws SQLException
    {
	int count = stmt_rowcount; 
	stmt_rowcount = -1;        
	return( count );
    }

    /**
     * Closes and forgets any current result set and always returns false, so callers never see a
     * second result.
     */
    public boolean getMoreResults() throws SQLException
    {
	synchronized(s_connection.s_mutex) {
	    // More resultsets - should check statement handler instead
	    if (s_resultset != null) {
		stmt_rowcount = -1; /* reset for next time */
	        s_resultset.close();
		s_resultset = null;
	    }
	}
	return( false);    
	
    }

    public void setFetchDirection(int direction) throws SQLException
    {
	if (direction == ResultSet.FETCH_FORWARD ||
	    direction == ResultSet.FETCH_REVERSE ||
	    direction == ResultSet.FETCH_UNKNOWN) {
	    FETCH_DIRECTION_ = direction;
	} else {
   	    s_connection.s_AddAndThrowError("D1104");
	}
    }	

    public int getFetchDirection() throws SQLException
    {
	return FETCH_DIRECTION_ ;
    }
	
    public void setFetchSize(int fetchsize) throws SQLException
    {
	if (fetchsize < 0) {
	    s_connection.s_AddAndThrowError("D1009");
	}

        this.fetchsize = fetchsize;
    }

    public int getFetchSize() throws SQLException
    {
	return fetchsize;        
    }


	
    public int getResultSetConcurrency() throws SQLException
    {
        return this.rescon;
    }
	
    public int getResultSetType() throws SQLException
    {
        return this.restype;
    }

    protected Vector sql_array = new Vector();
    protected boolean is_batch_update = false;

    /**
     * Statements are only queued here. Nothing runs until executeBatch, and a null entry fails
     * there as D1095.
     */
    public void addBatch (String sql) throws SQLException
    {
	synchronized(s_connection.s_mutex){
	    sql_array.add(sql);
	}
    }

    public void clearBatch() throws SQLException
    {
	synchronized(s_connection.s_mutex){
	    sql_array.clear();
	    is_batch_update = false;
	}
    }

    /**
     * Entries are removed from the head as they run, so a successful batch leaves the queue empty.
     * On the first failure the remaining entries are discarded. The BatchUpdateException carries
     * only the counts of the statements that succeeded. Example: with three entries where the
     * second fails, i is 1 and the exception holds just result[0].
     */
    public int[] executeBatch() throws SQLException
    {
	synchronized(s_connection.s_mutex){
	    int array_size = sql_array.size();
	    int[] result = new int[array_size];
	    String sql = null;
	    int i=0;
	    for(i=0; i< array_size; i++) {
		try {
		    sql = (String)sql_array.remove(0);
		    result[i] = executeUpdate_int(sql);	
		}
		catch(SQLException sqe){
		    sql_array.clear();

		    // report the update counts of the statements that succeeded
		    int exp_res_len = i;
		    int[] exp_result = new int[exp_res_len];
		    for(int k=exp_res_len; k>0; k--) {
			exp_result[k-1] = result[k-1];
		    }

		    throw new BatchUpdateException(sqe.getMessage(),
							    sqe.getSQLState(),
							    sqe.getErrorCode(),
							    exp_result );
		}
	    }
	    return result;
	}
    }

    public Connection	getConnection() throws SQLException
    {
        return(s_connection);
    }

    public boolean execute( String sql, 
			String[] columnNames ) throws SQLException {
        throw new SQLException("Auto-generated keys are not supported" );
    }

    public int executeUpdate( String sql, 
			String[] columnNames ) throws SQLException {
        throw new SQLException("Auto-generated keys are not supported" );
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException("Auto-generated keys are not supported" );
    }
    public boolean execute( String sql, 
			int[] columnIndexes ) throws SQLException { 
		throw new SQLException("Auto-generated keys are not supported" );
	}
    public int executeUpdate( String sql, 
			int[] columnIndexes ) throws SQLException { 		throw new SQLException("Auto-generated keys are not supported" );	
	}
    public boolean execute( String sql,
                             int autoGeneratedKeys ) throws SQLException {
        throw new SQLException("Auto-generated keys are not supported" );
		
	}
    public int executeUpdate( String sql,
                             int autoGeneratedKeys ) throws SQLException {
        throw new SQLException("Auto-generated keys are not supported" );
		
	}

    /**
     * The current argument is ignored and no further results are ever reported.
     */
    public boolean getMoreResults( int current ) 
	throws SQLException {
        return( false );
    }

    /**
     * The holdability is fixed; no setting in this class changes it.
     */
    public int getResultSetHoldability() throws SQLException {
        return( ResultSet.HOLD_CURSORS_OVER_COMMIT );
    }

    public boolean isClosed() throws SQLException {
        return( s_isclosed );
    }

    // Statements are not pooled
    public void setPoolable( boolean poolable ) throws SQLException {
    }

    public boolean isPoolable() throws SQLException {
        return( false );
    }

    public void closeOnCompletion() throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return( false );
    }

    /**
     * Only this statement object itself can be unwrapped. Any interface it does not implement
     * fails in unwrap with an SQLException.
     */
    public boolean isWrapperFor( Class<?> iface ) throws SQLException {
        return( iface.isInstance(this) );
    }

    public <T> T unwrap( Class<T> iface ) throws SQLException {
        if (!iface.isInstance(this)) {
            throw new SQLException("Not a wrapper for " + iface.getName() );
        }
        return( iface.cast(this) );
    }

}//Statement
