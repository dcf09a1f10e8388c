/*
 * Binds and reads integer columns as a Java int through the statement handle. Each getter fetches
 * the column afresh with GetIntegerData. The byte and short getters are range-checked by
 * SolidTN.toLong, which raises 22003 when the value does not fit. Setters only store into value,
 * and setParameterData later sends it with SetIntegerParam, so a setter has to run first. Long,
 * double, BigDecimal and String inputs are cut toward zero and checked against the int range.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Adapter of the integer types BIT, TINYINT, SMALLINT and INTEGER.
 */
final class SolidTI extends SolidTA
{
    /**
     * Parameter kept between a setter and setParameterData; it is 0 until a setter runs.
     */
    private int value;

    SolidTI(SolidConnection conn, int indx, SSA_STMT stmt, SolidColProp prop)
    {
        super(conn, stmt, indx);
    }

    /**
     * Nothing is cached: each call asks the handle again through SolidResultSet.ssa.
     */
    private int get() throws SQLException
    {
        return SolidResultSet.ssa(s_connection, () -> stmtHandler_.GetIntegerData(s_columnnumber_));
    }

    /**
     * v is always whole, so toLong can never warn about a dropped fraction here and only checks
     * the range. For example, 200 with lim 127 raises 22003, while -128 passes because the lower
     * bound is -lim-1.
     */
    private long chk(SolidResultSet rs, long v, long lim) throws SQLException
    {
        return SolidTN.toLong(this, rs, BigDecimal.valueOf(v), lim);
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        return Integer.toString(get());
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException
    {
        return get() != 0;
    }

    byte getByte(SolidResultSet rs) throws SQLException
    {
        return (byte) chk(rs, get(), Byte.MAX_VALUE);
    }

    short getShort(SolidResultSet rs) throws SQLException
    {
        return (short) chk(rs, get(), Short.MAX_VALUE);
    }

    int getInt(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    long getLong(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    float getFloat(SolidResultSet rs) throws SQLException
    {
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
        // Rounds only when scale is negative: 1250 at scale -2 gives 12.5, which HALF_UP makes 13,
        // that is 1.3E+3.
        return BigDecimal.valueOf(get()).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Accepts numbers ("1"/"0" also stand for booleans, see SolidPreparedStatement.setObject). */
    void setString(String s) throws SQLException
    {
        // A fraction is dropped without warning, since toLong gets no result set: "3.9" stores 3.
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
        // 2147483648 is one above Integer.MAX_VALUE and raises 22003.
        value = (int) chk(null, x, Integer.MAX_VALUE);
    }

    void setFloat(float x) throws SQLException
    {
        setDouble(x);
    }

    void setDouble(double x) throws SQLException
    {
        // Goes through BigDecimal so that the value is cut toward zero, 2.7 to 2 and -2.7 to -2.
        // NaN and the infinities fail in dec.
        setBigDecimal(SolidTN.dec(this, x));
    }

    void setBigDecimal(BigDecimal x) throws SQLException
    {
        value = (int) SolidTN.toLong(this, null, x, Integer.MAX_VALUE);
    }

    public void setParameterData() throws SQLException
    {
        // The lambda returns null only to fit the value-returning shape that ssa also takes for
        // the getters.
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetIntegerParam(s_columnnumber_, value);
            return null;
        });
    }
}
