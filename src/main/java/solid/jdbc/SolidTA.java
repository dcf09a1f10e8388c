/*
 * Adapts one statement column between Java values and an SSA_STMT handle. Streamed parameter data,
 * from an InputStream or a Reader, is cut into chunks of the connection's blobsize. Each chunk is
 * sent with the put call chosen by getInstanceType, and EndPutLongParamData closes the parameter;
 * every handle call runs under the connection's s_mutex. Surrogate pairing is checked across chunk
 * borders by the isUTF16 methods. Every typed getter and setter throws by default, so a subclass
 * overrides only the conversions it supports; helpers check numeric narrowing and build Date, Time
 * and Timestamp values from fields through a Calendar.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

/** 
 * Base class for data type adapters.
 */
abstract class SolidTA
{
  /**
   * Codes a subclass returns from getInstanceType: TC sends 8-bit strings, TB sends binary and TW
   * sends UNICODE strings.
   */
  static final int TC = 1;
  static final int TB = 2;
  static final int TW = 3;
  SolidConnection s_connection;
  protected SSA_STMT stmtHandler_;
  protected int s_columnnumber_;
  protected int s_columnlen_;
  protected byte s_columndata_[];
  protected boolean s_isBlob_;
  /**
   * When true, TW byte streams are read as big-endian 16-bit pairs, and getRawBytes writes two
   * bytes per char; the constructor sets it false.
   */
  protected boolean isunicode;

  /**
   * Results of isUTF16: FALSE means a surrogate is out of place, and INCOMPLETE means the input
   * ends on a high surrogate whose low half must start the next chunk.
   */
  protected final static int UTF16_FALSE = 0;
  protected final static int UTF16_TRUE = 1;
  protected final static int UTF16_INCOMPLETE = 2;

  SolidTA(SolidConnection connection, SSA_STMT stmt, int columnnumber)
  {
    s_connection = connection;
    s_columnnumber_ = columnnumber;
    stmtHandler_ = stmt;
    isunicode = false;
  }

  /**
   * With -1, setData still reads the stream and ends the parameter, but the switch matches no
   * case, so no chunk is put.
   */
  int getInstanceType()
  {
    return -1;
  }

  protected void s_Chk() throws SQLException
  {
    s_connection.s_Chk();
  }

