/*
 * Turns a tag-to-folder map into rows of {tag, folder}, one per entry, in the map's iteration
 * order; an empty map gives an empty array.
 */
package function;

import java.util.HashMap;
import java.util.Map;

public class HashMapList {

	/**
	 * タグとフォルダの組を表にする
	 * @param map タグ→フォルダ
	 * @return 1件ごとに {タグ,フォルダ}
	 */
	public String[][] list(HashMap<String,String> map){
		String[][] tag_path = new String[map.size()][];
		int i = 0;
		for(Map.Entry<String,String> e:map.entrySet()){
			tag_path[i++] = new String[]{e.getKey(),e.getValue()};
		}
		return tag_path;
	}

}
