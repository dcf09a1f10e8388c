/*
 * Runs a database query job on its own thread and gathers matching rows as JSON text. start
 * launches a thread whose run calls getdb_queryresult, which walks one database entry's proxy
 * ports; for each port getsubdb_queryresult connects, checks each requested table's recorded time
 * span against the request window, counts matches and fetches rows. make_querystring builds both
 * queries and prepare_query binds their placeholders. The connection, statement and result set are
 * fields shared by these methods, so one instance must not run two queries at once. Callers poll
 * isFinished, then read getResult and getRowcount.
 */
package gallario;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class zaltatec_oper implements Runnable{

   private Logger logger = Logger.getLogger("dboperLog");

   /**
    * A table whose match count exceeds this is skipped entirely rather than truncated, so 30001
    * matches yield no rows from that table.
    */
   private static int MAX_COUNT = 30000;

   private ResultSetMetaData meta;

   private Statement stmt;
   private ResultSet result;
   private Gson gson = new Gson();
   private Thread t;
   
   private String threadName;
   private zaltatec_config tra_config;
   private int db_num;
   private arg_params argParams;
   private String start_time;
   private String stop_time;
   /**
    * Written last in run; because it is volatile, a thread that reads true here also sees the
    * query_result and row_count written before it.
    */
   private volatile boolean finished = false;
   private int row_count = 0; 
   /**
    * Stays empty until run finishes and becomes null when getdb_queryresult finds no table names.
    */
   private String query_result = "";
   private SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );   

   public boolean isFinished(){
      return finished;
   }
   
   public String getResult(){
      return this.query_result;
   }
   
   public int getRowcount(){
      return this.row_count;
   }
   
   /**
    * Exceptions from the query are logged and swallowed, so finished becomes true on failure too,
    * with query_result left at its previous value.
    */
   public void run(){
      logger.info("Running " +  threadName );
      try{		     	        
         query_result=getdb_queryresult(tra_config,db_num,argParams);       					
      }catch(Exception e){
         logger.error("Thread " +  threadName + " Exceptioned.", e );
      }
      logger.info("Thread " +  threadName + " exiting." );
      stop_time = df.format(new Date());
      logger.info("Thread " + threadName + " start time :" + start_time);
      logger.info("Thread " + threadName + " stop time :" +  stop_time );
      logger.info("Thread " + threadName + " result row count: " +  row_count );
      finished = true;
   }   
   
   /**
    * Creates and starts the thread only on the first call; later calls start nothing but still
    * overwrite start_time.
    */
   public void start(){
      logger.info("Starting " +  threadName );
      if (t == null){
         t = new Thread (this, threadName);
         t.start();
      }
      start_time = df.format(new Date());
   }   

   public zaltatec_oper(){	     
	}	
   public zaltatec_oper(String threadname, zaltatec_config tra_Config,int db_Num,arg_params argparams){
      threadName = threadname;
      logger.info("Creating " +  threadName );     
      tra_config = tra_Config;
      db_num = db_Num;
      argParams = argparams;
   }   
		
   /**
    * The one live connection, replaced for each proxy port and set back to null once that port's
    * tables are done.
    */
   private Connection conn = null;
 		   
   /**
    * Connects through the entry's proxy address, not its original one, with user name and password
    * joined into the URL path after host and port. A failed getConnection is logged and returns
    * false; a failure loading the driver class throws instead.
    */
   public boolean connect_db(zaltatec_config db_config,int num,int port) throws Exception{

      Driver d = (Driver)Class.forName("solid.jdbc.SolidDriver").newInstance();

      String connect_string = "jdbc:solid://"+db_config.get_proxyip(num)+":"+String.valueOf(port)+
         "/"+db_config.get_username(num)+"/"+db_config.get_password(num);

      try{
         conn = DriverManager.getConnection(connect_string);
         return true;
      }catch (Exception e){
         logger.error(threadName + " : " + e.getMessage());
         logger.error(threadName + " : SolidDriver failed to connected.");
          return false;
      }
   }
   
   /**
    * Leaves conn set after closing; JDBC defines close on an already closed connection as a no-op.
    */
   public boolean disconnect_db() throws Exception{
      if (conn != null){
         conn.close();
      }
      return true;
   }

