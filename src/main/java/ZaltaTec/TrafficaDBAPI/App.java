/*
 * Runs one query from the command line: the JSON in args[0] becomes an arg_params,
 * config/zaltatec.json becomes a zaltatec_config, and make_query_dbs turns the requested names
 * into database indices. getQueryResult starts one zaltatec_oper per selected database. It then
 * polls each one in array order until it finishes, and joins the non-empty results behind a header
 * built from Query_Select. The whole run happens inside the args constructor, which main only
 * instantiates. Start and stop times, parameters and counts go both to stdout and to the log4j
 * logger.
 */
package ZaltaTec.TrafficaDBAPI;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import gallario.arg_params;
import gallario.zaltatec_config;
import gallario.zaltatec_oper;

/**
 * ZaltaTec API access 
 * 
 */
public class App 
{
	/**
	 * Most log messages are also printed to stdout, so the two outputs track each other.
	 */
	private 	Logger logger = Logger.getLogger(App.class);
	
	/**
	 * Used for the start and stop timestamps written by run_Query.
	 */
	private 	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The path is relative, so it is resolved against the process working directory.
	 */
	final 		String 		zaltatec_jsonfilename = "config/zaltatec.json";
	
	/**
	 * Returns the message unchanged; several console messages are routed through it.
	 */
	private		String		make_returninfo(String info)
	{
		return info;
	}
		
	private 	Gson 		gson = new Gson();
	/**
	 * The args constructor replaces this default; the no-arg constructor keeps it.
	 */
	private 	arg_params 	argParams = new arg_params();
	/**
	 * Adds up row counts across getQueryResult calls and is not reset anywhere in this class.
	 */
	private 	int 		result_count = 0; 

	/**
	 * Returns the file's lines joined with no separator, for example lines "{" and "\"a\":1}"
	 * become "{\"a\":1}", which is still valid JSON. A read failure prints the stack trace and
	 * yields "", and a failing close in the finally block also yields "".
	 */
	public String jsonfile(String fileName) 
	{	  
		File file = new File(fileName);  
		BufferedReader reader = null;  
		try {  
	    	reader = new BufferedReader(new FileReader(file));    
	    	String tempString = "";  
	    	String allString = "";
	    	int line = 1;  
	    	// 一次读入一行，直到读入null为文件结束    
	    	while ((tempString = reader.readLine()) != null) {  
	        allString += tempString;
	        line++;      	
	    	}  
	    	reader.close();
	    	return allString;
		} 
		catch (IOException e) {  
	    	e.printStackTrace();  
		} 
		finally {  
	    	if (reader != null) {  
	        	try {  
	            	reader.close();  
	        	} 
	        	catch (IOException e1) {  
	        		return "";
	        	}  
	    	}    
		}
		return "";
	}
	
	/**
	 * The query result is only logged; the method returns "" on every path.
	 */
	private String 	run_Query()
	{
		System.out.println("Query starttime: " + df.format(new Date()));
		logger.info("Query starttime: " + df.format(new Date()));
		
		String 		json_string = jsonfile(zaltatec_jsonfilename);
		System.out.println("Query Parameter: " + json_string);
		logger.info("Query Parameter: " + json_string);
		try {
			// Gson gives null for an empty string, so a missing or empty config file ends in the
			// "Json filter failed" branch below.
			zaltatec_config tra_config = gson.fromJson(json_string, zaltatec_config.class);
			// The body returns on its first pass, so this works as a single null check.
			while (tra_config == null)
			{
				System.out.println(make_returninfo("Json filter failed!")); 
				logger.debug("Json filter failed.");
				return "";
			}
			String queryresult;
			// The combined result is empty only when no database reported rows and Query_Select
			// has no entries.
			if (!(queryresult = getQueryResult(argParams, tra_config)).isEmpty())
			{
				logger.info("Query Result" + queryresult);
			}
			else
			{
				logger.info("Query return null");
				System.out.println(make_returninfo("Query no result")); 
			}
		}
		catch (Exception e) {
			System.out.println(make_returninfo(e.getMessage())); 
			logger.error(e.getMessage());
		}
		System.out.println("Query stoptime: " + df.format(new Date()));
		logger.info("Query stoptime: " + df.format(new Date()));
		return "";
	}
	
