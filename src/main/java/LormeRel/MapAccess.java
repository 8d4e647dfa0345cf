/*
 * Stores admin file text by file name; getAdminMap throws NullPointerException for a name that was
 * never stored.
 */
package LormeRel;

import java.util.HashMap;
import java.util.Map;

public class MapAccess {
	private Map<String, String> adminMap = new HashMap<String, String>();

	public void putAdminMap(String fname, String fxml){	
		adminMap.put(fname, fxml);
	}

	public String getAdminMap(String key){
		return adminMap.get(key).toString();		
	}

}