  /**
   * Here length counts bytes. When a TC column is on a UTF-8 connection, characters are decoded
   * and then re-encoded, so a chunk's byte count can differ from its char count. A zero length
   * still runs the loop once, with an empty chunk, before the end call.
   */
  protected void setData(InputStream input_stream, int length) throws SQLException
  {
    s_Chk();
    SolidDriver.println("SolidTA.setData(InputSteam, int) begin ... ", 3);
    try
    {
      int left = length;
      int blobsize = s_connection.blobsize;
      boolean more = true;
      boolean InUTF16Sequence = false;
      byte bytes[] = null;
      char chars[] = null;
      Reader reader = null;
      boolean utf8 = false;
      // The reader is used only for TC columns on a UTF-8 connection; the other types read raw
      // bytes.
      if (s_connection.isUTF8 && getInstanceType() == TC)
      {
        reader = new InputStreamReader(input_stream, "UTF-8");
        utf8 = true;
      }
      while (more) 
      { 
        SolidDriver.println("SolidTA.setData(InputSteam, int) inside while", 4);
        int count = blobsize;
        // Note: We read SolidConnection.blobsize bytes at a time from the stream !
        if (left <= blobsize)
        {
          // The last chunk is sized to exactly what is left. Example: length 10 with blobsize 4
          // gives chunks of 4, 4 and 2.
          more = false;
          count = left;
          bytes = new byte[count];
          chars = new char[blobsize];
        }
        else
        {
          // Full-size buffers are allocated once and reused for every full chunk.
          if (bytes == null)
            bytes = new byte[blobsize];
          if (chars == null)
            chars = new char[blobsize];
        }
        if (getInstanceType() == TW && !isunicode)
        {
          for (int i1 = 0; i1 < count; i1++)
            chars[i1] = (char)input_stream.read();

        }
        else if (utf8)
        {
          // Trace with blobsize 4 and length 6: four chars such as "abcé" encode to 5 bytes, so
          // count becomes 5 and more stays true (6 > 5). One byte is then left, which is read as
          // the final chunk. At end of stream nread is -1, Math.max yields an empty string, and
          // zero bytes are sent.
          int nread = reader.read(chars, 0, count);
          bytes = (new String(chars,0,Math.max(nread, 0))).getBytes("UTF-8");
          // the length counts bytes: go on until that many are read or the stream ends
          count = bytes.length;
          more = nread != -1 && left > count;
        }
        else
        {
          // readNBytes blocks until count bytes arrive or the stream ends. A short read trims the
          // array so that puts use only the real bytes, and stops the loop.
          int n = input_stream.readNBytes(bytes, 0, count);
          if (n < count)
          {
            bytes = Arrays.copyOf(bytes, n);
            more = false;
          }
        } 
        left -= count;
        switch (getInstanceType())
        {
          case TC:
            // bytes.length is passed rather than count because the array may have been trimmed.
            synchronized (s_connection.s_mutex)
            {
              stmtHandler_.PutLong8BitStringParam(s_columnnumber_, bytes, bytes.length);
              break;
            }

          case TW:
          {
            int c;
            if (isunicode)
            {
              // If parameter is UNICODE
              synchronized (s_connection.s_mutex)
              {
                // The chunk's bytes are paired big-endian into chars before the surrogate check.
                String s = unicodebytesToString(bytes);
                // InUTF16Sequence carries over from the previous chunk, so a high surrogate that
                // ends one chunk is accepted when its low surrogate starts the next one. A
                // misplaced surrogate reports D1009 through s_AddAndThrowError.
                c = isUTF16(s, InUTF16Sequence);
                if (c == UTF16_FALSE)
                  s_connection.s_AddAndThrowError("D1009"); 
                else if (c == UTF16_INCOMPLETE)
                  InUTF16Sequence = true;
                else
                  InUTF16Sequence = false;

                stmtHandler_.PutLongUNICODEParam(s_columnnumber_, s);
              }
            }
            else
            {
              // Parameter is not UNICODE
              synchronized (s_connection.s_mutex)
              {
                // Each char here holds one byte read by read(), so the string has count chars.
                String s = new String(chars, 0, count);
                c = isUTF16(s, InUTF16Sequence);
                if (c == UTF16_FALSE)
                  s_connection.s_AddAndThrowError("D1009"); 
                else if (c == UTF16_INCOMPLETE)
                  InUTF16Sequence = true;
                else
                  InUTF16Sequence = false;

                stmtHandler_.PutLongUNICODEParam(s_columnnumber_, s);
              }
            } //else parameter is UNICODE
            break;

          } //case TW

          case TB: // If parameter is byte array
            synchronized (s_connection.s_mutex)
            {
              stmtHandler_.PutLongBinaryParam(s_columnnumber_, bytes);
            }
          break;

        } //switch getInstanceType()

      } //while still data to send
      // The end call follows all chunks, so the handle sees the parameter closed only after the
      // last put.
      synchronized (s_connection.s_mutex)
      {
        stmtHandler_.EndPutLongParamData(s_columnnumber_);
      }
      // A high surrogate left open at the end of the stream is reported only after the parameter
      // was ended.
      if (InUTF16Sequence)
        s_connection.s_AddAndThrowError("D1009");
    }
    catch(SsaException ssaexception)
    {
      s_connection.s_AddAndThrowError(ssaexception);
    }
    catch(IOException ioexception)
    {
      SolidDriver.println(ioexception, "IOException", 2);
      s_connection.s_AddAndThrowError("D1009");
    }
  }

  /**
   * Builds chars from big-endian byte pairs; an odd trailing byte is dropped. Example: {0x00,
   * 0x41, 0x30} gives "A". Java evaluates the two i++ from left to right, so the high byte comes
   * first.
   */
  String unicodebytesToString(byte unicodebytes[])
  {
    StringBuffer stringbuffer = new StringBuffer("");
    for (int i = 0; i < unicodebytes.length - 1;)
    {
      char c = (char)(unicodebytes[i++] << 8 | unicodebytes[i++] & 0xff);
      stringbuffer.append(c);
    }
    return stringbuffer.toString();
  }

  protected int isUTF16(char input[], boolean InSequence)
  {
    int utf16 = UTF16_TRUE;
    boolean InUTF16Sequence = InSequence;
    for (int i = 0; i < input.length; i ++)
    {
      if (InUTF16Sequence)
        if (input[i] < '\uDC00' || input[i] > '\uDFFF')
        {
          utf16 = UTF16_FALSE;
          break;
        }
        else
          InUTF16Sequence = false;
      else
        if (input[i] >= '\uD800' && input[i] <= '\uDBFF')
          InUTF16Sequence = true;
        else if (input[i] >= '\uDC00' && input[i] <= '\uDFFF')
        {
          utf16 = UTF16_FALSE;
          break;
        } 
    }
    if (utf16 == UTF16_FALSE)
      return UTF16_FALSE;
    else
    {
      if (InUTF16Sequence)
        // You cannot end the UNICODE stream by incomplete UTF-16 sequence
        return UTF16_INCOMPLETE;
      else
        return UTF16_TRUE;
    }
  }

