/*
 * Holds database connection entries and a table lookup. Each database entry carries a name,
 * original and proxy addresses, port lists and credentials. Callers pick an entry by its array
 * index and read its fields through the getters, while the table entries map a description to a
 * table name.
 */
package gallario;

public class zaltatec_config{
   private database_config[] dbaddress;
   private table_config[] dbtables;

   public class database_config
   {
      private String name;
      private String origip;
      private String proxyip;
      private port_config port;
      private String username;
      private String password;
   }   	

   public class port_config
   {
      private int[] origport;
      private int[] proxyport;
   }
   
   public class table_config
   {
      private String table_desc;
      private String table_name;
   } 	

   public database_config[] get_db_config()
   { 		
      return this.dbaddress;
   }
   public String  get_name(int db_num)
   {
      return this.dbaddress[db_num].name;
   }
   public String  get_origip(int db_num)
   {
      return this.dbaddress[db_num].origip;
   }
   public String  get_proxyip(int db_num)
   {
      return this.dbaddress[db_num].proxyip;
   }
   public int[] get_origport(int db_num)
   {
      return this.dbaddress[db_num].port.origport;
   }
   public int[] get_proxyport(int db_num)
   {
      return this.dbaddress[db_num].port.proxyport;
   }
   public String  get_username(int db_num)
   {
      return this.dbaddress[db_num].username;
   }
   public String  get_password(int db_num)
   {
      return this.dbaddress[db_num].password;
   }
   public table_config[] get_tables_config()
   {
      return this.dbtables;
   }	
   
   /**
    * Scans the tables in order and returns the name of the first entry whose description equals
    * tableDesc exactly, so with duplicates the earliest wins; with no match it returns an empty
    * string rather than null.
    */
   public String  get_tables_config(String tableDesc)
   {
      for(int i=0;i<dbtables.length;i++){
         if(dbtables[i].table_desc.compareTo(tableDesc) == 0){
            return dbtables[i].table_name;
         }
      }
      return ""; 	
   }	   	
}
