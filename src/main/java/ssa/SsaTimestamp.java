/*
 * A timestamp value as the SSA statement calls pass it: the fields of SsaDate and SsaTime plus
 * the fraction of the second in nanoseconds. The RPC wire carries the fraction in microseconds.
 */
package ssa;

public final class SsaTimestamp
{
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int fraction;

    public SsaTimestamp()
    {
    }

    public SsaTimestamp(int year, int month, int day, int hour, int minute, int second, int fraction)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = fraction;
    }
}