  protected int isUTF16(String input, boolean InSequence)
  {
    return isUTF16(input.toCharArray(), InSequence);
  }


  /**
   * Starts with no open sequence, so a string ending on a high surrogate counts as false.
   */
  protected boolean isUTF16(String input)
  {
    if (isUTF16(input.toCharArray(), false) == UTF16_TRUE)
      return true;
    else
      return false;
  }

  /**
   * Here length counts chars. Full chunks come from readFully; a short read trims the buffer and
   * ends the loop. TC and TB convert chars with getRawBytes, and TW sends them as UNICODE with the
   * same carried surrogate check as the byte-stream variant.
   */
  protected void setData(Reader input, int length)
    throws SQLException
  {
    s_Chk();
    try
    {
      int left = length;
      int totalRead = 0;
      int blobsize = s_connection.blobsize;
      char chars[] = new char[blobsize];
      boolean more = true;
      boolean InUTF16Sequence = false;
      while (more) 
      { 
        if (left >= blobsize)
        {
          int nread = readFully(input, chars, blobsize);
          if (nread < blobsize)
          {
            chars = Arrays.copyOf(chars, nread);
            more = false;
          }
          totalRead += blobsize;
          left -= blobsize;
          // When length is an exact multiple of blobsize, the loop stops here without an extra
          // empty chunk. Example: length 8 with blobsize 4 gives two puts.
          if (left == 0)
            more = false;
        }
        else
        {
          // Handles the remainder, including a zero length, where an empty chunk is put before the
          // end call.
          char part[] = new char[left];
          int nread = readFully(input, part, left);
          if (nread > 0)
          {
            chars = new char[nread];
            System.arraycopy(part, 0, chars, 0, nread);
          }
          else
          {
            chars = new char[0];
          }
          more = false;
        } 
        switch (getInstanceType())
        {
          case TC:
            synchronized (s_connection.s_mutex)
            {
              byte bytes[] = getRawBytes(chars);
              stmtHandler_.PutLong8BitStringParam(s_columnnumber_, bytes, bytes.length);
              break;
            }

          case TW:
            synchronized (s_connection.s_mutex)
            {
              String s = new String(chars);
              int c = isUTF16(s, InUTF16Sequence);
              if (c == UTF16_FALSE)
                s_connection.s_AddAndThrowError("D1009"); 
              else if (c == UTF16_INCOMPLETE)
                InUTF16Sequence = true;
              else
                InUTF16Sequence = false;
              stmtHandler_.PutLongUNICODEParam(s_columnnumber_, s);
            }
            break;

          case TB:
            synchronized (s_connection.s_mutex)
            {
              byte bytes[] = getRawBytes(chars);
              stmtHandler_.PutLongBinaryParam(s_columnnumber_, bytes);
              break;
            }
        }
      }
      synchronized (s_connection.s_mutex)
      {
        stmtHandler_.EndPutLongParamData(s_columnnumber_);
      }
      if (InUTF16Sequence)
        s_connection.s_AddAndThrowError("D1009");
    }
    catch(SsaException ssaexception)
    {
      s_connection.s_AddAndThrowError(ssaexception);
    }
    catch(IOException ioexception)
    {
      SolidDriver.println(ioexception, "IOException", 2);
      s_connection.s_AddAndThrowError("D1009");
    }
  }
  
  // reads len chars, or fewer only where the stream ends
  private static int readFully(Reader input, char chars[], int len) throws IOException
  {
    int n = 0;
    // Reader.read may return fewer chars than asked, hence the loop; a len of 0 returns 0 without
    // reading.
    for (int r; n < len && (r = input.read(chars, n, len - n)) != -1; )
      n += r;
    return n;
  }

  private byte[] getRawBytes(char chars[]) throws SQLException
  {
    StringBuffer stringbuffer = new StringBuffer(String.valueOf(chars));
    byte bytes[] = null;
    if (isunicode)
      bytes = new byte[2 * stringbuffer.length()];
    else
      bytes = new byte[stringbuffer.length()];
    int i = 0;
    for (int j = 0; j < stringbuffer.length();)
    {
      char c = stringbuffer.charAt(j);
      if (isunicode)
      {
        bytes[i] = (byte)(c >> 8);
        i++;
      }
      else if (c >> 8 != 0)
      {
        throw new SQLException("[Solid JDBC 6.5.0.0 Build 0010]  Attempt to set UNICODE character to ASCII character field");
      }
      bytes[i] = (byte)(c & 0xff);
      i++;
      j++;
    }
    return bytes;
  }

