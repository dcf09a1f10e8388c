/*
 * The connection property list of an RPC connection. Settings of the Dbc and what the server
 * reported at login are read from and written to the s_Dbc; conversion info is asked from the
 * server (RPC 14) when first needed. The SQL capability answers that the server does not report
 * are fixed here. The list works on a Dbc that is not connected yet, so that the login settings
 * (354, 6, 7, 406, 408, 409) can be made before Connect. An id the list does not have raises
 * HY092.
 */
package ssa;

final class s_PropDbc implements SSA_PROP
{
    private static final String[] KEYWORDS = { "ASSERTION", "CATALOG", "CASCADED", "CONNECT",
        "CONSTRAINTS", "CORRESPONDING", "DEFERRABLE", "DEFERRED", "DIAGNOSTICS", "DOMAIN",
        "EXCEPTION", "EXTERNAL", "GET", "GLOBAL", "IDENTITY", "IMMEDIATE", "INITIALLY", "MODULE",
        "NAMES", "NATURAL", "PRESERVE", "READ", "SECTION", "SESSION", "SPACE", "TEMPORARY",
        "TRANSLATION", "WORK" };
    private static final String[] NUMERIC_FUNCTIONS = { "ABS", "ACOS", "ASIN", "ATAN", "ATAN2",
        "CEILING", "COS", "COT", "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI", "POWER",
        "RADIANS", "RAND", "ROUND", "SIGN", "SIN", "SQRT", "TAN", "TRUNCATE" };
    private static final String[] STRING_FUNCTIONS = { "ASCII", "CHAR", "CONCAT", "INSERT",
        "LCASE", "LEFT", "LENGTH", "LOCATE", "LTRIM", "REPEAT", "REPLACE", "RIGHT", "RTRIM",
        "SOUNDEX", "SPACE", "SUBSTRING", "UCASE" };
    private static final String[] SYSTEM_FUNCTIONS = { "DATABASE", "IFNULL", "USER" };
    private static final String[] TIMEDATE_FUNCTIONS = { "CURDATE", "CURTIME", "DAYNAME",
        "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "HOUR", "MINUTE", "MONTH", "MONTHNAME", "NOW",
        "QUARTER", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "WEEK", "YEAR" };

    private final s_Dbc dbc;

    s_PropDbc(s_Dbc dbc)
    {
        this.dbc = dbc;
    }

    private static SsaException noProp()
    {
        return new SsaException("HY092");
    }

    public boolean GetBooleanProperty(int prop, int sub) throws SsaException
    {
        switch (prop)
        {
            case 9:
                return dbc.getAutoCommit();
            case 10:
                return dbc.getReadOnly();
            case 129:
            case 130:
                return dbc.getCursorCloseAtEndTran();
            case 351:
                return dbc.supp_catalog();
            case 393:
                return dbc.getCharPadding();
            case 410:
                return dbc.isUTF8();
            case 175:   // positioned update (11) and delete (12)
            case 132:   // scroll-sensitive cursors
            case 180:   // GROUP BY restricted to the select list
            case 214:   // no LIKE escape clause
            case 231:   // max row size includes long values
            case 240:   // no non-nullable columns
            case 250:   // no ORDER BY of unselected columns
                return false;
            case 237:   // one result set at a time
            case 36:
            case 37:
            case 56:
            case 61:
            case 85:
            case 86:
            case 87:
            case 133:
            case 261:
            case 176:
            case 178:
            case 212:
            case 238:
            case 241:
            case 245:
            case 256:
            case 257:
            case 258:
            case 259:
            case 260:
            case 267:
            case 269:
            case 270:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 346:
            case 347:
            case 348:
            case 349:
                return true;
            default:
                throw noProp();
        }
    }

    public int GetIntegerProperty(int prop, int sub) throws SsaException
    {
        switch (prop)
        {
            case 5:
                return dbc.getTransactionIsolation();
            case 6:
                return dbc.getConnectTimeoutMs();
            case 7:
                return dbc.getExecTimeoutMs();
            case 154:
                return dbc.getDBMSCodeBaseInt();
            case 157:
                return dbc.getDefaultTransactionIsolation();
            case 182:
                return SSA.SSA_IDCASE_UPPER;
            case 253:
                return dbc.get_mixedcasequoteid();
            case 405:
                return dbc.getPageSize();
            case 215:   // binary literal
            case 217:   // character literal
            case 230:   // row size
            case 233:   // statement length
                return 32000;
            case 216:   // catalog name
            case 218:   // column name
            case 225:   // cursor name
            case 229:   // procedure name
            case 232:   // schema name
            case 234:   // table name
            case 236:   // user name
                return 254;
            case 219:   // columns in GROUP BY
            case 220:   // columns in an index
            case 221:   // columns in ORDER BY
            case 222:   // columns in a select list
            case 223:   // columns in a table
            case 235:   // tables in a select
                return 1000;
            case 226:   // connections
            case 228:   // index length
                return 0;
            default:
                throw noProp();
        }
    }

    public String GetStringProperty(int prop, int sub) throws SsaException
    {
        switch (prop)
        {
            case 134:
                return dbc.get_current_catalog();
            case 152:
                return dbc.getProductname();
            case 153:
                return dbc.getProductversion();
            case 251:
                return "procedure";
            case 255:
                return "schema";
            case 350:
                return dbc.getUsername();
            default:
                throw noProp();
        }
    }

    private static String[] stringArray(int prop) throws SsaException
    {
        switch (prop)
        {
            case 17:
                return KEYWORDS;
            case 20000:
                return NUMERIC_FUNCTIONS;
            case 20001:
                return STRING_FUNCTIONS;
            case 20002:
                return SYSTEM_FUNCTIONS;
            case 20003:
                return TIMEDATE_FUNCTIONS;
            default:
                throw noProp();
        }
    }

    public int GetStringPropArrayElemCount(int prop, int sub) throws SsaException
    {
        return stringArray(prop).length;
    }

    public String GetStringPropArrayElem(int prop, int sub, int index) throws SsaException
    {
        return stringArray(prop)[index];
    }

    public int GetIntegerPropArrayElemCount(int prop, int sub) throws SsaException
    {
        if (prop != 11)
            throw noProp();
        return dbc.getConvertInfoCount(sub);
    }

    public int GetIntegerPropArrayElem(int prop, int sub, int index) throws SsaException
    {
        if (prop != 11)
            throw noProp();
        return dbc.getConvertInfoElement(sub, index);
    }

    public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException
    {
        switch (prop)
        {
            case 9:
                dbc.setAutoCommit(value);
                break;
            case 10:
                dbc.setReadOnly(value);
                break;
            case 354:
                dbc.set_admin_only(value);
                break;
            default:
                throw noProp();
        }
    }

    public void SetIntegerProperty(int prop, int sub, int value) throws SsaException
    {
        switch (prop)
        {
            case 5:
                dbc.setTransactionIsolation(value);
                break;
            case 6:
                dbc.setConnectTimeoutMs(value);
                break;
            case 7:
                dbc.setExecTimeoutMs(value);
                break;
            case 406:
                dbc.set_idle_timeout(value);
                break;
            default:
                throw noProp();
        }
    }

    public void SetStringProperty(int prop, int sub, String value) throws SsaException
    {
        if (prop != 408 && prop != 409)
            throw noProp();
        try
        {
            dbc.setSqlPassthruMode(Integer.parseInt(value.trim()));
        }
        catch (NumberFormatException e)
        {
            throw new SsaException("S1009");
        }
    }
}
