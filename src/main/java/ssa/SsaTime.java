/*
 * A time-of-day value as the SSA statement calls pass it: hour 0-23, minute and second.
 */
package ssa;

public final class SsaTime
{
    public int hour;
    public int minute;
    public int second;

    public SsaTime()
    {
    }

    public SsaTime(int hour, int minute, int second)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
