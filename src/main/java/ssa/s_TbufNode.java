/*
 * One entry of a statement's row buffer: a row of values, or a marker for the beginning (row
 * number 0) or the end of the result set. The row number is the row's absolute position in the
 * result set.
 */
package ssa;

final class s_TbufNode
{
    boolean _isBOSorEOS;
    s_AttrVal[] _attrs;
    int _rowno;
    s_TbufNode _prev;
    s_TbufNode _next;

    s_TbufNode(boolean isBOSorEOS, s_AttrVal[] attrs, int rowno)
    {
        _isBOSorEOS = isBOSorEOS;
        _attrs = attrs;
        _rowno = rowno;
    }
}