	public 		App()
	{
	}
	
	/**
	 * args[0] must be a JSON object that maps onto arg_params. With no arguments, or with JSON
	 * that fails to parse or parses to null, a message is printed and no query runs.
	 */
	public 		App(String [] args)
	{
		String argparam = "";
		while 	(args.length < 1)
		{
			System.out.println(make_returninfo("args need have params for query.")); 
			logger.error("args need have params for query.");
			return;
		}
		argparam = args[0];
		try
		{
			argParams = gson.fromJson(argparam, arg_params.class);
		}
		catch (Exception e)
		{
			System.out.println(make_returninfo(e.getMessage())); 
			return;
		}
		while (argParams == null)
		{
			System.out.println(make_returninfo("Query need input params")); 
			return;		
		}
		run_Query();
	}
	
    public static void main( String[] args ) throws Exception 
    {
		new App(args);
    }
    
	/**
	 * Empty names selects every configured index 0..n-1. Otherwise each name adds the first index
	 * whose name matches exactly (compareTo is case-sensitive); unknown names are skipped and
	 * repeated names repeat the index. With configured names [A,B,C], the input [C,X,A] gives
	 * [2,0].
	 */
	public ArrayList<Integer> make_query_dbs(String [] names, zaltatec_config tra_config)
	{
		ArrayList<Integer>	resultarray = new ArrayList<Integer>();
		if (names.length == 0)		// if no names input, select all database
		{
			for (int i=0; i < tra_config.get_db_config().length; i++)
			{
				resultarray.add(i);
			}
		}
		else
		{
			for (int i=0; i < names.length; i++)
			{
				for (int j=0; j < tra_config.get_db_config().length; j++)
				{
					if (names[i].compareTo(tra_config.get_name(j)) == 0)
					{
						resultarray.add(j);
						break;
					} 
				}
			}
		}
		return resultarray;
	}
		
	private			String getQueryResult(arg_params argParams, zaltatec_config tra_config)
	{
		StringBuilder	result_all = new StringBuilder("");
		
		ArrayList<Integer>	resultarray = make_query_dbs(argParams.MMEnames, tra_config);
		int db_count = resultarray.size();
		// An entry whose constructor or start throws is logged and stays null.
		zaltatec_oper [] tra_oper = new zaltatec_oper[db_count];
		for (int i=0; i < db_count; i++) 
		{
			try
			{
				int db_num = resultarray.get(i);
				tra_oper[i] = new zaltatec_oper(tra_config.get_name(db_num), tra_config, db_num, argParams);
				tra_oper[i].start();
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
				System.out.println(e.getMessage());		
			}
		}
		
		// find_threads lets the first result go in without a separator and prefixes later ones
		// with ",\n". For finished row counts 0, 5 and 2, the output is result2 + ",\n" + result3,
		// and result_count grows by 7.
		int find_threads = 0;
		// i advances only once tra_oper[i] has finished; until then the loop sleeps one second and
		// checks the same entry again, so the wait covers every operation in order.
		for (int i = 0; i < tra_oper.length; )
		try {
			if ((tra_oper[i].isFinished()))
			{
				if (tra_oper[i].getRowcount() > 0)
				{
					find_threads++;
					if (find_threads == 1)
						result_all.append(tra_oper[i].getResult());
					else
						result_all.append(",\n" + tra_oper[i].getResult());
					result_count += tra_oper[i].getRowcount();
				}
				i++;
				continue;
			}
			TimeUnit.SECONDS.sleep(1);
		} 
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}
		
		// The header is prepended only after all results are collected, with no separator between
		// it and the first result.
		result_all.insert(0, make_result_head(argParams));
		System.out.println("Query Result Count: " + result_count);
		logger.info("Query Result Count: " + result_count);
		return result_all.toString();
	}
	
	/**
	 * Serialises Query_Select to JSON, or returns "" when it has no entries.
	 */
	private			String	make_result_head(arg_params argParams)
	{
		if (argParams.Query_Select.length > 0)
		{
			return gson.toJson(argParams.Query_Select);
		}
		return "";
	}	
	
	private boolean	isInThisServer()
	{
		return true;
	}
}
