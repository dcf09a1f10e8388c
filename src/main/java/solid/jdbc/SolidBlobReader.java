/*
 * A Reader over the same column types as the input stream, returning chars. getData stores each
 * chunk in s_value_: TW chunks arrive as a string directly, while TB and TC bytes are mapped one
 * byte to one char. read() serves chars from s_value_ and fetches again at every max boundary or
 * once the current chunk is used up. read(char[], int, int) repeats read() until the array is full
 * or the data ends.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.Reader;

import ssa.SSA_STMT;
import ssa.SsaException;

final class SolidBlobReader extends Reader {

    /**
     * sw_available starts at -1, so the first read is not mistaken for an empty chunk.
     */
    public SolidBlobReader(int columnNumber, SSA_STMT stmthandler, int columnLength, int maxfieldsize, SolidTA blobobject) {
        byte_count_ = 0;
        stmtHandler_ = null;
        index_ = 0;
        s_value_ = null;
        s_isclosed_ = false;
        instancetype = -1;
        col_no_ = columnNumber;
        stmtHandler_ = stmthandler;
        col_len_ = columnLength;
        this.maxfieldsize = maxfieldsize;
        blob_sta_ = blobobject;
        sw_available = -1;
        instancetype = blob_sta_.getInstanceType();
        max_ = blob_sta_.s_connection.blobsize;
    }

    /**
     * i is the char offset to fetch from; at most max_ units are requested.
     */
    private void getData(int i) throws IOException {
        if (blob_sta_.getInstanceType() == SolidTA.TW) {
            try {
                s_value_ = stmtHandler_.GetUNICODEData(col_no_, i, max_);
                sw_available = s_value_.length();
            }
            catch (SsaException e) {
                throw new IOException(e);
            }
            return;
        }
        int j = 0;
        if (col_len_ - i > max_) {
            j = max_;
        } else {
            j = col_len_ - i;
        }
        byte buf[] = new byte[j];
        try {
            if (blob_sta_ instanceof SolidTB) {
                stmtHandler_.GetBinaryData(col_no_, i, buf, j);
                s_value_ = unicodebytesToString(buf);
            } else if (blob_sta_ instanceof SolidTC) {
                int k = stmtHandler_.Get8BitStringData(col_no_, i, buf, j);
                // Get8BitStringData may return fewer bytes than requested, so only the returned
                // bytes are decoded: with j 4096 and k 100 the string has 100 chars.
                if (k < buf.length) {
                    byte rbuf[] = new byte[k];
                    System.arraycopy(buf, 0, rbuf, 0, k);
                    s_value_ = unicodebytesToString(rbuf);
                } else {
                    s_value_ = unicodebytesToString(buf); 
                }
                sw_available = s_value_.length();
            
            }
        }
        catch (SsaException e) {
            throw new IOException(e);
        }
    }

    /**
     * Maps each byte to the char with the same unsigned value, as ISO-8859-1 does; byte -23
     * becomes char 233.
     */
    String unicodebytesToString(byte ibuf[]) {
        StringBuffer sbuf = new StringBuffer("");
        int k = ibuf.length;
        int b;
        for (int i=0; i<k;) {
            b = ibuf[i];
            if (b < 0) {
                int a = (b + 256);
                char c =(char) (a);
                sbuf.append(c);
                i++;
            } else {
                char c =(char) (ibuf[i]);
                sbuf.append(c);
                i++;
            }
        }
        return sbuf.toString();
    }

    public int read()
        throws IOException {
        // Returns -1 when closed, after an empty chunk, or once col_len_ chars have been read.
        if (!s_isclosed_ && sw_available!= 0 && byte_count_!= col_len_) {
            // With a nonzero maxfieldsize, reading stops once twice byte_count_ equals it, for
            // example after 50 chars for 100; TW also stops when byte_count_ equals maxfieldsize.
            if (maxfieldsize != 0) {
                if (instancetype == SolidTA.TW && byte_count_ == maxfieldsize) {
                    return -1;
                }
                if (2*byte_count_ == maxfieldsize) 
                    return -1;
            }
            // The first call fetches because byte_count_ is 0; later calls fetch when the chunk
            // boundary is reached or index_ has used up the chunk.
            if (byte_count_% max_== 0 || sw_available == index_) {
                s_value_ = null;
                getData(byte_count_);
                if (s_value_ == null) {
                    return -1;
                }
                index_= 0;
            }
            // A freshly fetched chunk that is empty ends the stream.
            if (index_== sw_available)
                return -1;
            int ret = s_value_.charAt(index_++);
            byte_count_++;
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 only if the first char is unavailable; otherwise it returns how many chars it
     * stored. An IOException after the first char ends the loop early and keeps the count so far.
     */
    public int read(char cbuf[], int off, int len)
    throws IOException {
        if (cbuf == null)
            throw new NullPointerException();
        if (off < 0 || off > cbuf.length || len < 0 || off+len > cbuf.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        int c = read();
        if (c == -1) 
            return -1; 
        cbuf[off] = (char) c;      
        int i = 1;
        try {
            for(; i < len; i++) {
                c = read();
                if (c == -1) 
                    break;
                if (cbuf!=null) 
                    cbuf[off+i] = (char)c;
            }
        }
        catch (IOException ee) {
            
        }
        return i; 
    }

    /**
     * Only the references are dropped and the closed flag set, after which read() returns -1.
     */
    public void close()
        throws IOException {
        s_value_= null;
        stmtHandler_= null;
        s_isclosed_ = true;
    }

    private int col_no_;
    private int col_len_;
    private int byte_count_;
    private SSA_STMT stmtHandler_;
    private SolidTA blob_sta_;
    /**
     * The chunk size is fixed at construction from the connection's blobsize.
     */
    private final int max_;
    private int index_;

    private String s_value_;
    private boolean s_isclosed_;
    /**
     * Char length of the current chunk, or -1 before the first fetch.
     */
    private int sw_available; 
    private int instancetype; 

    private int maxfieldsize;
}
