/*
 * Stores an XID's format id, global transaction id and branch qualifier along with its serialized
 * byte form, and can be built from either. The three-argument constructor checks the lengths and
 * writes the bytes, while the byte[] constructor parses them back into fields. SolidXAConnection
 * uses the first to convert the caller's Xid values and the second to read XIDs returned by
 * recover.
 */
package solid.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/*
 * XID implementation that also keeps the serialized form used by the
 * Solid JDBC driver: formatId, gtrid length and bqual length as 4-byte
 * big-endian integers, followed by the gtrid and bqual bytes.
 */

public class SolidXid implements Xid {

  /**
   * The same 64-byte limit that the standard Xid interface sets for both the gtrid and the bqual.
   */
  private final static int MAXLENGTH = 64; // Introduces a limit

  int formatId;

  byte[] gtrid;
  byte[] bqual;

  // Internal format required by the Solid JDBC driver.
  byte[] solidXid;

  int gtridLength;
  int bqualLength;

  public SolidXid(byte[] format) throws XAException {
    gtridLength = 0;
    bqualLength = 0;
    try {
      solidXid = format;
      int len = 0;
      int offset = 0;
      // Read in the fields that are at known locations.
      for (int i = 0; i < 3; i++) {
        // Reads three big-endian ints at offsets 0, 4 and 8 as formatId, gtrid length and bqual
        // length. For 00 00 00 01 | 00 00 00 02 | 00 00 00 01 | 0A 0B | 0C, this gives formatId 1,
        // gtrid {0A,0B} from offset 12, and bqual {0C} from offset 14.
        len = (((solidXid[0 + offset]&0xFF) << 24) |
               ((solidXid[1 + offset]&0xFF) << 16) |
               ((solidXid[2 + offset]&0xFF) << 8) |
               (solidXid[3 + offset]&0xFF));
        len = len & ~0;
        offset += 4;
        if (i == 0) {
          formatId = len;
        } else if (i == 1) {
          gtridLength = len;
        } else if (i == 2) {
          bqualLength = len;
        }
      }
      gtrid = new byte[gtridLength];
      bqual = new byte[bqualLength];
      for (int i=0; i<gtrid.length; i++) {
        gtrid[i]=solidXid[i+4+4+4];
      }
      for (int i=0; i<bqual.length; i++) {
        bqual[i]=solidXid[i+4+4+4+gtrid.length];
      }
    } catch (Exception e) {
      throw new XAException("XID in unsupported format.");
    }
  }

  public SolidXid(int formatId, byte[] gtrid, byte[] bqual) throws XAException {
    int offset = 0;
    // gtrid and bqual are stored without copying, so changing the caller's arrays later changes
    // what the getters return but not the bytes already serialized. A null array raises
    // NullPointerException instead of XAException.
    if (gtrid.length > MAXLENGTH ||
        bqual.length > MAXLENGTH ||
        gtrid.length < 0 ||
        bqual.length < 0) {
      throw new XAException("Illegal XID");
    }

    this.formatId = formatId;
    this.gtrid=gtrid;
    gtridLength = gtrid.length;
    this.bqual=bqual;
    bqualLength = bqual.length;

    solidXid = new byte[4+4+4+gtrid.length+bqual.length];
    // Write the XID into the solidXid object.
    byte[] buf1 = new byte[4]; // For formatId.
    byte[] buf2 = new byte[4]; // For gtrid length.
    byte[] buf3 = new byte[4]; // For bqual length.
    // The unsigned shifts write each int high byte first, which is the layout that the byte[]
    // constructor reads back.
    buf1[0] = (byte) (formatId>>>24);
    buf1[1] = (byte) (formatId>>>16);
    buf1[2] = (byte) (formatId>>>8);
    buf1[3] = (byte) (formatId);
    buf2[0] = (byte) (gtrid.length>>>24);
    buf2[1] = (byte) (gtrid.length>>>16);
    buf2[2] = (byte) (gtrid.length>>>8);
    buf2[3] = (byte) (gtrid.length);
    buf3[0] = (byte) (bqual.length>>>24);
    buf3[1] = (byte) (bqual.length>>>16);
    buf3[2] = (byte) (bqual.length>>>8);
    buf3[3] = (byte) (bqual.length);
    for (int n=0; n<buf1.length; n++) {
      solidXid[offset] = buf1[n];
      offset++;
    }
    for (int n=0; n<buf2.length; n++) {
      solidXid[offset] = buf2[n];
      offset++;
    }
    for (int n=0; n<buf3.length; n++) {
      solidXid[offset] = buf3[n];
      offset++;
    }
    for (int n=0; n<gtrid.length; n++) {
      solidXid[offset] = gtrid[n];
      offset++;
    }
    for (int n=0; n<bqual.length; n++) {
      solidXid[offset] = bqual[n];
      offset++;
    }
  }

  protected byte[] getSolidFormat() {
    return solidXid;
  }

  public byte[] getBranchQualifier() {
    return bqual;
  }

  public int getFormatId() {
    return formatId;
  }

  public byte[] getGlobalTransactionId() {
    return gtrid;
  }

}
