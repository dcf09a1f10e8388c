/*
 * Client-side row buffer of one executing statement: a list of rows read ahead from the server,
 * in result order, with markers where the set begins or ends. Every entry knows its absolute
 * row number, and the buffer keeps the number of the current position (0 before the first row)
 * even when it is cleared, so rows read after a clear are numbered from there and the position
 * can be sent to the server. Moving onto a marker leaves no current row; the end marker stays
 * put when moving forward and the begin marker when moving back.
 */
package ssa;

import java.io.IOException;

final class s_Tbuf
{
    private final s_StmtPrepInfo prepinfo;
    private s_TbufNode head = null;
    private s_TbufNode tail = null;
    private s_TbufNode cur = null;
    // With no current entry: true before the head, false after the tail.
    private boolean beforehead = true;
    private int curpos = 0;

    s_Tbuf(s_StmtPrepInfo prepinfo) throws SsaException
    {
        this.prepinfo = prepinfo;
    }

    private s_AttrVal[] newrow() throws SsaException
    {
        s_AttrVal[] row = new s_AttrVal[prepinfo.s_colcount];
        for (int i = 0; i < row.length; i++)
            row[i] = s_AttrVal.valueObjectFactory(prepinfo.getColType(i));
        return row;
    }

    private void linklast(s_TbufNode n)
    {
        n._prev = tail;
        if (tail != null)
            tail._next = n;
        else
            head = n;
        tail = n;
    }

    private void linkfirst(s_TbufNode n)
    {
        n._next = head;
        if (head != null)
            head._prev = n;
        else
            tail = n;
        head = n;
    }

    private int nextrowno()
    {
        return tail != null ? tail._rowno + 1 : curpos + 1;
    }

    s_AttrVal[] addlast() throws SsaException
    {
        s_TbufNode n = new s_TbufNode(false, newrow(), nextrowno());
        linklast(n);
        return n._attrs;
    }

    s_AttrVal[] addfirst() throws SsaException
    {
        s_TbufNode n = new s_TbufNode(false, newrow(), head != null ? head._rowno - 1 : curpos - 1);
        linkfirst(n);
        return n._attrs;
    }

    void addEOSlast()
    {
        linklast(new s_TbufNode(true, null, nextrowno()));
    }

    // At the start of an execution (fetched == false) the new begin marker becomes the current
    // position.
    void addBOSfirst(boolean fetched)
    {
        s_TbufNode n = new s_TbufNode(true, null, 0);
        linkfirst(n);
        if (!fetched)
        {
            cur = n;
            curpos = 0;
        }
    }

    void clear()
    {
        head = tail = cur = null;
        beforehead = true;
    }

    // After rows were read in a direction, the next move in that direction returns the first of
    // them; the current entry stays current when it was read again.
    void setpos(boolean forward)
    {
        s_TbufNode edge = forward ? head : tail;
        if (edge != null && edge._rowno == curpos)
            cur = edge;
        else
        {
            cur = null;
            beforehead = forward;
        }
    }

    private s_TbufNode moveto(s_TbufNode n)
    {
        if (n != null)
        {
            cur = n;
            curpos = n._rowno;
        }
        return n;
    }

    s_TbufNode getnext() throws SsaException
    {
        if (cur == null)
            return moveto(beforehead ? head : null);
        if (cur._isBOSorEOS && cur._rowno != 0)
            return cur;
        return moveto(cur._next);
    }

    s_TbufNode getprev() throws SsaException
    {
        if (cur == null)
            return moveto(beforehead ? null : tail);
        if (cur._isBOSorEOS && cur._rowno == 0)
            return cur;
        return moveto(cur._prev);
    }

    int getpos() throws IOException
    {
        return curpos;
    }

    void clear_keepcurrent() throws IOException
    {
        if (cur == null)
        {
            clear();
            return;
        }
        cur._prev = cur._next = null;
        head = tail = cur;
    }
}
