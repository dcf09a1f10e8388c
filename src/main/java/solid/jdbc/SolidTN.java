/*
 * Binds and reads NUMERIC and DECIMAL columns as decimal text. Getters fetch the text with
 * GetDecimalData, parse it into a BigDecimal and then convert or narrow it. Setters store a plain
 * string that setParameterData sends with SetDecimalParam. The static parse, toLong and dec
 * methods are also the shared number conversions that SolidTI and SolidTR call.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Adapter of NUMERIC and DECIMAL, exchanged with the server as plain decimal text.
 * Also holds the number conversions the other adapters share.
 */
final class SolidTN extends SolidTA
{
    private String value;

    SolidTN(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    /** A text read as a number ("true"/"false" as 1/0); 22005 when it is none. */
    static BigDecimal parse(SolidTA ta, String s) throws SQLException
    {
        // Surrounding blanks are trimmed, so " 12 " reads as 12. The boolean words match in any
        // case, so "TRUE" also reads as 1, and exponent forms such as "1E3" are accepted.
        s = s.trim();
        if (s.equalsIgnoreCase("true"))
            return BigDecimal.ONE;
        if (s.equalsIgnoreCase("false"))
            return BigDecimal.ZERO;
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            ta.s_connection.s_AddAndThrowError("22005");
            return null;
        }
    }

    /** The integral part of b within -lim-1..lim (22003 outside); a dropped fraction warns through rs. */
    static long toLong(SolidTA ta, SolidResultSet rs, BigDecimal b, long lim) throws SQLException
    {
        // RoundingMode.DOWN cuts toward zero: 7.9 gives 7 and -7.9 gives -7.
        BigDecimal i = b.setScale(0, RoundingMode.DOWN);
        // The bounds -lim-1..lim match the two's-complement range, so Byte.MAX_VALUE allows
        // -128..127.
        if (i.compareTo(BigDecimal.valueOf(lim)) > 0 || i.compareTo(BigDecimal.valueOf(-lim - 1)) < 0)
            ta.s_connection.s_AddAndThrowError("22003");
        // Warns only for getters, which pass a result set, and only when a fraction was really
        // lost. compareTo ignores scale, so 5.00 against 5 gives no warning.
        if (rs != null && i.compareTo(b) != 0)
            rs.DataTruncWrn(ta.s_columnnumber_, 16, 10);
        return i.longValue();
    }

    /** A double as a BigDecimal; NaN and the infinities do not convert. */
    static BigDecimal dec(SolidTA ta, double d) throws SQLException
    {
        try {
            // valueOf goes through Double.toString, so 0.1 stays 0.1 and not its long binary
            // expansion. NaN and the infinities throw NumberFormatException there.
            return BigDecimal.valueOf(d);
        } catch (NumberFormatException e) {
            ta.s_InvCnv();
            return null;
        }
    }

    private String get() throws SQLException
    {
        return SolidResultSet.ssa(s_connection, () -> stmtHandler_.GetDecimalData(s_columnnumber_));
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        return get();
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException
    {
        return parse(this, get());
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException
    {
        // HALF_UP example: 2.345 at scale 2 gives 2.35.
        return getBigDecimal(rs).setScale(scale, RoundingMode.HALF_UP);
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException
    {
        // signum ignores scale, so "0.00" reads as false.
        return getBigDecimal(rs).signum() != 0;
    }

    byte getByte(SolidResultSet rs) throws SQLException
    {
        return (byte) toLong(this, rs, getBigDecimal(rs), Byte.MAX_VALUE);
    }

    short getShort(SolidResultSet rs) throws SQLException
    {
        return (short) toLong(this, rs, getBigDecimal(rs), Short.MAX_VALUE);
    }

    int getInt(SolidResultSet rs) throws SQLException
    {
        return (int) toLong(this, rs, getBigDecimal(rs), Integer.MAX_VALUE);
    }

    long getLong(SolidResultSet rs) throws SQLException
    {
        // Only values beyond the long range raise 22003 here; a fraction still warns through rs.
        return toLong(this, rs, getBigDecimal(rs), Long.MAX_VALUE);
    }

    float getFloat(SolidResultSet rs) throws SQLException
    {
        return getBigDecimal(rs).floatValue();
    }

    double getDouble(SolidResultSet rs) throws SQLException
    {
        return getBigDecimal(rs).doubleValue();
    }

    void setString(String s) throws SQLException
    {
        // Normalizes the text before storing it: "1E3" is stored as "1000" and "true" as "1".
        value = parse(this, s).toPlainString();
    }

    void setBigDecimal(BigDecimal x) throws SQLException
    {
        // toPlainString keeps exponents off the wire: 1E+3 is sent as "1000".
        value = x.toPlainString();
    }

    void setBoolean(boolean x) throws SQLException
    {
        value = x ? "1" : "0";
    }

    void setByte(byte x) throws SQLException
    {
        value = String.valueOf(x);
    }

    void setShort(short x) throws SQLException
    {
        value = String.valueOf(x);
    }

    void setInt(int x) throws SQLException
    {
        value = String.valueOf(x);
    }

    void setLong(long x) throws SQLException
    {
        value = String.valueOf(x);
    }

    void setFloat(float x) throws SQLException
    {
        // Going through Float.toString keeps the float's short decimal form: 0.1f becomes "0.1",
        // where a plain widening would give 0.10000000149011612.
        value = dec(this, Double.parseDouble(Float.toString(x))).toPlainString();
    }

    void setDouble(double x) throws SQLException
    {
        value = dec(this, x).toPlainString();
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetDecimalParam(s_columnnumber_, value);
            return null;
        });
    }
}
