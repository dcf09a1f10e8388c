/*
 * Holds one query request's inputs: subscriber identifiers, a date and time window, table types,
 * selected columns, and column comparisons for filtering rows.
 */
package gallario;

public class arg_params{
   public String imsi;
   public String msisdn;
   public String startdate;
   public String stopdate;
   public String starttime;
   public String stoptime;  
   public String[] MMEnames;
   public String[] RTT_Type;
   public String[] Query_Select;
   public Query_Express[] query_express;


   public class Query_Express
   {
      public String column;
      public String compare;
      public String param;
   }  	
}
