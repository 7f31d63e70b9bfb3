/*
 * Reads every row of the histories table in an SQLite file through the org.sqlite.JDBC driver and
 * returns a map from column col1 to column col2. On any failure it shows an error dialog and
 * returns null.
 */
package function;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class SQLite {

	public HashMap<String,String> Load(String col1,String col2,String file){

		HashMap<String,String> hlist = new HashMap<String,String>();
    	Connection conn = null;
    	Statement st = null;

        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            st = conn.createStatement();

            ResultSet rs = st.executeQuery("select * from histories");

            while (rs.next()) {
            	// Rows with the same col1 value overwrite one another, so the last row read wins.
            	hlist.put(rs.getString(col1), rs.getString(col2));
            }
            return hlist;

        }catch(Exception e){
        	JOptionPane.showMessageDialog(null,"ankpixiv.sqlite\ufffd\ufffd\u01c2\u074d\ufffd\ufffd\u07c2\u0702\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\ufffd\n"+e,"\ufffdG\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd\ufffd",JOptionPane.ERROR_MESSAGE);
        }finally{
            try {
                if (conn != null) conn.close();
            } catch(Exception e) {}
        }
        // Reached only after an exception; callers must handle null.
        return null;
    }


}
