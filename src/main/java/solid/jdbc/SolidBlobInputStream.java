/*
 * An InputStream that reads a large column in chunks of at most the connection's blobsize bytes,
 * through the statement handler. read() calls getData whenever byte_count reaches a multiple of
 * max, then hands out bytes from buf. TC and TB chunks arrive as raw bytes. TW chunks arrive as
 * strings and are turned into bytes: the low byte of each char, or two bytes per char when
 * isunicode is set. close drops the handler and buffer, and later reads return -1.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;

import ssa.SSA_STMT;
import ssa.SsaException;

public class SolidBlobInputStream extends InputStream {
    /**
     * Stays -1 until the first TW fetch, then totals the bytes from all TW chunks; read compares
     * byte_count against it to find the end.
     */
    private int total_sw_available_ = -1;
    byte buf[];

    /**
     * max comes from blobsize and must be nonzero, because read computes byte_count % max.
     */
    public SolidBlobInputStream(int columnNumber, SSA_STMT stmthandler, int columnLength, int maxfieldsize, SolidTA blobobject) {
        col_no = -1;
        col_len = 0;
        byte_count = 0;
        stmtHandler = null;
        max = 0;
        index = 0;
        s_value = null;
        s_isclosed = false;
        sw_available_ = -1;
        isunicode = false;
        SolidDriver.println("SolidBlobInputStream' Constructor begin ...", 3);
        col_no = columnNumber;
        stmtHandler = stmthandler;
        col_len = columnLength;
        this.maxfieldsize = maxfieldsize;
        blob_sta = blobobject;
        max = blob_sta.s_connection.blobsize;
    }

    /**
     * Sizes buf to the smaller of max and the bytes left from offset i. With col_len 10000, max
     * 4096 and i 8192, it allocates 1808 bytes.
     */
    int arrayIntialization(int i) {
        int j = 0;
        if (col_len - i > max) {
            j = max;
        } else {
            j = col_len - i;
        }
        buf = new byte[j];
        return j;
    }

    /**
     * i is the byte offset where the chunk starts; sw_available_ receives the amount the handler
     * reports.
     */
    protected void getData(int i) throws IOException {
        SolidDriver.println("SolidBlobInputStream.getData(int) begin ...", 3);
        try {
            switch (blob_sta.getInstanceType()) {
            case SolidTA.TC:
                int n = arrayIntialization(i);
                sw_available_ = stmtHandler.Get8BitStringData(col_no, i, buf, n);
                break;

            case SolidTA.TB:
                SolidDriver.println("SolidBlobInputStream.getData' case TB", 4);
                int j = arrayIntialization(i);
                sw_available_ = stmtHandler.GetBinaryData(col_no, i, buf, j);
                break;

            case SolidTA.TW:
                // Fetches up to max chars from offset i; with isunicode each char becomes a high
                // byte followed by a low byte.
                s_value = stmtHandler.GetUNICODEData(col_no, i, max);
                sw_available_ = s_value.length();
                if (isunicode) {
                    sw_available_ *= 2;
                }
                if (total_sw_available_ == -1) {
                    total_sw_available_ = 0;
                }
                total_sw_available_ += sw_available_;
                if (sw_available_ != 0) {
                    buf = new byte[sw_available_];
                    for (int k = 0; k < s_value.length(); k++) {
                        char c = s_value.charAt(k);
                        if (isunicode) {
                            buf[2 * k + 1] = (byte)(0xff & c);
                            buf[2 * k] = (byte)((0xff00 & c) >> 8);
                        } else {
                            buf[k] = (byte)(0xff & c);
                        }
                    }
                }
                break;
            }
        } catch (SsaException e) {
            // SsaException is wrapped in an IOException so callers see only InputStream's checked
            // exception.
            SolidDriver.println(e, "Exception", 2);
            throw new IOException(e);
        } catch (IOException ioe) {
            SolidDriver.println(ioe, "Exception", 2);
            throw ioe;
        }
    }

    /**
     * For TW this is the byte size of the last chunk, or -1 before any fetch; for other types it
     * is col_len minus the bytes already read.
     */
    public int available() throws IOException {
        int i = 0;
        switch (blob_sta.getInstanceType()) {
        case SolidTA.TW:
            i = sw_available_;
            break;

        default:
            i = col_len - byte_count;
            break;
        }
        return i;
    }

    public synchronized int read() throws IOException {
        SolidDriver.println("SolidBlobInputStream.read() begin ... ", 11);
        // Once closed, or once col_len bytes have been returned, every call gives -1.
        if (s_isclosed || byte_count == col_len) {
            return -1;
        }
        switch (blob_sta.getInstanceType()) {
        case SolidTA.TW:
            // A TW stream ends on an empty chunk, or after a short chunk once all fetched bytes
            // are used, or at maxfieldsize when that is nonzero.
            if (sw_available_ == 0) {
                return -1;
            }
            if (sw_available_ != max) {
                if (byte_count == total_sw_available_) {
                    return -1;
                }
            }
            if (maxfieldsize != 0 && byte_count == maxfieldsize) {
                return -1;
            }
            break;
        }
        // A fetch happens on the first read (offset 0) and at each multiple of max; with max 4096,
        // reads at 0 and 4096 fetch.
        if (byte_count % max == 0) {
            getData(byte_count);
            index = 0;
        }
        int i = buf[index++];
        byte_count++;
        // Masking maps signed bytes to 0..255, so byte 0xFF returns 255 rather than the end marker
        // -1.
        return i & 0xff;
    }

    public void close() throws IOException {
        stmtHandler = null;
        s_value = null;
        buf = null;
        byte_count = 0;
        s_isclosed = true;
    }

    /**
     * Column index passed to every handler call.
     */
    int col_no;
    int col_len;
    /**
     * Bytes returned so far; it is also the offset for the next fetch.
     */
    int byte_count;
    SSA_STMT stmtHandler;
    SolidTA blob_sta;
    int max;
    /**
     * Position of the next byte in buf, reset to 0 after each fetch.
     */
    int index;
    String s_value;
    boolean s_isclosed;
    /**
     * A value of 0 means no cap; it is checked only for TW.
     */
    private int maxfieldsize;
    protected int sw_available_;
    /**
     * The constructor sets this to false; when true, each TW char becomes two bytes.
     */
    protected boolean isunicode;
}
