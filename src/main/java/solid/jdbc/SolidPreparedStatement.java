package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA;
import ssa.SsaException;

public class SolidPreparedStatement extends SolidStatement implements PreparedStatement
{
    // For OUT parameters
    protected boolean hasoutparams = false;

    boolean is_set[];     // Has parameter been set
    boolean is_set_null[];  // value of parameter "i" is NULL.
    boolean is_outpar[]; // is parameter "i" OUT parameter
    int cursor;

    protected SolidTA param_tas[];
    SolidTA col_tas[];

    /**
    * Constructor.
    */
    public SolidPreparedStatement(SolidConnection connection,
                                  String sql,
                                  int type,
                                  int concurrency)
    throws SQLException
    {
        super( connection, type, concurrency );
        
        s_prepareStmt(sql);
        
        param_count_ = this.s_stmtHandler.getParameterCount();
        
        /* Initialize the per-parameter state arrays:
        =========================================*/
        is_outpar = null;

        hasoutparams = false;
        is_set = new boolean[param_count_ + 1];
        is_set_null = new boolean[param_count_ + 1];
        param_tas = new SolidTA[param_count_ + 1 ];
        is_outpar = new boolean[param_count_ + 1];
        
        for (cursor = 1; cursor <= param_count_; cursor++) {
            is_set[cursor] = false;
            param_tas[cursor] = dTypeMap(cursor, false);
            is_outpar[cursor] = false;
        }
    }

    /**
     * Translate the query, pass it to the statement handler for
     * preparation and resolve the column types.
     * 
     * @param sql			parametrized query
     */
    final void s_prepareStmt(String sql)
    throws SQLException
    {
        if (sql == null) {
            s_connection.s_AddAndThrowError("D1095");
        }
        String s = translate_query(sql);
        try {
            synchronized (s_connection.s_mutex) {
                // Create the statement handler when missing.
                if (this.s_stmtHandler == null) {
                	try {
                		s_getStmtHandler();
                	} catch (SsaException e) {
                		s_connection.s_AddAndThrowError(e);
                	}
                }
                s_stmtHandler.Prepare(s, s_maxfieldsize_);
            }
            col_count_ = this.s_stmtHandler.GetStmtPropertyList().GetIntegerProperty(356, 0);
            // Field types objects.
            col_tas = new SolidTA[col_count_ + 1];
            for (int cx = 1; cx <= col_count_; cx++) {
                col_tas[ cx ] = dTypeMap( cx, true );
            }
        }
        catch (SsaException e) {
        	s_connection.s_AddAndThrowError(e);
        }
    }

    /**
    * Sets the maximum field size, also for the result columns.
    * @param   max     maximum field size.
    * @throws  SQLException
    */
    public void setMaxFieldSize(int max)
    throws SQLException
    {
        super.setMaxFieldSize(max);
        for (int cx = 1; cx <= col_count_; cx++) {
            col_tas[cx].setMaxFieldSize(max);
        }
    }

    /**
    * Sets parameter to null.
    * @param   parix   parameter number.
    * @param   mType   parameter type
    * @throws  SQLException
    */
    public void setNull(int parix, int mType)
    throws SQLException
    {
        try {
            this.s_stmtHandler.SetNullParam(parix);
        } catch (IOException e) {
            s_connection.s_AddAndThrowError("HYT00");
        }
        catch (SsaException e) {
        	s_connection.s_AddAndThrowError(e);
        }
        is_set[parix] = true;
        is_set_null[parix] = true;
    }

