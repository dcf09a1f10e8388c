package solid.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
* This class reads and parses solid.ini file and contains all its configuration settings.
* They are accessible by getBoolean(), getInt() and getString() methods.<br>
* The constructor SolidIni(fileName) will produce a instance and the void methods
* newsection(String)
* newvalue(String)
* prepareline(String) will make the setup.
*/
final class SolidIni extends Properties
{
   String section;

   /**
   * Constructor which is passed the name including full path to solid.ini.
   */
   SolidIni(String inipname) {
      BufferedReader d;
      String inline;
      try {
         FileReader f =new FileReader(inipname);
         d = new BufferedReader(f);
         inline = d.readLine();
         while(inline != null) {
            prepareline(inline);
            inline = d.readLine();
         }
         d.close();
      } catch(IOException e) {
         System.out.println(e);
      } 
   }

   private final void newsection(String inp) {
      int end= inp.indexOf("]", 1);
      if(end >1) {
         section = inp.substring(1,end);
         section = section.trim();//blanks removed
         section = section.toUpperCase();
         System.out.println("found new section:"+section);
      }
   }

   private final void newvalue(String inp) {
      String key, value;

      int assigner= inp.indexOf("=", 1);
      if(assigner>0) {
         key = inp.substring(0,assigner).trim().toUpperCase();
         System.out.println("found key:"+key);
         value = inp.substring(assigner+1).trim();
         System.out.println("found value:"+value);
         put(section+key, value);
      }
   }

   /**
   * Tries to strip a str to a keyword/value info
   */
   void prepareline(String in){
      String sen = in.trim();// remove whitespace in begin and end
      int comment = sen.indexOf(";", 0);
      if(comment >= 0)// comment exists, truncate sentence
         sen = sen.substring(0,comment); 

      if(sen.length() == 0)
         return;//empty line or just comment
      if(sen.charAt(0) == '[')
         newsection(sen);
      else
         newvalue(sen);
      return;
   }

   /**
   * Returns the value stored for section and key, or "" if there is none.
   */
   String getString( String option, String key1){
      String text = getProperty(option.toUpperCase()+key1.toUpperCase());
      if(text==null){
         System.out.println("null value");
         text="";
      }
      return text;
   }

   int getInt( String option, String key){
      int result = 0;
      String sp = getString(option, key);
      if(sp.length() > 0)
         result = Integer.parseInt(sp);
      return result;
   }

   boolean getBoolean( String option, String key){
      String sp = getString(option, key);
      if(sp.equalsIgnoreCase("yes"))
         return true;
      if(sp.equalsIgnoreCase("y"))
         return true;
      return false;
   }
}
