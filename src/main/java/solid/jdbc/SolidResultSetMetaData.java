/*
 * Answers JDBC column-metadata queries for a result set or, when no result set exists, for its
 * statement alone. Each column query first runs s_Chk to reject a closed connection or result set.
 * It then reads one of two sources: a column descriptor built by the statement (type code, length,
 * precision, scale, name, nullability), or the statement handler's property list (table, schema,
 * catalog and access flags). Answers such as signedness, display size and class name come from
 * switching on the descriptor's type code, and property-list failures are handed to the
 * connection's error handler.
 */
package solid.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import ssa.SSA;
import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SsaException;

public class SolidResultSetMetaData implements ResultSetMetaData
{
    protected final SolidConnection 	connection;		// Connection 
    /**
     * May be null; liveness checks and the column count then fall back to the connection and
     * statement.
     */
    protected final SolidResultSet 		resultset;		// ResultSet
    protected final SolidStatement 		statement;		// Statement


    /**
     * The statement must not be null, because its connection is read here; resultset may be null.
     */
    public SolidResultSetMetaData( SolidResultSet resultset, SolidStatement statement )
    {
        this.resultset = resultset;
        this.statement = statement;
        this.connection= this.statement.s_connection;
    }

    /**
     * Passes the caller's 1-based JDBC index through unchanged, unlike getPropertyList, whose
     * callers subtract one.
     */
    protected SolidColProp getColumnProperty( int index ) throws SQLException
    {
    	return statement.s_createColProp( index );
    }

    /**
     * Callers pass index - 1, so JDBC column 1 reads handler position 0; any SsaException
     * propagates to the caller, which routes it to the connection.
     */
    protected SSA_PROP getPropertyList( int index ) throws SsaException	
    {
        return statement.s_stmtHandler.GetColPropertyList( index );
    }

    /**
     * Runs the connection's own check first, then rejects a closed result set or closed
     * connection; without a result set only the connection state matters, and both cases use the
     * same message.
     */
    void s_Chk()throws SQLException
    {
        connection.s_Chk(); // checks if connection is alive
        if(resultset!=null)
        {
            if(resultset.isClosed() || connection.isClosed()) throw new SQLException("ResultSet is  Closed");
        }
        else if(connection.isClosed()) throw new SQLException("ResultSet is  Closed");
    }

    public int getColumnCount() throws SQLException
    {
    	s_Chk();
    	// A live result set supplies its stored count; otherwise the statement computes it.
    	if  (resultset != null)
    		return resultset.s_rs_colcount;
    	else
            return statement.s_getColCount();
    }