    /**
    * Sets parameter to a boolean
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setBoolean (int parix, boolean x)
    throws SQLException
    {
        param_tas[parix].setBoolean( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a byte
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setByte (int parix, byte x)
    throws SQLException
    {
        param_tas[parix].setByte( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a short
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setShort (int parix, short x)
    throws SQLException
    {
        param_tas[parix].setShort( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to an integer
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setInt (int parix, int x)
    throws SQLException
    {
        param_tas[parix].setInt( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a long
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setLong (int parix, long x)
    throws SQLException
    {
        param_tas[parix].setLong( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a float
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setFloat (int parix, float x)
    throws SQLException
    {
        param_tas[parix].setFloat( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a double
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setDouble (int parix, double x)
    throws SQLException
    {
        param_tas[parix].setDouble( x );
        is_set[parix] = true;
        is_set_null[parix] = false;
    }

    /**
    * Sets parameter to a BigDecimal
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setBigDecimal (int parix, BigDecimal x)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setBigDecimal( x );
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to a String.
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setString (int parix, String x)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setString(x);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to an array of bytes.
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setBytes (int parix, byte x[])
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setBytes( x );
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to a Date.
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setDate (int parix, java.sql.Date x)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setDate( x );
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to a Time.
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setTime (int parix, java.sql.Time x)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setTime( x );
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to a Timestamp.
    * @param  parix         parameter number
    * @param  x             parameter value.
    * @throws SQLException  If closed, invalid parameter number, etc.
    */
    public void setTimestamp (int parix, java.sql.Timestamp x)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setTimestamp(x);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to an ascii stream.
    * @param  parix    parameter number
    * @param  x        parameter value.
    * @param  length   size of the stream, limited to the maximum field size.
    * @throws java.sql.SQLException
    */
    public void setAsciiStream (int parix, java.io.InputStream x, int length)
    throws SQLException
    {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            if (length < 0) {
            	s_connection.s_InvArg();
            }
            if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length) {
            	length = s_maxfieldsize_;
            }
            param_tas[parix].setAsciiStream(x, length);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets parameter to a Unicode stream.
    * @param  parix    parameter number
    * @param  x        parameter value.
    * @param  length   size of the stream, in bytes,
    *  limited to the maximum field size.
    * @throws java.sql.SQLException
    */
    public void setUnicodeStream (int parix, java.io.InputStream x, int length)
    throws SQLException
    {
        if (x == null) {
            setNull(parix,0);
        }
        else {
            if (length < 0) {
            	s_connection.s_InvArg();
            }
            if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length) {
           		length = s_maxfieldsize_;
            }
            param_tas[parix].setUnicodeStream(x, length);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Sets a parameter to a binary stream.
    *
    * @param  parix    parameter number
    * @param  x        parameter value.
    * @param  length   size of the stream, in bytes,
    *  limited to the maximum field size.
    * @throws java.sql.SQLException
    */
    public void setBinaryStream (int parix, java.io.InputStream x, int length)
    throws SQLException
    {
        if (x == null) {
            setNull(parix,0);
        }
        else {
            if (length < 0) {
            	s_connection.s_InvArg();
            }
            if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length) {
            	length = s_maxfieldsize_;
            }
            param_tas[parix].setBinaryStream(x, length);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
    * Clear the defined parameters.
    * Frees the parameters in the statement handler and marks
    * all parameters as not set.
    * @throws java.sql.SQLException
    */
    public void clearParameters()
    throws SQLException
    {
        try {
            this.s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_RESET_PARAMS);
            for (int cx = 1; cx <= this.s_stmtHandler.getParameterCount(); cx++) {
                is_set[cx] = false;
            }
        } catch (SsaException e)
        {
        	s_connection.s_AddAndThrowError(e);
        }
    }

    protected void  registerOutPar(int parix)
    {
        is_outpar[parix] = true;
    }

    private boolean isOutPar(int parix)
    {
        return is_outpar[parix];
    }

    protected boolean isParamSet(int parix)
    {
        return (is_set[parix]);
    }

    /**
    * Set Parameter converted to the given SQL type.
    *
    * @param      parameterIndex  parameter number
    * @param      x               parameter object.
    * @param      targetSqlType   parameter Type
    * @throws     SQLException
    */

    public void setObject(int parameterIndex, Object x, int targetSqlType)
	throws SQLException
    {
    	setObject(parameterIndex, x, targetSqlType, 0);
	}
	    
    public void setObject(int parix, Object obj, int otype, int extra)
    throws SQLException
    {
        if (obj == null) {
            setNull(parix, 0);
            return;
        }

        if (obj instanceof Boolean) {
            obj = ((Boolean)obj).booleanValue() ? "1" : "0";
        }
        
        switch (otype) {
	        case java.sql.Types.TINYINT:
	        case java.sql.Types.SMALLINT:
	        case java.sql.Types.INTEGER:
	            if (!(obj instanceof Integer) && obj instanceof Number) {
	                obj = new Integer(((Number) obj).intValue() );
	            }
	            break;
	        
	        case java.sql.Types.NUMERIC:
	        case java.sql.Types.DECIMAL:
	            obj = new BigDecimal(obj.toString()).setScale(extra, BigDecimal.ROUND_HALF_UP);
	            break;
	        
	        case java.sql.Types.DATE:
	            if (!(obj instanceof java.sql.Date)) {
	                if (obj instanceof java.util.Date) {
	                    obj = new java.sql.Date(((java.util.Date) obj).getTime() );
	                }
	                else {
	                    obj = java.sql.Date.valueOf(obj.toString() );
	                }
	            }
	            break;
	        
	        case java.sql.Types.TIME:
	            if (!(obj instanceof java.sql.Time)) {
	                if (obj instanceof java.util.Date) {
	                    obj = new java.sql.Time(((java.util.Date) obj).getTime() );
	                }
	                else {
	                    obj = java.sql.Time.valueOf(obj.toString() );
	                }
	            }
	            break;
	        
	        case java.sql.Types.TIMESTAMP:
	            if (!(obj instanceof java.sql.Timestamp)) {
	                if (obj instanceof java.util.Date) {
	                    obj = new java.sql.Timestamp(((java.util.Date) obj).getTime() );
	                }
	                else {
	                    obj = java.sql.Timestamp.valueOf(obj.toString() );
	                }
	            }
	            break;
	        
	        case java.sql.Types.CHAR:
	        case java.sql.Types.VARCHAR:
	        case java.sql.Types.LONGVARCHAR:
	            obj = obj.toString();
	            break;
	        
	        case java.sql.Types.REAL:
	            if (!(obj instanceof Float)) {
	                obj = Float.valueOf(obj.toString() );
	            }
	            break;
	        case java.sql.Types.FLOAT:
	        case java.sql.Types.DOUBLE:
	            if (!(obj instanceof Double)) {
	                obj = Double.valueOf(obj.toString() );
	            }
	            break;
	        case java.sql.Types.BIGINT:
	            if (!(obj instanceof Long) && obj instanceof Number) {
	                obj = new Long(((Number) obj).longValue() );
	            }
	            break;
	        
		    default:
		    	break;
        }
        
        setObject(parix, obj);
    }

    public void setObject(int parix, Object obj)
    throws SQLException
    {
        if (obj == null) {
            this.setNull(parix, 0);
        }
        else if (obj instanceof String) {
            this.setString(parix, (String) obj);
        }
        else if (obj instanceof BigDecimal) {
            this.setBigDecimal(parix, (BigDecimal) obj);
        }
        else if (obj instanceof Boolean) {
            this.setBoolean(parix, (Boolean) obj);
        }
        else if (obj instanceof Byte) {
            this.setByte(parix, (Byte) obj);
        }
        else if (obj instanceof Short) {
            this.setShort(parix, (Short) obj);
        }
        else if (obj instanceof Integer) {
            this.setInt(parix, (Integer) obj);
        }
        else if (obj instanceof Long) {
            this.setLong(parix, (Long) obj);
        }
        else if (obj instanceof Float) {
            this.setFloat(parix, (Float) obj);
        }
        else if (obj instanceof Double) {
            this.setDouble(parix, (Double) obj);
        }
        else if (obj instanceof byte[]) {
            this.setBytes(parix, (byte[]) obj);
        }
        else if (obj instanceof java.sql.Date) {
            this.setDate(parix, (java.sql.Date) obj);
        }
        else if (obj instanceof Time) {
            this.setTime(parix, (Time) obj);
        }
        else if (obj instanceof Timestamp) {
            this.setTimestamp(parix, (Timestamp) obj);
        }
        else {
            // unrecognized object type
            // convert to string and pass to server
            // as a varchar value
            this.setString(parix, obj.toString() );
        }
    }
    /******************************************************************
     *  PreparedStatement interface.                                  *
    /******************************************************************/

    /**
     * Execute the prepared query.
     * @return  ResultSet, result of execution.
     * @throws  SQLException  SQL-errors.
     */
    public ResultSet executeQuery()
    throws SQLException
    {
    	// Check the connection state.
        s_connection.s_Chk();
        
        s_exec();
        if (stmt_rowcount != -1) {
            // Can return only ResultSets in here.
            s_connection.s_AddAndThrowError("D1102");
        }
        if (s_resultset != null) {
        	return s_resultset;
        }
        else {
        	return new SolidResultSet(this, 0, col_tas);	
        }
    }

    /**
     * Execute the prepared update.
     * @return  int, number of updated rows. 0 when a result set was produced.
     * @throws  SQLException  SQL-errors.
     */
    public int executeUpdate()
    throws SQLException
    {
        s_exec();
        if (s_stmtHandler.getRsetType() == 1) {
            s_connection.s_AddAndThrowError("D1103");
        }
        if (s_resultset != null) {
        	// return result when was a select.
        	return 0;
        }
        return stmt_rowcount;
    }

    /**
     * Execute the Statement.
     * @throws  SQLException  SQL-errors.  
     */
    final void s_exec()
    throws SQLException
    {
        for (int i = 0; i < param_count_; i++) {
	        if (!is_set[i + 1]) {
	        	if (isOutPar(i+1)) {
	        		this.setNull(i+1, 0);	
	        	}
	        	else {
	        		s_connection.s_AddAndThrowError("D1105");
	        	}
	        }
        }
        
        /* Send the call to the statement handler. Synchronized.
        ===============================================*/
        try  {
            synchronized (s_connection.s_mutex) {
                // First binds parameters.
	            for (int i = 0; i < param_count_; i++){
	                if (!is_set_null[i+1]) {
	                	s_parameter_objects[i].setParameterData();
	                }
	                else {
	                	setNull(i + 1, 0);	
	                }
	            }
            
                this.stmt_rowcount = s_stmtHandler.Execute();
            }
            if (stmt_rowcount == -1) {
            	if (this.s_resultset == null) {
            		this.s_resultset = new SolidResultSet(this, col_count_, col_tas);
            	}
            	else {
            		s_resultset.reset();	
            	}
            	
            }
            else {
            	this.s_resultset = null;	
            }
        }
        catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
    }

    /**
     * Gets ResultSet metadata. Uses the current result set when present,
     * otherwise the statement's metadata.
     * @return The description of a ResultSet's columns 
     * @throws SQLException
     */
    public ResultSetMetaData getMetaData()
    throws SQLException
    {
        if (this.s_resultset != null) {
            return this.s_resultset.getMetaData();
        }
        return new SolidResultSetMetaData(null, this);
    }

    /**
     * Set Parameter in Prepared-Statement.
     * @param   parix       Parameter index.
     * @param   obj         parameter object.
     * @param   cal         calendar used for the conversion
     * @throws  SQLException  
     */
    public void setDate(int parix, java.sql.Date obj, Calendar cal)
    throws SQLException
    {
        if (obj == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setDate(obj, cal);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /**
     * Set Parameter in Prepared-Statement.
     * @param   parix       Parameter index.
     * @param   obj         parameter object.
     * @param   cal         calendar used for the conversion
     * @throws  SQLException  
     */
    public void setTime (int parix, java.sql.Time obj, Calendar cal)
    throws SQLException
    {
        if (obj == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setTime(obj, cal);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /** 
     * Set Parameter TIMESTAMP value.
     * @param   parix       Parameter index.
     * @param   obj         parameter object.
     * @param   cal         calendar used for the conversion
     * @throws  SQLException  
     */
    public void setTimestamp(int parix, java.sql.Timestamp obj, Calendar cal)
    throws SQLException
    {
        if (obj == null) {
            setNull(parix, 0);
        }
        else {
            param_tas[parix].setTimestamp(obj, cal);
            is_set[parix] = true;
            is_set_null[parix] = false;
        }
    }

    /** 
     * Set Parameter NULL. The type and type name are ignored.
     * @param   parix       parameter index.
     * @param   type        parameter type.
     * @param   n           type name.
     * @throws  SQLException  
     */
    public void setNull(int parix, int type, String n)
    throws SQLException
    {
        setNull(parix, 0);
    }

    /** 
     * Set Parameter: java.io.Reader.
     * <p>If reader == null, sets parameter to SQL-NULL.
     *
     * @param   parameterIndex  parameter index
     * @param   reader          parameter value.
     * @param   length          parameter length, limited to the maximum field size.
     * @throws  SQLException  SQL-errors.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader,
                                   int length)
    throws SQLException
    {
        if (reader == null) {
            setNull(parameterIndex, 0);
        }
        else {
            if (length < 0) {
                s_connection.s_InvArg();
            }
            if ( s_maxfieldsize_ > 0 && s_maxfieldsize_ < length ) {
                length = s_maxfieldsize_;
            }
            param_tas[parameterIndex].setCharacterStream(reader, length);
            is_set[parameterIndex] = true;
            is_set_null[parameterIndex] = false;
        }
    }

    public boolean execute() throws SQLException {
    	s_exec();
    	if (s_resultset == null) {
            return false;
        } else {
        	return true;	
        }
    }

    /**
     * Clear collected queries and parameter sets for the JDBC-batch.
     * @throws SQLException  SQL-errors.
     */
    public void clearBatch() throws SQLException
    {
    	super.clearBatch();
        try {
            this.s_stmtHandler.dropAllParameterSets();
        }
        catch (SsaException e) {
        	s_connection.s_AddAndThrowError(e);
        }
    }

    /**
     * Add a set of parameters to this statement's JDBC-batch.
     * @throws SQLException  When OUT parameters are used or a parameter is not set.
     */
    public void addBatch() throws SQLException
    {
        if (hasoutparams) {
            throw new BatchUpdateException("OUT parameters not allowed", "S1010", null);
        }

        for (cursor = 1; cursor <= param_count_; cursor++) {
            if (!is_set[cursor]) {
                s_connection.s_AddAndThrowError("D1105");
            }
        }

        if (this.s_stmtHandler.supp_exec_batch()) {
            for (cursor = 1; cursor <= param_count_; cursor++) {
                if (is_set_null[cursor]) {
                    setNull(cursor, 0);
                }
                else {
                    s_parameter_objects[cursor-1].setParameterData();
                }
            }
            /* Finally, send the parameter set. Throws SSAE.
            =====================================================*/
            try {
                this.s_stmtHandler.addParameterSet();
                is_batch_update = true;
            }
            catch (SsaException e) {
            	s_connection.s_AddAndThrowError(e);
            }
        }
        else {
            for (cursor = 1; cursor <= this.s_parameter_objects.length; cursor++) {
                if (is_set_null[cursor]) {
                    this.s_parameter_objects[cursor-1] = null;
                }
            }
            sql_array.add(s_parameter_objects);

            // Finally, get "param_tas:" array ready for the next case:
            param_tas = new SolidTA[s_parameter_objects.length + 1];
            readyParamTas();
            is_batch_update = true;
        }
    }

    /* Get "param_tas:" array ready for the next parameter set of the driver's own batch. */
    private void readyParamTas() throws SQLException {
        s_parameter_objects = null;
        for (cursor = 1; cursor < param_tas.length; cursor++) {
            param_tas[cursor] = dTypeMap(cursor, false);
            is_set[cursor] = false;
        }
    }

    private int[] executeBatch_newRPC() throws SQLException {
        int[] update_counts = null;

        try {
            synchronized (s_connection.s_mutex) {
                update_counts = this.s_stmtHandler.Execute_batch();
                if (this.s_stmtHandler.getRsetType() == 1) {
                    try {
                    	s_connection.s_AddAndThrowError("D1103");
                    } catch (SQLException e) {
                        update_counts = new int[1];
                        update_counts[0] = EXECUTE_FAILED;
                        throw new BatchUpdateException(
                                e.getMessage(), e.getSQLState(), e.getErrorCode(), update_counts);
                    }
                }
            }
        } catch (SsaException e) {
        	s_connection.s_AddAndThrowError(e);
        }

        if (update_counts == null) {
            update_counts = new int[1];
            update_counts[0] = EXECUTE_FAILED;
        }

        return update_counts;
    }

    /**
     * Execute the parameter sets collected in this statement's JDBC-batch.
     * @return update counts of the executed parameter sets.
     * @throws SQLException  When OUT parameters are used or execution fails.
     */
    public int[] executeBatch() throws SQLException {
        if (hasoutparams) {
            throw new BatchUpdateException("OUT parameters not allowed", "S1010", null);
        }

        if (!is_batch_update) {
            return new int[0];
        }

        is_batch_update = false;
        
        if (this.s_stmtHandler.supp_exec_batch()) {
            return executeBatch_newRPC();
        }
        else {
            int array_size = sql_array.size();
            int result[] = new int[array_size];

            // Execute using the JDBC routines.
            for (int c = 0; c < array_size; c++) {
            	s_parameter_objects = (SolidTA[]) sql_array.remove(0);
                for (int p = 0; p < param_count_; p++) {
                    is_set[p + 1] = true;
                    is_set_null[p + 1] = (s_parameter_objects[p] == null) ? true : false;
                }
                try {
                	result[c] = executeUpdate();
                }
                catch (SQLException e) {
                	// drop the sets left and get "param_tas:" ready, as after a batch that succeeds
                	sql_array.clear();
                	readyParamTas();
                	/* Report the update counts of the statements executed
                    before the failing one. */
                    int executed_counts[] = new int[c];
                    for (; c > 0; c--) {
                        executed_counts[c-1] = result[c-1];
                    }
                    throw new BatchUpdateException(
                            e.getMessage(), e.getSQLState(), e.getErrorCode(), executed_counts);
                }
            }

            // Finally, get "param_tas:" array ready for the next case:
            readyParamTas();
            return result;
        }
    }
    
    /********************************************************************
    * Unsupported methods, but exist in JDBC-classes.
    ********************************************************************/
    
    public void setRef(int parameterIndex, Ref x) throws SQLException {
    }
    
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
    }
    
    public void setClob(int parameterIndex, Clob x) throws SQLException {
    }
    
    public void setArray(int parameterIndex, Array x) throws SQLException {
    }
    
    public ParameterMetaData getParameterMetaData() throws SQLException {
    	return null;
    }
    
    public void setURL(int parameterIndex, URL x) throws SQLException {
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        throw SolidError.s_CreateNotSupported();
    }

    /********************************************************************
    * JDBC 4 stream setters. A long length goes to the int-length setter
    * when it fits; a stream without a length is read to know it.
    ********************************************************************/

    private int intLength(long length) throws SQLException {
        if (length > Integer.MAX_VALUE) {
            throw SolidError.s_CreateNotSupported();
        }
        return (int) Math.max(length, -1);
    }

    private byte[] readAll(java.io.InputStream x) throws SQLException {
        try {
            return x == null ? new byte[0] : x.readAllBytes();
        } catch (IOException e) {
            s_connection.s_AddAndThrowError("D1009");
            return null;
        }
    }

    private String readAll(java.io.Reader x) throws SQLException {
        java.io.StringWriter w = new java.io.StringWriter();
        try {
            if (x != null) {
                x.transferTo(w);
            }
        } catch (IOException e) {
            s_connection.s_AddAndThrowError("D1009");
        }
        return w.toString();
    }

    public void setAsciiStream(int parix, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(parix, x, intLength(length));
    }

    public void setAsciiStream(int parix, java.io.InputStream x) throws SQLException {
        byte b[] = readAll(x);
        setAsciiStream(parix, x == null ? null : new java.io.ByteArrayInputStream(b), b.length);
    }

    public void setBinaryStream(int parix, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(parix, x, intLength(length));
    }

    public void setBinaryStream(int parix, java.io.InputStream x) throws SQLException {
        byte b[] = readAll(x);
        setBinaryStream(parix, x == null ? null : new java.io.ByteArrayInputStream(b), b.length);
    }

    public void setCharacterStream(int parix, java.io.Reader x, long length) throws SQLException {
        setCharacterStream(parix, x, intLength(length));
    }

    public void setCharacterStream(int parix, java.io.Reader x) throws SQLException {
        String c = readAll(x);
        setCharacterStream(parix, x == null ? null : new java.io.StringReader(c), c.length());
    }

    public void setBlob(int parix, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(parix, x, length);
    }

    public void setBlob(int parix, java.io.InputStream x) throws SQLException {
        setBinaryStream(parix, x);
    }

    public void setClob(int parix, java.io.Reader x, long length) throws SQLException {
        setCharacterStream(parix, x, length);
    }

    public void setClob(int parix, java.io.Reader x) throws SQLException {
        setCharacterStream(parix, x);
    }

    public void setNCharacterStream(int parix, java.io.Reader x, long length) throws SQLException {
        setCharacterStream(parix, x, length);
    }

    public void setNCharacterStream(int parix, java.io.Reader x) throws SQLException {
        setCharacterStream(parix, x);
    }

    public void setNClob(int parix, java.io.Reader x, long length) throws SQLException {
        setCharacterStream(parix, x, length);
    }

    public void setNClob(int parix, java.io.Reader x) throws SQLException {
        setCharacterStream(parix, x);
    }

    public void setNClob(int parix, NClob x) throws SQLException {
        if (x == null) {
            setNull(parix, 0);
        }
        else {
            setCharacterStream(parix, x.getCharacterStream(), x.length());
        }
    }

    public void setNString(int parix, String x) throws SQLException {
        setString(parix, x);
    }
}