  /**
   * Always throws; the default getters call it, so their following return statements only satisfy
   * the compiler.
   */
  void s_InvAss() throws SQLException
  {
    throw new SQLException("[Solid JDBC 6.5.0.0 Build 0010]  Invalid Assignment");
  }

  /**
   * Always throws; the default setters call it.
   */
  void s_InvCnv() throws SQLException
  {
    throw new SQLException("[Solid JDBC 6.5.0.0 Build 0010]  Invalid Conversion ");
  }

  void s_InvDt() throws SQLException
  {
    throw new SQLException("[Solid JDBC 6.5.0.0 Build 0010]  Invalid Date");
  }

  /**
   * Negates a negative value, then requires every set bit to lie inside the mask l1, else it
   * reports 22005. With mask 0xFF, 300 fails because 300 & 255 is 44, while -200 passes as 200.
   */
  void s_ChkInt(SolidResultSet solidresultset, long l, long l1) throws SQLException
  {
    long l2 = l;
    if (l2 < 0L)
      l2 = -l2;
    if (l2 != (l2 & l1))
      s_connection.s_AddAndThrowError("22005");
  }

  /**
   * The int cast truncates toward zero and saturates, so a huge value still fails the -128..255
   * range check. Example: 3.7 becomes 3, passes the range and raises a truncation warning; 300.0
   * throws.
   */
  void ChkDoubleToByte(SolidResultSet solidresultset, double d) throws SQLException
  {
    int i = (int)d;
    if (i > 255 || i < -128)
    {
      throw new SQLException("[Solid JDBC 6.5.0.0 Build 0010]  Invalid Conversion ");
    }
    else
    {
      if (d != i)
        solidresultset.DataTruncWrn(s_columnnumber_, 16, 3);
      return;
    }
  }

  /**
   * Same pattern with the -32768..32767 range; the thrown exception carries 07006 as its message.
   */
  void ChkDoubleToShort(SolidResultSet solidresultset, double d) throws SQLException
  {
    int i = (int)d;
    if (i > 32767 || i < -32768)
    {
      throw new SQLException("07006");
    }
    else
    {
      if (d != i)
        solidresultset.DataTruncWrn(s_columnnumber_, 16, 5);
      return;
    }
  }

