/*
 * Binds and reads REAL, FLOAT and DOUBLE columns as a Java double. Getters fetch the column with
 * GetDoubleData. The integer getters run the matching ChkDoubleTo check before casting. Setters
 * widen their input into value, which setParameterData sends with SetDoubleParam. BigDecimal
 * results come from SolidTN.dec, so NaN and the infinities fail there.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Adapter of the approximate types REAL, FLOAT and DOUBLE.
 */
final class SolidTR extends SolidTA
{
    /**
     * Parameter kept until setParameterData; it is 0 until a setter runs.
     */
    private double value;

    SolidTR(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    private double get() throws SQLException
    {
        return SolidResultSet.ssa(s_connection, () -> stmtHandler_.GetDoubleData(s_columnnumber_));
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        return Double.toString(get());
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException
    {
        return get() != 0;
    }

    byte getByte(SolidResultSet rs) throws SQLException
    {
        double d = get();
        // The check must come before the cast, because the cast on its own would silently turn
        // 300.0 into 44.
        ChkDoubleToByte(rs, d);
        return (byte) d;
    }

    short getShort(SolidResultSet rs) throws SQLException
    {
        double d = get();
        ChkDoubleToShort(rs, d);
        return (short) d;
    }

    int getInt(SolidResultSet rs) throws SQLException
    {
        double d = get();
        ChkDoubleToInt(rs, d);
        return (int) d;
    }

    long getLong(SolidResultSet rs) throws SQLException
    {
        double d = get();
        ChkDoubleToLong(rs, d);
        // The long cast cuts toward zero: -2.9 gives -2.
        return (long) d;
    }

    float getFloat(SolidResultSet rs) throws SQLException
    {
        // Narrowing rounds to the nearest float; values beyond the float range become infinity.
        return (float) get();
    }

    double getDouble(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException
    {
        return SolidTN.dec(this, get());
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException
    {
        return getBigDecimal(rs).setScale(scale, RoundingMode.HALF_UP);
    }

    void setString(String s) throws SQLException
    {
        try {
            // parseDouble also accepts "NaN", "Infinity" and "1e3", but not "true", which raises
            // 22005 here, unlike SolidTN.parse.
            value = Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            s_connection.s_AddAndThrowError("22005");
        }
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
        // Longs above 2^53 may lose precision: 9007199254740993 is stored as 9007199254740992.
        value = x;
    }

    void setFloat(float x) throws SQLException
    {
        value = x;
    }

    void setDouble(double x) throws SQLException
    {
        value = x;
    }

    void setBigDecimal(BigDecimal x) throws SQLException
    {
        // doubleValue gives the nearest double, and a BigDecimal beyond the double range gives
        // infinity.
        value = x.doubleValue();
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetDoubleParam(s_columnnumber_, value);
            return null;
        });
    }
}
