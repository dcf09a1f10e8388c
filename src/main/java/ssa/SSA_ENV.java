/*
 * Trace output of the SSA layer. Tracing is on while java.sql.DriverManager has a log writer,
 * and each line goes to that writer.
 */
package ssa;

import java.sql.DriverManager;

final class SSA_ENV
{
    private SSA_ENV()
    {
    }

    static boolean traceif()
    {
        return DriverManager.getLogWriter() != null;
    }

    static void println(int level, int uid, int stmtid, String text, String msg)
    {
        if (!traceif())
            return;
        DriverManager.println("SSA:" + level + ":" + uid + ":" + stmtid + ":" + text
                              + (msg != null ? ":" + msg : ""));
    }
}
