package ssa;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class s_Wblob
{
   private static final int WBLOB_BUFSIZE = 8168;

   s_Wblob(final s_Stmt stmt,final int parnum)
   {
      wb_stmt=stmt;
      wb_paramnum=parnum;
      wb_stmtid=stmt.getPrepinfo().getStmtId();
      wb_buffer=null;
      wb_bytesinbuf=0;
      wb_byteswrittenout=0;
   }

   int BytesWritten()
   {
      return(wb_byteswrittenout+wb_bytesinbuf);
   }

   int BytesInBuf()
   {
      return(wb_bytesinbuf);
   }

   byte[] GetBuf()
   {
      return(wb_buffer);
   }

   void PutByteData(final byte[] data,final int oct_len) throws SsaException
   {
      putbyteorUNICODEdata(data,oct_len,false);
   }

   void PutUNICODEData(final String s,final int oct_len) throws SsaException
   {
      // if oct_len is longer than the string, shorten it to the string length
      final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      final DataOutputStream dOut = new DataOutputStream(bOut);
      try
      {
         dOut.writeChars(s);
      }
      catch(IOException e)
      {
         throw(new SsaException(-1,"Internal unicode error"));
      }
      int oct_len_tmp = oct_len;
      if (s.length() < oct_len)
         oct_len_tmp = s.length();
      totalsize += oct_len_tmp;
      putbyteorUNICODEdata(bOut.toByteArray(),2*oct_len_tmp,true);
   }

   void close() throws SsaException
   {
      if(wb_bytesinbuf!=0)
      {
         // if some data is in buffer, send it out
         flushdata(null,0,false);
      }
      
      // send a final empty chunk
      flushdata(null,0,false);
   }

   void cancel()
   {
   }

   /*****************************************************************************
    * private methods                                                           *
    ****************************************************************************/
   private void flushdata(final byte[] inbuffer,final int bytelen,final boolean is_Unicode) throws SsaException
   {
      final s_Dbc dbc=wb_stmt.getDbc();
      final s_Rpc rpc=dbc.getRpc();

      synchronized (rpc) // nobody else is using our rpc
      {
         try
         { 
            // start rpc
            rpc.s_write_begin(1,8);

            // write connectinfo
            dbc.s_write_connectinfo(rpc);

            // write extdata
            rpc.s_write_int(wb_stmtid);          // stmt id
            rpc.s_write_int(wb_paramnum-1);      // parnum

            // set flag if first
            final boolean first=(wb_byteswrittenout==0);
            rpc.s_write_bool(first);             // first flag
            rpc.s_write_int(-1); // totallen
            final int totallen=wb_bytesinbuf+bytelen;
            rpc.s_write_int(totallen); // bytelen
            if(wb_bytesinbuf!=0)
            {
               rpc.s_write_buf(wb_buffer,wb_bytesinbuf); // write buffer data
               wb_bytesinbuf=0;               // it is written out
            }
            if(bytelen!=0)
            {
               rpc.s_write_buf(inbuffer,bytelen); // write parameter data
            }
            wb_byteswrittenout+=totallen;

            // end rpc
            rpc.s_write_end();

            // read answer
            rpc.s_read_begin();

            // read connectinfo
            dbc.s_read_connectinfo();

            // read data
            rpc.s_read_int(); // totlen
            switch(dbc.s_read_rc())
            {
               case 0:
                  // success
                  break;
               default:
                  // Some other error
                  dbc.s_FatalError(0);
                  // falls through
               case 14501:
                  // get the error
                  dbc.s_read_error(rpc);
                  // call callback function too
                  dbc.s_ChkErrors();
                  break;
            }

            // end read
            rpc.s_read_end();
         }
         catch(IOException e)
         {
            // Output some info
            dbc.TraceOut("WBlob:flushdata:IOException:"+e);
            // Connection failed here
            dbc.s_AddAndThrowError("08S01");
         }
      }
   }

   private void putbyteorUNICODEdata(final byte[] inbuffer,final int len,final boolean isUnicode) throws SsaException
   {
      final int totallen=wb_bytesinbuf+len;

      if(totallen<=WBLOB_BUFSIZE)
      {
         // The whole parameter fit into our internal buffer.
         if(wb_buffer==null)
         {
            // Allocate memory
            wb_buffer=new byte[WBLOB_BUFSIZE];
         }
        
         System.arraycopy(inbuffer,0,wb_buffer,wb_bytesinbuf,len);
         wb_bytesinbuf+=len;
      }
      else
      {
         // Data does not fit into our internal buffer, so flush
         flushdata(inbuffer,len,isUnicode);
      }
   }

   private s_Stmt          wb_stmt;       // stmt struct
   private int             wb_paramnum;
   private int             wb_stmtid;
   private byte[]          wb_buffer;
   private int             wb_bytesinbuf;
   private int             wb_byteswrittenout;
   private int totalsize = 0;
}