  /**
   * Casting to long before comparing catches values outside int range: 3e9 becomes 3000000000,
   * which exceeds Integer.MAX_VALUE and throws.
   */
  void ChkDoubleToInt(SolidResultSet solidresultset, double d) throws SQLException
  {
    long l = (long)d;
    if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE)
    {
      throw new SQLException("07006");
    }
    else
    {
      if (d != l)
        solidresultset.DataTruncWrn(s_columnnumber_, 16, 10);
      return;
    }
  }

  /**
   * Only a fractional part is checked. A value beyond long range differs from its saturated cast,
   * so it warns rather than throws.
   */
  void ChkDoubleToLong(SolidResultSet solidresultset, double d) throws SQLException
  {
    if (d != (long)d)
      solidresultset.DataTruncWrn(s_columnnumber_, 16, 10);
  }

  /**
   * Drops the connection, data and handle references; any later s_Chk would then dereference a
   * null connection.
   */
  void s_clear()
  {
    s_connection = null;
    s_columndata_ = null;
    stmtHandler_ = null;
  }

  /**
   * The base class ignores the limit; subclasses may override it.
   */
  void setMaxFieldSize(int i)
  {
  }

  /**
   * Each subclass must supply string conversion; every other getter and setter below throws until
   * it is overridden.
   */
  abstract String getString(SolidResultSet solidresultset) throws SQLException ;
  abstract void setString(String s) throws SQLException ;

  boolean getBoolean(SolidResultSet solidresultset) throws SQLException 
  {
    s_InvAss();
    return false;
  }
  void setBoolean(boolean x) throws SQLException
  {
    s_InvCnv();
  }

  byte getByte(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0;
  }
  void setByte(byte x) throws SQLException
  {
    s_InvCnv();
  }

  short getShort(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0;
  }
  void setShort(short x) throws SQLException
  {
    s_InvCnv();
  }

  int getInt(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0;
  }
  void setInt(int i) throws SQLException
  {
    s_InvCnv();
  }

  long getLong(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0;
  }

  void setLong(long l) throws SQLException
  {

    s_InvCnv();
  }

  float getFloat(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0.0F;
  }
  void setFloat(float f) throws SQLException
  {
    s_InvCnv();
  }

  double getDouble(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return 0.0D;
  }
  void setDouble(double d) throws SQLException
  {
    s_InvCnv();
  }

  BigDecimal getBigDecimal(SolidResultSet solidresultset, int i) throws SQLException
  {
    s_InvAss();
    return null;
  }

  BigDecimal getBigDecimal(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setBigDecimal(BigDecimal bigdecimal) throws SQLException
  {
    s_InvCnv();
  }

  byte[] getBytes(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setBytes(byte x[]) throws SQLException
  {
    s_InvCnv();
  }

  Date getDate(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  Date getDate(SolidResultSet solidresultset, Calendar calendar) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setDate(Date date) throws SQLException
  {
    s_InvCnv();
  }
  void setDate(Date date, Calendar calendar) throws SQLException
  {
    s_InvCnv();
  }
  void setTime(Time time, Calendar calendar) throws SQLException
  {
    s_InvCnv();
  }
 void setTimestamp(Timestamp timestamp, Calendar calendar) throws SQLException
  {
    s_InvCnv();
  }
 
 
  Time getTime(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }

  Time getTime(SolidResultSet solidresultset, Calendar calendar) throws SQLException
  {
    s_InvAss();
    return null;
  }

  Timestamp getTimestamp(SolidResultSet solidresultset, Calendar calendar) throws SQLException
  {
    s_InvAss();
    return null;
  }
  
  void setTime(Time time) throws SQLException
  {
    s_InvCnv();
  }

  Timestamp getTimestamp(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setTimestamp(Timestamp timestamp) throws SQLException
  {
    s_InvCnv();
  }

  InputStream getAsciiStream(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setAsciiStream(InputStream inputstream, int i) throws SQLException
  {
    s_InvCnv();
  }

  InputStream getUnicodeStream(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setUnicodeStream(InputStream inputstream, int i) throws SQLException
  {
    s_InvCnv();
  }

  InputStream getBinaryStream(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  void setBinaryStream(InputStream inputstream, int i) throws SQLException
  {
    s_InvCnv();
  }

    public Reader getCharacterStream(SolidResultSet solidresultset ) throws SQLException
    {
        s_InvAss();
        return null;
    }

    void setCharacterStream(Reader reader, int i ) throws SQLException
    {
        s_InvCnv();
    }


  /**
   * month is 1-based and shifted to Calendar's 0-based index. Time and milliseconds are zeroed,
   * giving midnight in the calendar's zone; a passed calendar is modified, and null uses the
   * default zone.
   */
  protected Date createDate(int year, int month, int date, Calendar pcal)
      throws Exception 
  {
    Calendar cal;
    if (pcal == null)
    {
      cal = Calendar.getInstance();
    }
    else
    {
      cal = pcal;
    }
    cal.set(year, month - 1, date,
        0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return new Date(cal.getTime().getTime());
  }

  /**
   * Pins the date part to the epoch day and zeroes milliseconds, so only the clock fields and the
   * calendar's zone set the value.
   */
  protected Time createTime(int hours, int minutes, int seconds, Calendar pcal)
      throws Exception 
  {
    Calendar cal;
    if (pcal == null)
    {
      cal = Calendar.getInstance();
    }
    else
    {
      cal = pcal;
    }
    cal.set(1970, 0, 1, hours, minutes, seconds);
    cal.set(Calendar.MILLISECOND, 0);
    return new Time(cal.getTime().getTime());
  }

  /**
   * Milliseconds are not cleared here, but setNanos replaces the whole fractional second, so only
   * nanos defines the sub-second part.
   */
  protected Timestamp createTimestamp(int year, int month, int date,
      int hours, int minutes, int seconds, int nanos, Calendar pcal)
      throws Exception 
  {
    Calendar cal;
    if (pcal == null)
    {
      cal = Calendar.getInstance();
    }
    else
    {
      cal = pcal;
    }
    cal.set(year, month - 1, date, hours, minutes, seconds);
    Timestamp ts = new Timestamp(cal.getTime().getTime());
    ts.setNanos(nanos);
    return ts;
  }


  /**
   * Each subclass sends its bound value to the statement handle here.
   */
  public abstract void setParameterData() throws SQLException; 

  /**
   * LOB access is refused unless a subclass overrides it.
   */
  Blob getBlob(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }

  Clob getClob(SolidResultSet solidresultset) throws SQLException
  {
    s_InvAss();
    return null;
  }
  

}
