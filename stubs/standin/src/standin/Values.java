/*
 * Stand-in for the database server, not the real one: types and values. Maps the embedded H2
 * database's JDBC types to the wire's rtype codes, moves row and parameter values between JDBC and
 * the wire encodings that the driver's ssa classes speak (s_Stmt.java describes the statement
 * requests), rewrites the server's own DDL type names into H2 types or domains, maps H2 errors to
 * the protocol's error codes and says which types convert to which.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Values
{
    /** Marks a parameter whose value came before as long-data chunks (indicator 2). */
    static final Object LONG_DATA = new Object();

    static final int ERROR_RC = 14501;
    static final int UNLIMITED = 1073741823;

    private static final int[] ALL = { -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

    private Values()
    {
    }

    /** rtype of a JDBC type code (rtype codes themselves map to themselves); 0 when unknown. */
    static int rtype(int jdbc)
    {
        switch (jdbc)
        {
            case 16: return -7;                 // BOOLEAN
            case 91: return 9;
            case 92: case 2013: return 10;      // TIME, TIME WITH TIME ZONE
            case 93: case 2014: return 11;      // TIMESTAMP, TIMESTAMP WITH TIME ZONE
            case 2004: return -4;               // BLOB
            case 2005: return -1;               // CLOB
            case 2011: case -16: return -10;    // NCLOB, LONGNVARCHAR
            case -15: return -8;                // NCHAR
            default: return jdbc >= -10 && jdbc <= 12 && jdbc != 0 ? jdbc : 0;
        }
    }

    /** rtype of a column: its H2 domain (for the wide types) or else its JDBC type; 12 when unknown. */
    static int rtype(int jdbc, String domain)
    {
        if (domain != null)
        {
            if (domain.matches("WCHAR(_\\d+)?"))
                return -8;
            if (domain.matches("WVARCHAR(_\\d+)?"))
                return -9;
            if (domain.equals("LONG_WVARCHAR"))
                return -10;
        }
        int t = rtype(jdbc);
        return t == 0 ? 12 : t;
    }

    static boolean isChar(int t)
    {
        return t == 1 || t == 12 || t == -1 || t <= -8;
    }

    static boolean isBinary(int t)
    {
        return t >= -4 && t <= -2;
    }

    static boolean isLong(int t)
    {
        return t == -1 || t == -4 || t == -10;
    }

    private static boolean isNumber(int t)
    {
        return (t >= -7 && t <= -5) || (t >= 2 && t <= 8);
    }

    /** Precision in the wire's terms: decimal digits for numbers (H2 gives bits for some). */
    static int precision(int t, int h2)
    {
        switch (t)
        {
            case -7: return 1;
            case -6: return 3;
            case 5: return 5;
            case 4: return 10;
            case -5: return 19;
            case 7: return 7;
            case 6: case 8: return 15;
            default: return isChar(t) || isBinary(t) ? (h2 <= 0 || isLong(t) ? Math.max(h2, UNLIMITED) : h2) : h2;
        }
    }

    static int octetLength(int t, int prec, int displaySize)
    {
        return isChar(t) || isBinary(t) ? prec : displaySize;
    }

    /** Reads column col of the current row as the value to send for rtype t (null for SQL NULL). */
    static Object get(ResultSet rs, int col, int t, int maxField) throws SQLException
    {
        Object v;
        switch (t)
        {
            case 2: case 3:
            {
                BigDecimal d = rs.getBigDecimal(col);
                return d == null ? null : d.toPlainString();
            }
            case -7: case -6: case 5: case 4: v = rs.getInt(col); break;
            case -5: v = rs.getLong(col); break;
            case 6: case 7: case 8: v = rs.getDouble(col); break;
            case 9: return rs.getObject(col, LocalDate.class);
            case 10: return rs.getObject(col, LocalTime.class);
            case 11: return rs.getObject(col, LocalDateTime.class);
            case -2: case -3: case -4:
            {
                byte[] b = rs.getBytes(col);
                return b != null && maxField > 0 && b.length > maxField ? Arrays.copyOf(b, maxField) : b;
            }
            default:
            {
                String s = rs.getString(col);
                return s != null && maxField > 0 && s.length() > maxField ? s.substring(0, maxField) : s;
            }
        }
        return rs.wasNull() ? null : v;
    }

    /** Writes indicator and value in the encoding of rtype t. */
    static void write(Wire w, Object v, int t) throws IOException
    {
        if (v == null)
        {
            w.writeInt(0);
            return;
        }
        w.writeInt(1);
        switch (t)
        {
            case -10: case -9: case -8: w.writeWstr((String) v); break;
            case -7: case -6: case 5: case 4: w.writeInt((Integer) v); break;
            case -5:
            {
                long l = (Long) v;
                w.writeInt((int) (l >>> 32));
                w.writeInt((int) l);
                break;
            }
            case 6: case 7: case 8: w.writeDouble((Double) v); break;
            case 9:
            {
                LocalDate d = (LocalDate) v;
                w.writeTimedate(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), 0, 0, 0, 0);
                break;
            }
            case 10:
            {
                LocalTime d = (LocalTime) v;
                w.writeTimedate(0, 0, 0, d.getHour(), d.getMinute(), d.getSecond(), d.getNano() / 1000);
                break;
            }
            case 11:
            {
                LocalDateTime d = (LocalDateTime) v;
                w.writeTimedate(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), d.getHour(), d.getMinute(),
                        d.getSecond(), d.getNano() / 1000);
                break;
            }
            case -2: case -3: case -4: w.writeBuf((byte[]) v); break;
            default: w.writeStr((String) v);
        }
    }

    /**
     * Reads one parameter value (indicator first) sent in the encoding of rtype t. Returns null,
     * LONG_DATA, the Java value, or an SQLException that binding will throw (bad date/time).
     */
    static Object read(Wire w, int t) throws IOException
    {
        int ind = w.readInt();
        if (ind == 0)
            return null;
        if (ind == 2)
            return LONG_DATA;
        if (ind != 1)
            throw new IOException("bad indicator " + ind);
        switch (t)
        {
            case -10: case -9: case -8: return w.readWstr();
            case -7: case -6: case 5: case 4: return w.readInt();
            case -5: return (long) w.readInt() << 32 | (w.readInt() & 0xffffffffL);
            case 6: case 7: case 8: return w.readDouble();
            case 9: case 10: case 11:
            {
                int[] d = w.readTimedate();
                try
                {
                    if (t == 9)
                        return LocalDate.of(d[0], d[1], d[2]);
                    LocalTime tm = LocalTime.of(d[3], d[4], d[5], d[6] * 1000);
                    return t == 10 ? tm : LocalDateTime.of(LocalDate.of(d[0], d[1], d[2]), tm);
                }
                catch (DateTimeException e)
                {
                    return new SQLException(e.getMessage(), "22007", 22007);
                }
            }
            case -2: case -3: case -4: return w.readBuf();
            default: return w.readStr();
        }
    }

    /** The value of a long-data byte sequence for rtype t. */
    static Object fromLongData(byte[] b, int t)
    {
        if (isBinary(t))
            return b;
        return new String(b, t <= -8 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
    }

    static void bind(PreparedStatement ps, int i, Object v) throws SQLException
    {
        if (v instanceof SQLException)
            throw (SQLException) v;
        ps.setObject(i, v);
    }

    /** The protocol's error code for an H2 error, else H2's own vendor code. */
    static int errCode(SQLException e)
    {
        switch (e.getErrorCode())
        {
            case 42102: case 42103: case 42104: return 13011;
            case 42101: return 13013;
            case 42122: return 13015;
            case 22012: return 13009;
            case 22018: case 22007: return 13039;
            case 57014: return 14533;
            default:
                if (e.getSQLState() != null && e.getSQLState().startsWith("23"))
                    return 10005;
                return e.getErrorCode() != 0 ? e.getErrorCode() : 50000;
        }
    }

    /** The server types (rtypes) that ctype (an rtype or a JDBC type code) converts to, ctype first. */
    static int[] converts(int ctype)
    {
        int f = rtype(ctype);
        List<Integer> r = new ArrayList<>();
        r.add(ctype);
        for (int t : ALL)
        {
            boolean ok;
            if (f == 0)
                ok = false;
            else if (isChar(f) || isChar(t))
                ok = true;
            else if (isNumber(f))
                ok = isNumber(t);
            else if (isBinary(f))
                ok = isBinary(t);
            else
                ok = t == f || t == 11 || (f == 11 && (t == 9 || t == 10));
            if (ok)
                r.add(t);
        }
        return r.stream().mapToInt(Integer::intValue).toArray();
    }

    private static final Pattern FIRST_WORDS = Pattern.compile(
            "^(?:\\s|\\(|\\{|--[^\\n]*|/\\*.*?\\*/)*([A-Za-z]+)(?:\\s+([A-Za-z]+))?", Pattern.DOTALL);

    /** rsettype of a statement from its first word (query: it returns a result set). */
    static int rsetType(String sql, boolean query)
    {
        Matcher m = FIRST_WORDS.matcher(sql);
        boolean found = m.find();
        String w = found ? m.group(1).toUpperCase(Locale.ROOT) : "";
        String w2 = found && m.group(2) != null ? m.group(2).toUpperCase(Locale.ROOT) : "";
        switch (w)
        {
            case "INSERT": case "UPDATE": case "DELETE": case "MERGE": return 2;
            case "CREATE": case "ALTER": case "DROP": case "GRANT": case "REVOKE": case "TRUNCATE": case "COMMENT": return 3;
            case "COMMIT": case "ROLLBACK": case "SAVEPOINT": case "RELEASE": case "START": return 4;
            case "CALL": return 5;
            case "SET": return w2.equals("TRANSACTION") ? 4 : 7;
            default: return query ? 1 : 0;
        }
    }

    private static final Pattern TYPES = Pattern.compile(
            "\\b(LONG\\s+WVARCHAR|LONG\\s+VARCHAR|LONG\\s+VARBINARY|WCHAR|WVARCHAR)\\b(\\s*\\(\\s*(\\d+)\\s*\\))?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Rewrites the server's type names that H2 lacks (outside quotes and comments): LONG VARCHAR
     * becomes CLOB, LONG VARBINARY BLOB, and the wide types become H2 domains whose names keep
     * the wide type; the CREATE DOMAIN statements they need are added to domains.
     */
    static String rewrite(String sql, List<String> domains)
    {
        StringBuilder out = new StringBuilder();
        int start = 0, i = 0, n = sql.length();
        while (i < n)
        {
            char c = sql.charAt(i);
            char d = i + 1 < n ? sql.charAt(i + 1) : 0;
            int end;
            if (c == '\'' || c == '"')
            {
                end = sql.indexOf(c, i + 1);
                while (end > 0 && end + 1 < n && sql.charAt(end + 1) == c)
                    end = sql.indexOf(c, end + 2);
            }
            else if (c == '-' && d == '-')
                end = sql.indexOf('\n', i);
            else if (c == '/' && d == '*')
                end = sql.indexOf("*/", i + 2) + 1;
            else
            {
                i++;
                continue;
            }
            if (end <= 0)
                end = n - 1;
            out.append(replaceTypes(sql.substring(start, i), domains)).append(sql, i, end + 1);
            i = start = end + 1;
        }
        return out.append(replaceTypes(sql.substring(start), domains)).toString();
    }

    private static String replaceTypes(String s, List<String> domains)
    {
        Matcher m = TYPES.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find())
        {
            String t = m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            String len = m.group(3), par = m.group(2) == null ? "" : m.group(2);
            String rep, dom = null, base = null;
            switch (t)
            {
                case "LONG VARCHAR": rep = "CLOB" + par; break;
                case "LONG VARBINARY": rep = "BLOB" + par; break;
                case "LONG WVARCHAR": dom = "LONG_WVARCHAR"; base = "CLOB"; rep = ""; break;
                default:
                    dom = len == null ? t : t + "_" + len;
                    base = t.substring(1) + (len == null ? "" : "(" + len + ")");
                    rep = "";
            }
            if (dom != null)
            {
                domains.add("CREATE DOMAIN IF NOT EXISTS PUBLIC." + dom + " AS " + base);
                rep = "PUBLIC." + dom + rep;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
