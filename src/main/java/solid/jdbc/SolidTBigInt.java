/*
 * Maps a 64-bit integer column to JDBC getters and setters. Each getter fetches the column afresh
 * through Get64BitIntegerData, and the narrow ones pass it to SolidTN.toLong with their type's
 * maximum before casting. Setters store a long in value, routing text, floating and decimal input
 * through SolidTN so it is converted the same way, and setParameterData sends value later.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Adapter of BIGINT.
 */
final class SolidTBigInt extends SolidTA
{
    private long value;

    SolidTBigInt(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    private long get() throws SQLException
    {
        return SolidResultSet.ssa(s_connection, () -> stmtHandler_.Get64BitIntegerData(s_columnnumber_));
    }

    private long chk(SolidResultSet rs, long lim) throws SQLException
    {
        // Widens the long to BigDecimal so the one SolidTN.toLong helper handles every narrowing;
        // the caller casts the long it returns.
        return SolidTN.toLong(this, rs, BigDecimal.valueOf(get()), lim);
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        return Long.toString(get());
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException
    {
        return get() != 0;
    }

    byte getByte(SolidResultSet rs) throws SQLException
    {
        return (byte) chk(rs, Byte.MAX_VALUE);
    }

    short getShort(SolidResultSet rs) throws SQLException
    {
        return (short) chk(rs, Short.MAX_VALUE);
    }

    int getInt(SolidResultSet rs) throws SQLException
    {
        return (int) chk(rs, Integer.MAX_VALUE);
    }

    long getLong(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    float getFloat(SolidResultSet rs) throws SQLException
    {
        // A long widens to float by rounding, so 16777217 reads as 16777216.0.
        return get();
    }

    double getDouble(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException
    {
        return BigDecimal.valueOf(get());
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException
    {
        // HALF_UP rounds at the given scale: 42 with scale 2 gives 42.00, and 45 with scale -1
        // gives 5E+1.
        return BigDecimal.valueOf(get()).setScale(scale, RoundingMode.HALF_UP);
    }

    void setString(String s) throws SQLException
    {
        setBigDecimal(SolidTN.parse(this, s));
    }

    void setBoolean(boolean x) throws SQLException
    {
        value = x ? 1 : 0;
    }

    void setByte(byte x) throws SQLException
    {
        value = x;
    }

    void setShort(short x) throws SQLException
    {
        value = x;
    }

    void setInt(int x) throws SQLException
    {
        value = x;
    }

    void setLong(long x) throws SQLException
    {
        value = x;
    }

    void setFloat(float x) throws SQLException
    {
        setDouble(x);
    }

    void setDouble(double x) throws SQLException
    {
        setBigDecimal(SolidTN.dec(this, x));
    }

    void setBigDecimal(BigDecimal x) throws SQLException
    {
        // No result set is at hand when setting, so null is passed, and Long.MAX_VALUE is given as
        // the limit.
        value = SolidTN.toLong(this, null, x, Long.MAX_VALUE);
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.Set64BitIntegerParam(s_columnnumber_, value);
            return null;
        });
    }
}