    public boolean isAutoIncrement( int index ) throws SQLException
    {
    	s_Chk();
    	try
    	{
            // If s_AddAndThrowError returns instead of throwing, the method yields false.
            return getPropertyList( index - 1 ).GetBooleanProperty( 377 , 0 );
    	}
    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return false;
    	}
    }

    public boolean isCaseSensitive( int index ) throws SQLException
    {
    	s_Chk();
    	// Only numeric, date, time and timestamp types count as case-insensitive; every other type
    	// code, including unrecognised ones, falls to the default of true.
    	switch( getColumnProperty(index).s_ci_sqltype )
    	{
    	case SSA.RSSQLDT_TINYINT:
    	case SSA.RSSQLDT_BIGINT:
    	case SSA.RSSQLDT_DECIMAL:
    	case SSA.RSSQLDT_NUMERIC:
    	case SSA.RSSQLDT_INTEGER:
    	case SSA.RSSQLDT_SMALLINT:
    	case SSA.RSSQLDT_FLOAT:
    	case SSA.RSSQLDT_REAL:
    	case SSA.RSSQLDT_DOUBLE:
    	case SSA.RSSQLDT_DATE:
    	case SSA.RSSQLDT_TIME:
            case SSA.RSSQLDT_TIMESTAMP:
                return false;
            default:
                return true;
        }
    }

    public boolean isSearchable( int index ) throws SQLException
    {
    	s_Chk();
    	try
    	{
            SSA_PROP prplist = getPropertyList( index - 1 );

		// True unless both flags are set: 381 true and 382 false gives true, while both true gives
		// false.
		return( !prplist.GetBooleanProperty( 381 ,  0 ) ||
				!prplist.GetBooleanProperty( 382  , 0 ) ) ;
    	}
    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return false;
    	}
    }

    public boolean isCurrency( int index ) throws SQLException
    {
    	s_Chk();
    	// Only DECIMAL and NUMERIC are reported as currency; the floating and integer types are
    	// not.
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case SSA.RSSQLDT_DECIMAL:
        case SSA.RSSQLDT_NUMERIC:
            return true;
        default:
            return false;
        }
    }

    public int isNullable( int index ) throws SQLException
    {
    	s_Chk();
    	// The descriptor's flag maps to columnNullable or columnNoNulls only, so
    	// columnNullableUnknown is never returned.
    	return ( getColumnProperty( index ).s_ci_nullable ? columnNullable : columnNoNulls );
    }

    public boolean isSigned( int index ) throws SQLException
    {
    	s_Chk();
    	// Numeric types are signed; character, binary, date, time and unrecognised types report
    	// false.
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case SSA.RSSQLDT_TINYINT:
        case SSA.RSSQLDT_BIGINT:
        case SSA.RSSQLDT_DECIMAL:
        case SSA.RSSQLDT_NUMERIC:
        case SSA.RSSQLDT_INTEGER:
        case SSA.RSSQLDT_SMALLINT:
        case SSA.RSSQLDT_FLOAT:
        case SSA.RSSQLDT_REAL:
        case SSA.RSSQLDT_DOUBLE:
        	return true;
        default:
            return false;
        }
    }

    public int getColumnDisplaySize( int index ) throws SQLException
    {
    	int len;

    	s_Chk();
    	// Integer, decimal and unlisted types return the descriptor's length, while floating,
    	// date, time and timestamp types return fixed widths whatever their stored length.
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case SSA.RSSQLDT_TINYINT:
        case SSA.RSSQLDT_BIGINT:
        case SSA.RSSQLDT_INTEGER:
        case SSA.RSSQLDT_SMALLINT:
        	return getColumnProperty(index).s_ci_len;
        	
        case SSA.RSSQLDT_DECIMAL:
        case SSA.RSSQLDT_NUMERIC:
    	return getColumnProperty(index).s_ci_len;
        	
        case SSA.RSSQLDT_FLOAT:
        case SSA.RSSQLDT_DOUBLE:
            return 22;
        case SSA.RSSQLDT_REAL:
            return 13;
        case SSA.RSSQLDT_DATE:
            return 10;
        case SSA.RSSQLDT_TIME:
            return 8;
        case SSA.RSSQLDT_TIMESTAMP:
            return 29;

        case SSA.RSSQLDT_BINARY:
        case SSA.RSSQLDT_VARBINARY:
        case SSA.RSSQLDT_LONGVARBINARY:
            // very long binary columns are reported as unlimited
            if( (len = getColumnProperty(index).s_ci_len) >= 1073741823 ) len = Integer.MAX_VALUE;
            return len;
        default:
            return getColumnProperty(index).s_ci_len;
        }
    }

    public String getColumnLabel( int index ) throws SQLException
    {
    	s_Chk();
    	// Label and name read the same descriptor field, so getColumnLabel and getColumnName
    	// always agree.
    	return getColumnProperty(index).s_ci_name;
    }		

    public String getColumnName( int index ) throws SQLException
    {
    	s_Chk();
    	return getColumnProperty(index).s_ci_name;
    }

    public String getSchemaName( int index ) throws SQLException
    {
    	s_Chk();

    	try
    	{
            // If the error handler returns, the caller gets null rather than a schema name.
            return getPropertyList( index - 1 ).GetStringProperty( 373 , 0 );
    	}
    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return null;
    	}
    }

    public int getPrecision( int index ) throws SQLException
    {
    	s_Chk();
    	// Precision and scale are returned exactly as stored in the descriptor, with no per-type
    	// adjustment.
    	return getColumnProperty(index).s_ci_precision;
    }

    public int getScale( int index ) throws SQLException
    {
    	s_Chk();
    	return getColumnProperty(index).s_ci_scale;
    }

    public String getTableName( int index ) throws SQLException
    {
    	s_Chk();

    	try
    	{
            // Table name comes from string property 371; on a handled error the result is null.
            return getPropertyList( index - 1 ).GetStringProperty( 371 , 0);
    	}

    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return null;
    	}
    }

    public String getCatalogName( int index ) throws SQLException
    {
    	s_Chk();

    	try
    	{
            // Catalog name comes from string property 375; on a handled error the result is null.
            return getPropertyList( index - 1 ).GetStringProperty( 375 , 0 );
    	}

    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return null;
    	}
    }

    public int getColumnType( int index ) throws SQLException
    {
    	s_Chk();

        // The type-code mapping is delegated to SolidConst.solidType2JdbcType, whereas
        // getColumnTypeName uses its own switch, so both need updating when a type is added.
        return SolidConst.solidType2JdbcType( getColumnProperty(index).s_ci_sqltype );
    }

    public String getColumnTypeName( int index ) throws SQLException
    {
    	s_Chk();
    	// Unrecognised type codes yield "UNKNOWN" rather than an exception, and the long variable
    	// types use names with a space, e.g. "LONG VARBINARY".
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case SSA.RSSQLDT_BIT:
        	return "BIT";
        case SSA.RSSQLDT_TINYINT:
            return "TINYINT";
        case SSA.RSSQLDT_BIGINT:
            return "BIGINT";
        case SSA.RSSQLDT_NUMERIC:
            return "NUMERIC";
        case SSA.RSSQLDT_DECIMAL:
            return "DECIMAL";
        case SSA.RSSQLDT_INTEGER:
            return "INTEGER";
        case SSA.RSSQLDT_SMALLINT:
            return "SMALLINT";
        case SSA.RSSQLDT_FLOAT:
            return "FLOAT";
        case SSA.RSSQLDT_REAL:
            return "REAL";
        case SSA.RSSQLDT_DOUBLE:
            return "DOUBLE";
        case SSA.RSSQLDT_DATE:
            return "DATE";
        case SSA.RSSQLDT_TIME:
            return "TIME";
        case SSA.RSSQLDT_TIMESTAMP:
            return "TIMESTAMP";
        case SSA.RSSQLDT_VARCHAR:
            return "VARCHAR";
        case SSA.RSSQLDT_CHAR:
            return "CHAR";

        case SSA.RSSQLDT_BINARY:
            return "BINARY";
        case SSA.RSSQLDT_VARBINARY:
            return "VARBINARY";
        case SSA.RSSQLDT_LONGVARBINARY:
            return "LONG VARBINARY";

        case SSA.RSSQLDT_LONGVARCHAR:
            return "LONG VARCHAR";

	case SSA.RSSQLDT_WCHAR:
            return "WCHAR";
	case SSA.RSSQLDT_WVARCHAR:
            return "WVARCHAR";
	case SSA.RSSQLDT_WLONGVARCHAR:
            return "LONG WVARCHAR";

        default:
            return "UNKNOWN";
        }
    }

    public boolean isReadOnly( int index ) throws SQLException
    {
    	s_Chk();
    	try
    	{
            return getPropertyList( index - 1 ).GetBooleanProperty( 379 , 0 );
    	} catch (SsaException ssa_exc)
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return false;
    	}
    }

    public boolean isWritable( int index ) throws SQLException
    {
    	s_Chk();
    	// Defined as the exact negation of isReadOnly, so any error raised there surfaces here
    	// too, and s_Chk runs twice.
    	return !isReadOnly( index );
    }

    public boolean isDefinitelyWritable( int index )throws SQLException
    {
    	s_Chk();
    	try
    	{
            // Reads its own property 380 instead of negating isReadOnly, so isWritable and
            // isDefinitelyWritable can differ for the same column.
            return getPropertyList( index - 1 ).GetBooleanProperty( 380 , 0);
    	}
    	catch ( SsaException ssa_exc )
    	{
            connection.s_AddAndThrowError(ssa_exc);

            return false;
    	}
    }

    public String getColumnClassName( int index ) throws SQLException 
    {
    	s_Chk();
    	// TINYINT and SMALLINT widen to Integer, binary types map to the byte-array name "[B", and
    	// unlisted types such as CHAR or VARCHAR fall back to String.
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case SSA.RSSQLDT_TINYINT:
        case SSA.RSSQLDT_INTEGER:
        case SSA.RSSQLDT_SMALLINT:
            return "java.lang.Integer";

        case SSA.RSSQLDT_BIGINT:
            return "java.lang.Long";

        case SSA.RSSQLDT_LONGVARBINARY:
        case SSA.RSSQLDT_VARBINARY:
        case SSA.RSSQLDT_BINARY:
            return "[B";

        case SSA.RSSQLDT_NUMERIC:
        case SSA.RSSQLDT_DECIMAL:
            return "java.math.BigDecimal";

        case SSA.RSSQLDT_FLOAT:
        case SSA.RSSQLDT_DOUBLE:
            return "java.lang.Double";

        case SSA.RSSQLDT_REAL:
            return "java.lang.Float";

        case SSA.RSSQLDT_DATE:
            return "java.sql.Date";

        case SSA.RSSQLDT_TIME:
            return "java.sql.Time";

        case SSA.RSSQLDT_TIMESTAMP:
            return "java.sql.Timestamp";
        default:
            return "java.lang.String";
        }
    }
    
    public String getStatementUrl() throws SQLException
    {
        // Checks only the statement, not s_Chk, so the result set's state is not consulted.
        statement.s_Chk();			// Is Statement alive?

        SSA_DBC dbc = statement.s_stmtHandler.getSsaDbc();

        // The handler's SSA_DBC is compared by identity with the connection's primary and
        // secondary handles; null means neither matched.
        if ( connection.getPrimaryDbc() == dbc ) return new String( connection.getPrimaryURL() );
        if ( connection.getSecondaryDbc() == dbc ) return new String( connection.getSecondaryURL() );

        return null;
    }

    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        // Only this object itself is tested, with no delegation, so passing
        // ResultSetMetaData.class yields true.
        return iface.isInstance( this );
    }

    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        // Throws SQLException on a mismatch instead of returning null.
        if ( !iface.isInstance( this ) ) throw new SQLException( "Not a wrapper for " + iface.getName() );
        return iface.cast( this );
    }
}
