/*
 * Sends requests through HttpURLConnection. GET hands the body to onSuccess on status 200, and
 * form requests go through postForResult, which returns the body on 200 and an empty string in
 * every other case. Each call opens its own connection and disconnects it in a finally block.
 */
package app.net;

import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class HttpChannel extends BaseChannel {
	
	
	/**
	 * The full URL, query included, is posted, with params encoded as the body when present.
	 */
	@Override
	public void request(String  url, Map<String,String> params, ResultCallback result) {
		stripQuery(url);
		// postForResult gives "" for any answer but 200, so an empty answer counts as an error.
		String body = postForResult(url, params == null || params.isEmpty() ? "" : encodeForm(params));
		if (body.isEmpty()) {
			result.onError(0, body);
		} else {
			result.onSuccess(body);
		}
	}

	@Override
	public void get(String url, ResultCallback callback) {
		// The callback gets onSuccess only on 200; other codes and exceptions go to onError.
		HttpURLConnection conn = null;
		String result = "";
		int code = 0;
		try {
			URL getUrl = new URL(url);  
            conn = (HttpURLConnection) getUrl.openConnection();  
            conn.setRequestMethod("GET");  
            conn.setRequestProperty("Charset", "UTF-8");  
            // Connect and read each wait at most 5000 ms.
            conn.setConnectTimeout(5000);  
            conn.setReadTimeout(5000);  
            code = conn.getResponseCode();  
            LOG.d("plugin2 HttpChannel onGet code: "+code);
            if(code == HttpURLConnection.HTTP_OK){
            	InputStream in = conn.getInputStream();  
            	result = readStream(in);  
            	callback.onSuccess(result);
            } else {
            	callback.onError(code, result);
            }
		} catch (ProtocolException e) {
			// code stays 0 when the failure comes before a status was read.
			e.printStackTrace();
			callback.onError(code, e.toString());
		}catch (MalformedURLException e) {
			e.printStackTrace();
			callback.onError(code, e.toString());
		}catch (IOException e) {
            e.printStackTrace();
            callback.onError(code, e.toString());
        } finally{
        	if (conn != null) {  
	        	conn.disconnect();
	        }
        }
	}
	/**
	 * Decodes with the platform default charset, and returns null if reading fails.
	 */
	private String readStream(InputStream in) {
		String result = null;
		byte[] temp = new byte[1024];  
        int length;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((length = in.read(temp)) != -1) {  
	        	bos.write(temp, 0, length);  
	        }  
			result = new String(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Reports no errors to the caller: exceptions are printed, and an empty string stands for any
	 * non-200 outcome.
	 */
	public String postForResult(String url, String body) {
		HttpURLConnection conn = null;
		String result = "";
		int code = 0;
		try {
			URL getUrl = new URL(url);  
            conn = (HttpURLConnection) getUrl.openConnection();  
            conn.setRequestMethod("POST");  
            conn.setRequestProperty("Charset", "UTF-8");  
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Takes the length of body in characters.
            conn.setRequestProperty("Content-Length", body.length() + "");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes());
            os.flush();
            os.close();
            code = conn.getResponseCode();  
            // Only a 200 status reads the body.
            if(code== HttpURLConnection.HTTP_OK){
            	InputStream in = conn.getInputStream();
                result = Tools.getTextFromStream(in);  
            }
		} catch (ProtocolException e) {
			e.printStackTrace();
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
            e.printStackTrace();
        } finally{
        	if (conn != null) {  
	        	conn.disconnect();
	        }
        }
        return result;
	}

}
