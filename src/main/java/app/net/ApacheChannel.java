/*
 * Sends HTTP GET and form POST requests through a DefaultHttpClient and reports each outcome to a
 * ResultCallback. Both get and post lead to execute. execute builds a fresh client through
 * createClient, reads the whole body through readResponse, and then calls onError or onSuccess.
 * post first splits the query string off the URL, using the BaseChannel helpers, and sends those
 * pairs as a URL-encoded form body.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 使用Apache的HttpClient,使用DefaultHttpClient
 *
 */
public class ApacheChannel extends BaseChannel{
	private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * Both limits are 30 000 ms, applied in createClient to connecting and to waiting for data on
	 * the socket.
	 */
	private static final int CONNECT_TIMEOUT = 30*1000;
	private static final int SO_TIMEOUT = 30*1000;
	/**
	 * Message passed to onError for every IOException from execute, whatever its cause.
	 */
	public static final String RECV_TIMEOUT_MSG = "recv timeout";
	
	/**
	 * Code passed to onError when the failure happened without an HTTP status being reported.
	 */
	public static final int CODE_DEFAULT = 0;
	public static final int CODE_IO_ERROR = 5;
	public static final int CODE_UNKNOWN = 11;
	
	private static final String CHARSET = "UTF-8";
	private static final String HEADER_CONTENT_TYPE= "Content-Type";
	
	@Override
	public void get(String url, ResultCallback result) {
		execute(url, false, null, result);
	}

	@Override
	public void post(String url, ResultCallback cb) {
		String resource = stripQuery(url);
		Map<String,String> params = parseQuery(url);
		request(resource, params, cb);
	}
	
 
    
    
    /**
     * 组建post请求报文,执行请求
     * @param actionUrl 请求url地址
     * @param formDataMap form表单数据
     * @param cb 回调处理
     */
    @Override
    public void request(String actionUrl, Map<String,String> formDataMap, ResultCallback cb){
        // A null or empty map still sends a POST, with an empty body.
        execute(actionUrl, true, formDataMap, cb);
    }

    /**
     * Sends a POST with the form data, or a GET, and hands the answer to cb.
     */
    private void execute(String actionUrl, boolean post, Map<String,String> formDataMap, ResultCallback cb){
        // Starts empty, so the generic catch reports "" if the failure comes before the body was
        // read.
        String result= "";
        try{
        	HttpUriRequest req = post ? new HttpPost(actionUrl) : new HttpGet(actionUrl);
        	// A new client and connection manager are built for every call, so no connections are
        	// reused between requests.
        	HttpClient client = createClient(req.getURI().getHost());
        	if (post) {
	        	ByteArrayOutputStream out = new ByteArrayOutputStream();
				req.setHeader(HEADER_CONTENT_TYPE, FORM_CONTENT_TYPE);
				// encodeForm is only reached with at least one entry.
				if(formDataMap != null && !formDataMap.isEmpty()){
					// Form text is sent as UTF-8 bytes.
					out.write(encodeForm(formDataMap).getBytes(CHARSET));
				}
				byte[] temp = out.toByteArray();
				ByteArrayEntity entity = new ByteArrayEntity(temp);
				((HttpPost) req).setEntity(entity);
	        	 out.close();
        	}
        	 HttpResponse resp = client.execute(req);
        	 int code = resp.getStatusLine().getStatusCode();
    	 	 // The body is read before the status check, so error callbacks also carry the
    	 	 // server's text.
    	 	 result = readResponse(resp);
    	 	// Any status below 400 counts as success; for example, 404 gives onError(404, body).
    	 	if ( code >=400){
    	 		if (cb != null) {
    	 			cb.onError(code, result);
    			}
    	 		return; 
    	 	}
 	 		if (cb != null) {
 	 			cb.onSuccess(result);
 			}
        }catch (IOException e){
           // Connect and read timeouts from the 30 s limits arrive here as IOExceptions.
           e.printStackTrace();
           if (cb != null) {
        	   cb.onError(CODE_DEFAULT, RECV_TIMEOUT_MSG);
		   }
        }catch (Exception e){
           // A RuntimeException thrown by cb.onSuccess also lands here, and is reported with the
           // body already read.
           e.printStackTrace();
           if (cb != null) {
               cb.onError(CODE_DEFAULT, result);
		   }
        }
    }
    
    /**
       * 解析返回结果
       * @param resp
       */
      private String readResponse(HttpResponse resp)throws IOException {
    	// Decompresses when Content-Encoding contains "gzip" in any letter case, reads in 512-byte
    	// chunks, and decodes the bytes with the platform default charset.
    	InputStream is = null;
    	String result = "";
    	try {
        	HttpEntity entity = resp.getEntity();
			is = entity.getContent();
	        ByteArrayOutputStream out = new ByteArrayOutputStream();   
	        Header encode = resp.getFirstHeader("Content-Encoding");   
	        if (encode != null && encode.getValue().toLowerCase().indexOf("gzip") > -1) {   
	            is = new GZIPInputStream(is);
	        }   
	        byte[] data = new byte[512];   
	        int len = 0;   
	        while ((len = is.read(data))!= -1) {   
	            out.write(data, 0, len);   
	        }   
	        result = new String(out.toByteArray());
    	} finally{
    		 // When gzip is in use this closes the wrapper, which also closes the entity stream
    		 // under it.
    		 closeQuietly(is);
    	}
      	return result;
      }
   /**
    * create client
    * https使用系统默认的证书校验
    * @param host 
    */
   private HttpClient createClient(String host){
	   // Configures HTTP/1.1, UTF-8 content charset, plain sockets on port 80 and the default SSL
	   // factory on 443. The timeouts and cookie policy go on the same params object that is
	   // handed to DefaultHttpClient.
	   HttpClient client= null;
	   try {
		   SSLSocketFactory sslFactory =  SSLSocketFactory.getSocketFactory();
		   HttpParams params = new BasicHttpParams();
		   HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		   HttpProtocolParams.setContentCharset(params, CHARSET);
		   SchemeRegistry schemeRegistry = new SchemeRegistry();
		   schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
		   schemeRegistry.register(new Scheme("https", sslFactory,443));

		   ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		   HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		   HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		   // Browser-compatible cookie handling.
		   HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		   client = new DefaultHttpClient(ccm,params);
	   } catch (Exception e) {
			e.printStackTrace();
			// The fallback client has the library defaults, not the 30 s timeouts.
			client = new DefaultHttpClient();
	   }
	   return client;
   }
	
	 /**
	  * Non-static inner class, so an instance needs an enclosing ApacheChannel.
	  */
	 public class Result
	    {
	        public int code;
	        public String message;
	    }
	
	   /**
	    * Callback taking an int type and any object as the result.
	    */
	   public static interface ObjectCallback{
	        public void onResult(int type, Object obj);
	    }
	   
	    
	    /**
	     * A null argument is ignored, and a failed close is printed instead of thrown.
	     */
	    public static final void closeQuietly(Closeable closeable) {
	        try {
	            if (closeable != null) {
	                closeable.close();
	            }
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
	    }
	   
}
