/*
 * Binds and reads TIME columns. Values pass through an SsaTimestamp so that the shared SolidTTs
 * conversions can be reused. get puts the read time of day on a fixed date with zero fraction, and
 * set keeps only hour, minute and second, dropping any date or fraction it is given.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaTime;
import ssa.SsaTimestamp;

/**
 * Adapter of TIME.
 */
final class SolidTT extends SolidTA
{
    private SsaTime value;

    SolidTT(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    private SsaTimestamp get() throws SQLException
    {
        SsaTime t = SolidResultSet.ssa(s_connection, () -> stmtHandler_.GetTimeData(s_columnnumber_, new SsaTime()));
        // TIME carries neither a date nor a fraction, so both are fixed here.
        return new SsaTimestamp(1970, 1, 1, t.hour, t.minute, t.second, 0);
    }

    private void set(SsaTimestamp t)
    {
        value = new SsaTime(t.hour, t.minute, t.second);
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        // Drops the date and space before position 11 and the fraction from 19 on, leaving for
        // example "13:05:09".
        return SolidTTs.str(get()).substring(11, 19);
    }

    Time getTime(SolidResultSet rs) throws SQLException
    {
        return SolidTTs.time(this, get(), null);
    }

    Time getTime(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.time(this, get(), cal);
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException
    {
        return SolidTTs.stamp(this, get(), null);
    }

    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.stamp(this, get(), cal);
    }

    /**
     * A date-only text gives 00:00:00, and a timestamp text keeps only its time of day.
     */
    void setString(String s) throws SQLException
    {
        set(SolidTTs.parse(this, s));
    }

    /**
     * With no calendar, the fields are read in the default time zone.
     */
    void setTime(Time x) throws SQLException
    {
        set(SolidTTs.of(x, null));
    }

    void setTime(Time x, Calendar cal) throws SQLException
    {
        set(SolidTTs.of(x, cal));
    }

    void setTimestamp(Timestamp x) throws SQLException
    {
        set(SolidTTs.of(x, null));
    }

    /**
     * Only the time of day of x, as seen in cal, is kept.
     */
    void setTimestamp(Timestamp x, Calendar cal) throws SQLException
    {
        set(SolidTTs.of(x, cal));
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetTimeParam(s_columnnumber_, value);
            return null;
        });
    }
}
