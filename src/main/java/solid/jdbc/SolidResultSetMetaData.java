package solid.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SsaException;

public class SolidResultSetMetaData implements ResultSetMetaData
{
    protected final SolidConnection 	connection;		// Connection 
    protected final SolidResultSet 		resultset;		// ResultSet
    protected final SolidStatement 		statement;		// Statement


    public SolidResultSetMetaData( SolidResultSet resultset, SolidStatement statement )
    {
        this.resultset = resultset;
        this.statement = statement;
        this.connection= this.statement.s_connection;
    }

    protected SolidColProp getColumnProperty( int index ) throws SQLException
    {
    	return statement.s_createColProp( index );
    }

    protected SSA_PROP getPropertyList( int index ) throws SsaException	
    {
        return statement.s_stmtHandler.GetColPropertyList( index );
    }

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
    	switch( getColumnProperty(index).s_ci_sqltype )
    	{
    	case -6:
    	case -5:
    	case 3:
    	case 2:
    	case 4:
    	case 5:
    	case 6:
    	case 7:
    	case 8:
    	case 9:
    	case 10:
            case 11:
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
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case 3:
        case 2:
            return true;
        default:
            return false;
        }
    }

    public int isNullable( int index ) throws SQLException
    {
    	s_Chk();
    	return ( getColumnProperty( index ).s_ci_nullable ? columnNullable : columnNoNulls );
    }

    public boolean isSigned( int index ) throws SQLException
    {
    	s_Chk();
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case -6:
        case -5:
        case 3:
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        	return true;
        default:
            return false;
        }
    }

    public int getColumnDisplaySize( int index ) throws SQLException
    {
    	int len;

    	s_Chk();
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case -6:
        case -5:
        case 4:
        case 5:
        	return getColumnProperty(index).s_ci_len;
        	
        case 3:
        case 2:
    	return getColumnProperty(index).s_ci_len;
        	
        case 6:
        case 8:
            return 22;
        case 7:
            return 13;
        case 9:
            return 10;
        case 10:
            return 8;
        case 11:
            return 29;

        case -2:
        case -3:
        case -4:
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

        return SolidConst.solidType2JdbcType( getColumnProperty(index).s_ci_sqltype );
    }

    public String getColumnTypeName( int index ) throws SQLException
    {
    	s_Chk();
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case -7:
        	return "BIT";
        case -6:
            return "TINYINT";
        case -5:
            return "BIGINT";
        case 2:
            return "NUMERIC";
        case 3:
            return "DECIMAL";
        case 4:
            return "INTEGER";
        case 5:
            return "SMALLINT";
        case 6:
            return "FLOAT";
        case 7:
            return "REAL";
        case 8:
            return "DOUBLE";
        case 9:
            return "DATE";
        case 10:
            return "TIME";
        case 11:
            return "TIMESTAMP";
        case 12:
            return "VARCHAR";
        case 1:
            return "CHAR";

        case -2:
            return "BINARY";
        case -3:
            return "VARBINARY";
        case -4:
            return "LONG VARBINARY";

        case -1:
            return "LONG VARCHAR";

	case -8:
            return "WCHAR";
	case -9:
            return "WVARCHAR";
	case -10:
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
    	return !isReadOnly( index );
    }

    public boolean isDefinitelyWritable( int index )throws SQLException
    {
    	s_Chk();
    	try
    	{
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
    	switch( getColumnProperty(index).s_ci_sqltype )
        {
        case -6:
        case 4:
        case 5:
            return "java.lang.Integer";

        case -5:
            return "java.lang.Long";

        case -4:
        case -3:
        case -2:
            return "[B";

        case 2:
        case 3:
            return "java.math.BigDecimal";

        case 6:
        case 8:
            return "java.lang.Double";

        case 7:
            return "java.lang.Float";

        case 9:
            return "java.sql.Date";

        case 10:
            return "java.sql.Time";

        case 11:
            return "java.sql.Timestamp";
        default:
            return "java.lang.String";
        }
    }
    
    public String getStatementUrl() throws SQLException
    {
        statement.s_Chk();			// Is Statement alive?

        SSA_DBC dbc = statement.s_stmtHandler.getSsaDbc();

        if ( connection.getPrimaryDbc() == dbc ) return new String( connection.getPrimaryURL() );
        if ( connection.getSecondaryDbc() == dbc ) return new String( connection.getSecondaryURL() );

        return null;
    }

    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        return iface.isInstance( this );
    }

    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        if ( !iface.isInstance( this ) ) throw new SQLException( "Not a wrapper for " + iface.getName() );
        return iface.cast( this );
    }
}
