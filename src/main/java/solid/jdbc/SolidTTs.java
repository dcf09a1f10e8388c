/*
 * Binds and reads TIMESTAMP columns, and holds the date and time conversions the other adapters
 * share. parse and of turn text or a java.util.Date into an SsaTimestamp, and str turns one back
 * into text. date, time and stamp build JDBC objects from one through the SolidTA create methods
 * and report failures with s_InvDt. Getters read with GetTimestampData, and setters store value
 * for SetTimestampParam. Calendars are cloned before use, so the caller's calendar is left
 * unchanged.
 */
package solid.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaTimestamp;

/**
 * Adapter of TIMESTAMP. Also holds the date and time conversions the other
 * adapters share; their values pass through an SsaTimestamp.
 */
final class SolidTTs extends SolidTA
{
    private SsaTimestamp value;

    SolidTTs(SolidConnection conn, int indx, SSA_STMT stmt)
    {
        super(conn, stmt, indx);
    }

    /** Reads a timestamp, date or time text ("yyyy-mm-dd hh:mm:ss[.f...]", "yyyy-mm-dd", "hh:mm:ss"). */
    static SsaTimestamp parse(SolidTA ta, String s) throws SQLException
    {
        s = s.trim();
        try {
            // The form is chosen by its separators. No ':' means a date at midnight. A ':' with no
            // '-' means a time such as "12:30:00" on the fixed date. Both mean a full timestamp,
            // which needs seconds, so "hh:mm" alone fails.
            LocalDateTime t = s.indexOf(':') < 0 ? Date.valueOf(s).toLocalDate().atStartOfDay()
                : s.indexOf('-') < 0 ? Time.valueOf(s).toLocalTime().atDate(LocalDate.of(1970, 1, 1))
                : Timestamp.valueOf(s).toLocalDateTime();
            return new SsaTimestamp(t.getYear(), t.getMonthValue(), t.getDayOfMonth(),
                                    t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
        } catch (IllegalArgumentException e) {
            ta.s_InvDt();
            return null;
        }
    }

    /** The Timestamp.toString form; its first 10 characters are the date, 11..19 the time. */
    static String str(SsaTimestamp t)
    {
        // Pads the nanoseconds to nine digits and strips trailing zeros: 120000000 gives ".12",
        // and 0 leaves an empty string that is written as ".0".
        String f = String.format("%09d", t.fraction).replaceAll("0+$", "");
        return String.format("%04d-%02d-%02d %02d:%02d:%02d.%s", t.year, t.month, t.day,
                             t.hour, t.minute, t.second, f.isEmpty() ? "0" : f);
    }

    /** The fields of d as seen in cal (null: the default time zone). */
    static SsaTimestamp of(java.util.Date d, Calendar cal)
    {
        // The clone keeps setTime from changing the caller's calendar.
        Calendar c = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
        c.setTime(d);
        // Calendar.MONTH counts from 0, hence the +1.
        return new SsaTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                                d instanceof Timestamp ? ((Timestamp) d).getNanos() : c.get(Calendar.MILLISECOND) * 1000000);
    }

    private static Calendar copy(Calendar cal)
    {
        // A null calendar is passed on as null; any other is cloned so the create method cannot
        // alter the caller's object.
        return cal == null ? null : (Calendar) cal.clone();
    }

    static Date date(SolidTA ta, SsaTimestamp t, Calendar cal) throws SQLException
    {
        try {
            return ta.createDate(t.year, t.month, t.day, copy(cal));
        } catch (Exception e) {
            ta.s_InvDt();
            return null;
        }
    }

    static Time time(SolidTA ta, SsaTimestamp t, Calendar cal) throws SQLException
    {
        try {
            return ta.createTime(t.hour, t.minute, t.second, copy(cal));
        } catch (Exception e) {
            ta.s_InvDt();
            return null;
        }
    }

    static Timestamp stamp(SolidTA ta, SsaTimestamp t, Calendar cal) throws SQLException
    {
        try {
            return ta.createTimestamp(t.year, t.month, t.day, t.hour, t.minute, t.second, t.fraction, copy(cal));
        } catch (Exception e) {
            ta.s_InvDt();
            return null;
        }
    }

    private SsaTimestamp get() throws SQLException
    {
        return SolidResultSet.ssa(s_connection,
                                  () -> stmtHandler_.GetTimestampData(s_columnnumber_, new SsaTimestamp()));
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        return str(get());
    }

    Date getDate(SolidResultSet rs) throws SQLException
    {
        // Only year, month and day of the read value are used.
        return date(this, get(), null);
    }

    Date getDate(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return date(this, get(), cal);
    }

    Time getTime(SolidResultSet rs) throws SQLException
    {
        // The date and the fraction of the read value are dropped.
        return time(this, get(), null);
    }

    Time getTime(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return time(this, get(), cal);
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException
    {
        return stamp(this, get(), null);
    }

    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return stamp(this, get(), cal);
    }

    void setString(String s) throws SQLException
    {
        value = parse(this, s);
    }

    void setDate(Date x) throws SQLException
    {
        // of takes every field of x, including any time of day the Date carries.
        value = of(x, null);
    }

    void setDate(Date x, Calendar cal) throws SQLException
    {
        value = of(x, cal);
    }

    void setTime(Time x) throws SQLException
    {
        value = of(x, null);
    }

    void setTime(Time x, Calendar cal) throws SQLException
    {
        value = of(x, cal);
    }

    void setTimestamp(Timestamp x) throws SQLException
    {
        value = of(x, null);
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException
    {
        value = of(x, cal);
    }

    public void setParameterData() throws SQLException
    {
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetTimestampParam(s_columnnumber_, value);
            return null;
        });
    }
}
