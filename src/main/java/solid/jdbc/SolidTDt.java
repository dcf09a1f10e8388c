/*
 * Adapts a DATE column. The getter reads an SsaDate through GetDateData and widens it to an
 * SsaTimestamp at midnight so the shared SolidTTs conversions serve it. Every setter turns its
 * input into an SsaTimestamp and keeps only year, month and day in value, which setParameterData
 * then sends.
 */
package solid.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaDate;
import ssa.SsaTimestamp;

/**
 * Adapter of DATE.
 */
final class SolidTDt extends SolidTA
{
    /**
     * Set only by set(); setParameterData sends whatever it holds.
     */
    private SsaDate value;

    SolidTDt(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    private SsaTimestamp get() throws SQLException
    {
        SsaDate d = SolidResultSet.ssa(s_connection, () -> stmtHandler_.GetDateData(s_columnnumber_, new SsaDate()));
        // The time fields are zero, so the value converts as the start of the day.
        return new SsaTimestamp(d.year, d.month, d.day, 0, 0, 0, 0);
    }

    private void set(SsaTimestamp t)
    {
        // Hours and smaller fields of the timestamp are dropped, so a Timestamp parameter keeps
        // only its date.
        value = new SsaDate(t.year, t.month, t.day);
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        // Keeps the first ten characters of the formatted timestamp.
        return SolidTTs.str(get()).substring(0, 10);
    }

    Date getDate(SolidResultSet rs) throws SQLException
    {
        return SolidTTs.date(this, get(), null);
    }

    Date getDate(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.date(this, get(), cal);
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException
    {
        return SolidTTs.stamp(this, get(), null);
    }

    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.stamp(this, get(), cal);
    }

    void setString(String s) throws SQLException
    {
        set(SolidTTs.parse(this, s));
    }

    void setDate(Date x) throws SQLException
    {
        set(SolidTTs.of(x, null));
    }

    void setDate(Date x, Calendar cal) throws SQLException
    {
        set(SolidTTs.of(x, cal));
    }

    void setTimestamp(Timestamp x) throws SQLException
    {
        set(SolidTTs.of(x, null));
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException
    {
        set(SolidTTs.of(x, cal));
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetDateParam(s_columnnumber_, value);
            return null;
        });
    }
}
