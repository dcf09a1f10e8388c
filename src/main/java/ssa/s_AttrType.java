/*
 * Description of one result column or parameter of a prepared statement, as the server sends it:
 * data type (SSA.RSSQLDT_*), character set, precision, length in bytes and name, then the
 * extended attributes of a result column (base schema, table and column, label and attribute
 * flags, the RS_RSETATTRFLAG bits of SSA_STMT). The exact scale and nullability follow the
 * descriptions in the reply and are set by s_Stmt.
 */
package ssa;

import java.io.IOException;

final class s_AttrType
{
    int s_rtype;
    int s_incodeset;
    int s_precision;
    int s_octetlength;
    int s_scale;
    boolean s_nullable = true;
    String s_name;
    String s_schema = "";
    String s_table = "";
    String s_column = "";
    String s_label;
    int s_aid;

    s_AttrType(int rtype, int incodeset, int precision, int octetlength, boolean scale, String name) throws IOException
    {
        s_rtype = rtype;
        s_incodeset = incodeset;
        s_precision = precision;
        s_octetlength = octetlength;
        s_scale = scale ? 1 : 0;
        s_name = name;
        s_label = name;
    }

    // The first triple names where a derived column comes from; the description keeps the
    // column's own names, the second triple.
    void setExtAttrs(String origSchema, String origTable, String origColumn, String schema, String table, String column, String label, int aid) throws IOException
    {
        s_schema = schema;
        s_table = table;
        s_column = column;
        if (label.length() > 0)
            s_label = label;
        s_aid = aid;
    }
}