// false：time is out; true: time is in
   public boolean isInDuration(String [] time_span,arg_params argParams){
      String start_datetime = argParams.startdate + " " + argParams.starttime;
      String stop_datetime = argParams.stopdate + " " + argParams.stoptime;

      logger.info(threadName + " : startdatetime: " + start_datetime + " stopdatetime: " + stop_datetime + ";");

      String db_start_datetime =  time_span[0]+ " " + time_span[1];
      String db_stop_datetime = time_span[2] + " " + time_span[3];

      logger.info(threadName + " : db_startdatetime: " + db_start_datetime + " db_stopdatetime: " + db_stop_datetime + ";");

      if(db_stop_datetime.compareTo(start_datetime) >= 0 && db_start_datetime.compareTo(stop_datetime) <=0){
         return true;
      }else{
         return false;
      }
   }

   // escapes single quotes for use inside a quoted SQL literal
   private static String sql_literal(String s){
      // A null input stays null, and concatenation then writes the text null into the query; a'b
      // becomes a''b.
      return s == null ? null : s.replace("'", "''");
   }

   // a caller's column name, taken only as a plain identifier
   private static String sql_name(String s){
      // Accepts a letter or underscore followed by letters, digits or underscores, such as
      // report_time; a space, dot, quote or semicolon makes it throw.
      if(s == null || !s.matches("[A-Za-z_][A-Za-z0-9_]*"))
         throw new IllegalArgumentException("Invalid column name: " + s);
      return s;
   }

   // a caller's compare operator, taken only as one of the SQL comparisons
   private static String sql_compare(String s){
      // Trims and lowercases only for the check and returns the caller's string unchanged, so '
      // LIKE ' passes and enters the query with its spaces.
      if(s == null || !s.trim().toLowerCase().matches("=|<>|!=|<|<=|>|>=|like|not like"))
         throw new IllegalArgumentException("Invalid compare operator: " + s);
      return s;
   }

   // prepares a query of make_querystring with its imsi and msisdn values, in that order
   private PreparedStatement prepare_query(String sQuery,arg_params argParams) throws Exception{
      PreparedStatement pstmt = conn.prepareStatement(sQuery);
      int n = 0;
      if(argParams.imsi != null && !argParams.imsi.isEmpty())
         pstmt.setString(++n, argParams.imsi);
      if(argParams.msisdn != null && !argParams.msisdn.isEmpty())
         pstmt.setString(++n, argParams.msisdn);
      return pstmt;
   }

   /**
    * Selects the listed columns, or count(*) when queryCount is set, then joins the imsi and
    * msisdn tests, the time bounds and each column comparison with and. Example: columns a and b,
    * imsi set, msisdn empty and one comparison x = 5 give select a ,b from T where imsi = ? and
    * both report_time bounds and x = '5'. The table name goes in as given; Query_Select must be
    * non-null for row queries and query_express always, though either may be empty.
    */
   public String make_querystring(arg_params argParams,String tablename,boolean queryCount){
      StringBuilder sQuery=new StringBuilder("select ");
      if(!queryCount)
      {
         for(int i=0;i<argParams.Query_Select.length;i++){
            if(i==0)
            {
                  sQuery.append(sql_name(argParams.Query_Select[i])+" ");
            }
            else
            {
                  sQuery.append(","+sql_name(argParams.Query_Select[i])+" ");
            }
         }
      } 
      else
      {
         sQuery.append( " count(*) ");
      }
      String fromtable="from "+tablename+"  ";

      StringBuilder wherestring = new StringBuilder("where ");
      StringBuilder imsistring = new StringBuilder("");
      StringBuilder msisdnstring = new StringBuilder("");
      StringBuilder timestring = new StringBuilder("");

      if(argParams.imsi != null && ! argParams.imsi.isEmpty()){
         imsistring.append(" imsi = ? " );
      }

      if(argParams.msisdn != null && !argParams.msisdn.isEmpty()){
         msisdnstring.append(" msisdn = ? ");
      }

      // Both bounds are always added and are inclusive, so the where clause is never empty; each
      // literal is the date, a space, then the time.
      timestring.append(" report_time <= '" + sql_literal(argParams.stopdate) + " " + sql_literal(argParams.stoptime) + "' ");
      timestring.append(" and report_time >= '" + sql_literal(argParams.startdate) + " " + sql_literal(argParams.starttime)+ "' ");

       StringBuilder whereparamstring = new StringBuilder("");
      for(int i=0;i<argParams.query_express.length;i++){
         if(i==0){
            whereparamstring.append(  sql_name(argParams.query_express[i].column)  +" "+ sql_compare(argParams.query_express[i].compare) +" '"+sql_literal(argParams.query_express[i].param)+"'"
                    );
         }else {
            whereparamstring.append(" and "+  sql_name(argParams.query_express[i].column)  +" "+ sql_compare(argParams.query_express[i].compare) +" '"+sql_literal(argParams.query_express[i].param)+"'"
                    );
         }
      }

      // True until some clause has been appended, so only later clauses get a leading and.
      boolean first_where_str=true;
      if(imsistring.length()!=0)
      {
         wherestring.append(imsistring);
         first_where_str=false;
      }
      if(msisdnstring.length()!=0)
      {
         if(first_where_str){
           wherestring.append(msisdnstring);
           first_where_str=false;
         }
         else{
           wherestring.append(" and " + msisdnstring);
         }
      }

      if(timestring.length()!=0)
      {
         if(first_where_str){
            wherestring.append(timestring);
            first_where_str=false;
         }
         else {
            wherestring.append(" and " + timestring);
         }
      }

      if(whereparamstring.length()!=0)
      {
         if(first_where_str){
            wherestring.append(whereparamstring);
            first_where_str=false;
         }
         else {
            wherestring.append(" \nand " + whereparamstring);
         }
      }

       if(first_where_str)
          sQuery.append("\n"+fromtable+" ");
      else
          sQuery.append("\n"+fromtable+"\n"+wherestring );

     return sQuery.toString();
   }

   /**
    * Handles one proxy port: closes any leftover connection, connects, and for each requested
    * table skips it when its time span misses the request window or its match count is 0 or above
    * MAX_COUNT, otherwise appending every row. Returns an empty builder when the connection fails;
    * exceptions propagate.
    */
   public StringBuilder getsubdb_queryresult(zaltatec_config tra_config,int db_num,int port,String[] table_names,arg_params argParams)throws Exception{

       SimpleDateFormat df=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
       if (conn != null){
          disconnect_db();
       }

      boolean re = connect_db(tra_config,db_num,port);
      if(!re){
          return new StringBuilder("");
      }

      logger.info(threadName + " : Get query result Port: " + String.valueOf(port));

      String table_name = "";

      StringBuilder queryresult =new StringBuilder("");

      String[] time_span = new String[4];// start date, start time, stop date, stop time

      ArrayList<String> resultarray =new ArrayList<>();

      stmt = conn.createStatement();

      for(int i =0;i<table_names.length;i++){
         table_name = tra_config.get_tables_config(table_names[i]);

         String sQuery_Count = make_querystring(argParams,table_name,true);
         String sQuery = make_querystring(argParams,table_name,false);
         String sQuery_datetime = "select * from traffica.controlinfo where TABLE_NAME = '" + sql_literal(table_name) + "' ";

         result = stmt.executeQuery(sQuery_datetime);

         meta = result.getMetaData();

         int cols = meta.getColumnCount();


         // The control row must exist and have exactly five columns, the first four being start
         // date, start time, stop date and stop time; otherwise the table is skipped.
         if (! result.first() || cols != 5) {
            logger.error(threadName + " : Get time info failed.");
            continue;
         }

         time_span[0] =result.getString(1);
         time_span[1] =result.getString(2);
         time_span[2] =result.getString(3);
         time_span[3] =result.getString(4);

         if(!isInDuration(time_span,argParams)){
            continue;
         }

         PreparedStatement pstmt = prepare_query(sQuery_Count,argParams);
         result = pstmt.executeQuery();
         meta = result.getMetaData();
         cols = meta.getColumnCount();

         if (! result.first() || cols != 1) {
              logger.info(threadName + " Port : " + port + " get query result count failed! ");
              continue;
         }

         int queryCount=result.getInt(1);
         pstmt.close();

         if(queryCount > MAX_COUNT  )
         {
            logger.info(threadName + " Port : " + port + " Get result count: " + String.valueOf(queryCount));
            continue;
         }
         else if(queryCount==0)
         {
             logger.info(threadName + " Port : " + port + " Get result count: 0");
             continue;
         }

         if(!resultarray.isEmpty()){
            resultarray.clear();
         }

         logger.info(threadName + " : query string: "+ sQuery);

         pstmt = prepare_query(sQuery,argParams);
         result = pstmt.executeQuery();
         meta = result.getMetaData();

         cols = meta.getColumnCount();

         logger.info(threadName + " Port: " + port + " starttime: " + df.format(new Date()));
         
         int row=0;
         // Each row becomes a JSON array of its column values as strings, such as ["7","x"];
         // arrays are joined by a comma and newline with no enclosing brackets, giving a flat list
         // of rows across tables and ports.
         while(result.next()){
            row++;
            for(int j=0;j<cols;j++){
               resultarray.add(result.getString(j+1));
            }
            if(queryresult.length()==0)
            {
               queryresult.append(gson.toJson(resultarray));
            }
            else
            {
               queryresult.append(",\n"+gson.toJson(resultarray));
            }
            resultarray.clear();
         }
         pstmt.close();

         // This is a running total, so the logged count is not per table.
         row_count+=row;
         logger.info(threadName + " Port: " + port + " row count: " + String.valueOf(row_count));
         logger.info(threadName + " Port: " + port + " stoptime: " + df.format(new Date()));
      }
      // Nulling conn lets the final disconnect in getdb_queryresult skip a connection closed here;
      // if an exception leaves it open, that disconnect closes it.
      stmt.close();
      conn.close();
      conn = null;

      resultarray.clear();

      return queryresult;
   }

   /**
    * Joins RTT_Type with " , " and splits it back, so A and B give A , B and then [A, B], and an
    * element containing " , " becomes several descriptions. With an empty RTT_Type, table_name is
    * still the same empty literal, the identity test matches and null is returned. Each port's
    * non-empty part is appended after a comma and newline, matching the row separator.
    */
   public  String getdb_queryresult(zaltatec_config tra_config,int db_num,arg_params argParams){

      StringBuilder result_all= new StringBuilder("");
      StringBuilder result_part = new StringBuilder("");

      String table_name = "";
      for(int i=0;i<argParams.RTT_Type.length;i++){
         if(i>0){
            table_name+=" , ";
         }

         table_name += argParams.RTT_Type[i];
      }

      logger.info(threadName + " : Query Table Name:" + table_name );

      String[] table_names = table_name.split(" , ");

      if(table_name == "" || table_name == null || table_names.length < 1){
            logger.error(threadName + " : Query table name not found");
          return null;
      }else{
           logger.info(threadName + " : begin try traffica: " + tra_config.get_name(db_num));

         try{
            int [] portlist = tra_config.get_proxyport(db_num);

            for(int i=0;i<portlist.length;i++){

               result_part=getsubdb_queryresult(tra_config,db_num,portlist[i],table_names,argParams);

               if(result_part.length()!=0)
               {
                  if(result_all.length()!=0)
                     result_all.append(",\n");
                  result_all.append(result_part);
               }
            }
         }catch (Exception e){
            logger.error(threadName + " : " + e.getMessage());
         }finally{
            try{
               disconnect_db();
            }catch (Exception e){
               logger.error(threadName + " : " + e.getMessage());
            }
         }
         return result_all.toString();
      }
   }
}
