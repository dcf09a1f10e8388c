/*
 * Holds one prepared statement's metadata: its SQL text, id, cursor name, parameter and column
 * types, result set type and cursor flags. read_paramtupletype and read_rowtupletype fill the type
 * arrays and counts from an s_Rpc reply, reading values in a fixed order that must match what the
 * reply carries; the getters and flag tests then answer from that state. Type lookups by index
 * turn an index outside the array, or an array not yet read, into an SsaException.
 */
package ssa;

import java.io.IOException;

final class s_StmtPrepInfo
{
   s_StmtPrepInfo(final String sqlstr,final int stmtid)
   {
      s_sqlstr=sqlstr;
      s_cursorname=null;
      s_stmtid=stmtid;
      s_colcount=0;
      s_parcount=0;
      paramtupletype=null;
      rowtupletype=null;
      s_rsettype=0;
      s_curflags=1;
      s_mustsync=false;
   }

   String getSqlstr()
   {
      return(s_sqlstr);
   }

   boolean s_getmustsync()
   {
      return(s_mustsync);
   }

   void s_setmustsync(final boolean must)
   {
      s_mustsync=must;
   }

   void s_setcursorname(final String cursorname)
   {
      s_cursorname=cursorname;
   }

   /**
    * Returns false whenever either name is null, including when both are.
    */
   boolean s_issamecursorname(final String cursorname)
   {
      if(cursorname != null  &&  s_cursorname != null)
      {
         return(cursorname.equals(s_cursorname));
      }
      else
      {
         return(false);
      }
   }

   /**
    * Each flag test checks one bit of s_curflags, which read_rowtupletype replaces with the value
    * from the reply.
    */
   boolean isForwardOnly()
   {
      return (s_curflags & SSA_STMT.RS_RSETCURFLAG_FORWARDONLY) != 0;
   }

   boolean isReadOnly()
   {
      return (s_curflags & SSA_STMT.RS_RSETCURFLAG_READONLY) != 0;
   }

   boolean isPrimaryOnly()
   {
      return (s_curflags & SSA_STMT.RS_RSETCURFLAG_TC_USE_PRIMARY) != 0;
   }

   boolean isAdminOnly()
   {
      return (s_curflags & (1<<3)) != 0;
   }

   boolean isExlicitClose()
   {
      return (s_curflags & SSA_STMT.RS_RSETCURFLAG_EXPLICIT_CLOSE) != 0;
   }

   boolean isTransaction()
   {
      return (s_rsettype == SSA_STMT.RS_RSETCURTYPE_SQL_TRX);
   }

   int getStmtId()
   {
      return(s_stmtid);
   }

   /**
    * parnum is used directly as a zero-based index; a bad index and unread types both yield the
    * same error code.
    */
   s_AttrType getParType(final int parnum) throws SsaException
   {
      try
      {
         return(paramtupletype[parnum]);
      }
      catch(IndexOutOfBoundsException | NullPointerException e)
      {
         throw(new SsaException("S1093"));
      }
   }

   s_AttrType getColType(final int colnum) throws SsaException
   {
      try
      {
         return(rowtupletype[colnum]);
      }
      catch(IndexOutOfBoundsException | NullPointerException e)
      {
         throw(new SsaException("S1002"));
      }
   }

   // reads attrtypes from rpc and returns them in s_AttrType array
   private s_AttrType[] read_ttype(final s_Rpc rpc,final int attrcnt) throws IOException
   {
      s_AttrType[] atypes=new s_AttrType[attrcnt];

      for(int k=0;k<attrcnt;k++)
      {
                                    rpc.s_read_int();   // s_tupleid
         final int s_rtype          = rpc.s_read_int();
         final int s_incodeset      = rpc.s_read_int();
         final int s_precision      = rpc.s_read_long();
         final int s_octetlength    = rpc.s_read_long();
         final boolean s_scale      = rpc.s_read_bool();
                                    rpc.s_read_bool();  // s_can_null
         final String s_name        = rpc.s_read_metastr();

         atypes[k] = new s_AttrType(s_rtype,s_incodeset,s_precision,
         s_octetlength,s_scale,s_name);
      }

      return(atypes);
   }

   /**
    * When the used flag is false, s_colcount is zeroed and no types are read. The reply then
    * carries the extended attribute count, result set type, cursor flags and a source-info count
    * followed by its name triples.
    */
   void read_rowtupletype(final s_Rpc rpc) throws IOException
   {
      final boolean used=rpc.s_read_bool();
      s_colcount=0;

      if(used)
      {
         s_colcount=rpc.s_read_int();
         rowtupletype=read_ttype(rpc,s_colcount);
      }

      String[] s_schemanames = null;
      String[] s_tablenames  = null;
      String[] s_columnnames = null;

      final int s_extattrcnt = rpc.s_read_int();
      s_rsettype = rpc.s_read_int();
      s_curflags = rpc.s_read_long();
      final int s_sinfocnt    = rpc.s_read_int();
      if (s_sinfocnt > 0)
      {
         s_schemanames = new String[s_sinfocnt];
         s_tablenames  = new String[s_sinfocnt];
         s_columnnames = new String[s_sinfocnt];
         for(int k=0; k<s_sinfocnt; k++)
         {
            // Each triple arrives as column, table, schema, in that order.
            s_columnnames[k] = rpc.s_read_metastr();
            s_tablenames[k]  = rpc.s_read_metastr();
            s_schemanames[k] = rpc.s_read_metastr();
         }
      }
      // The k-th extended attribute extends the k-th column, so its count must not exceed the
      // column count. A non-negative originating set id and the extattr id both index the
      // source-info arrays; a negative id sets empty names.
      for(int k=0; k<s_extattrcnt; k++)
      {
         // Get extended attribute info
         final int aid                     = rpc.s_read_long();
         final String label                = rpc.s_read_metastr();
         final int s_extattrid             = rpc.s_read_int();
         final int s_originatingsetid      = rpc.s_read_int();
         s_AttrType at                     = rowtupletype[k]; // attrobj which should be extended
         if ( s_originatingsetid >= 0)
         {
            at.setExtAttrs(
                  s_schemanames[s_originatingsetid],
                  s_tablenames[s_originatingsetid],
                  s_columnnames[s_originatingsetid],
                  s_schemanames[s_extattrid],
                  s_tablenames[s_extattrid],
                  s_columnnames[s_extattrid],
                  label, aid);
         }
         else
         {
            at.setExtAttrs("", "", "", "", "", "", label,aid);
         }
      }

   }

   /**
    * Same used-flag scheme as the row types, resetting s_parcount before reading.
    */
   void read_paramtupletype(final s_Rpc rpc) throws IOException
   {
      final boolean used=rpc.s_read_bool();
      s_parcount=0;

      if(used)
      {
         s_parcount=rpc.s_read_int();
         paramtupletype=read_ttype(rpc,s_parcount);
      }
   }


   String                   s_sqlstr;
   String                   s_cursorname;
   int                      s_stmtid;
   int                      s_colcount;
   int                      s_parcount;
   private boolean          s_mustsync;

   private s_AttrType[]     paramtupletype;
   private s_AttrType[]     rowtupletype;

   int   s_rsettype;
   int   s_curflags;
}
