/*
 * A date value as the SSA statement calls pass it: year, month 1-12 and day of month.
 */
package ssa;

public final class SsaDate
{
    public int year;
    public int month;
    public int day;

    public SsaDate()
    {
    }

    public SsaDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
