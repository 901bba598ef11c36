/*
 * Base class for request channels. Subclasses supply form requests and GETs, and this class offers
 * helpers that split a URL at "?" into its path and a key/value map, and join a map into a
 * URL-encoded form body.
 */
package app.net;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class BaseChannel {
	public abstract void request(String  url, Map<String,String> params, ResultCallback result);
	public abstract void get(String  url, ResultCallback result);
	
	/**
	 * Does nothing here, so the callback is never called unless a subclass overrides this method.
	 */
	public void post(String  url,final ResultCallback result){
		
	}

	public String stripQuery(String url){
		if(TextUtils.isEmpty(url)){
			return url;
		}
		String[] query = url.split("\\?");
		if(query == null || query.length<1){
			return url;
		}
		return query[0];
	}
	
	/**
	 * Example: "h/p?a=1&b=&c=x=y" gives {a=1}, because "b=" and "c=x=y" do not split into exactly
	 * two parts. Values are kept without decoding, and a repeated key keeps its last value.
	 */
	public Map<String,String> parseQuery(String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		String[] query = url.split("\\?");
		if(query==null || query.length!=2 ||TextUtils.isEmpty(query[1])){
			return null;
		}
		
		Map<String,String> params = new HashMap<String,String>();
		String[] keyValues = query[1].split("&");
		for(String keyValue:keyValues){
			if(TextUtils.isEmpty(keyValue)){
				continue;
			}
			String[] values = keyValue.split("=");
			if(values.length!=2){
				continue;
			}
			params.put(values[0], values[1]);
		}
		return params;
	}
	
    /**
     * encode url from formDatas
     * @param formDataMap
     */
   protected String encodeForm(Map<String, String> formDataMap) {  
        StringBuilder sb = new StringBuilder(10);  
        sb.setLength(0);  
        Set<Entry<String,String>> entrys = formDataMap.entrySet();  
        String key = null;  
        String value = null;  
        for(Entry<String,String> entry : entrys){  
            if(entry == null){  
                continue;  
            }  
            key = entry.getKey();  
            value = entry.getValue();  
            if(key != null && value != null){  
                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue())+ "&");  
            }  
        }  
        String result = sb.toString();  
        // Drops the trailing "&". For example, {q:"a b"} builds "q=a+b&" and returns "q=a+b".
        // Entries with a null key or value are skipped.
        return result.substring(0,result.length()-1);  
    }  
}
