/*
 * Runs HTTP requests and SAX XML parsing, and hands response bodies to callers as InputStreams.
 * connect and the three-argument httpGet/Put/Delete methods plus httpPostSoundCloudAPI each fill
 * one android Message and send it to the given Handler: what names the request kind, arg1 holds
 * HTTP_SUCCESS or an error code, and obj holds the body stream when one was read. The two-argument
 * httpGetSoundCloudAPI and HTTPPost return the stream directly instead. A body stream from any of
 * these can be passed to parseXmlSax with a ContentHandler. All fields are static constants apart
 * from TAG, so instances hold no state.
 */
package com.android.soundcloud.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.urbanstew.soundcloudapi.SoundCloudAPI;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WebUtils {
	
	public static String TAG = "WebUtils";
	
    /**
     * Both timeouts are in milliseconds (30 * 1000 = 30 seconds), the unit HttpConnectionParams
     * expects; connect and HTTPPost take timeouts as arguments, so these are values for callers to
     * pass in.
     */
    public static final int     SOCKET_TIMEOUT      = 30 * 1000;
    public static final int     CONNECTION_TIMEOUT  = 30 * 1000;
         
    /**
     * Values for Message.what, naming which request produced a message; a Handler that serves
     * several requests switches on them.
     */
    public static final int     HTTP_GET            = 100;
    public static final int     HTTP_PUT            = 101;
    public static final int     HTTP_DELETE         = 102;
    public static final int     HTTP_POST           = 103;
    /**
     * Values for Message.arg1. The 700-range codes below come only from the SoundCloudAPI methods,
     * while HTTP_FAILED is shared by all the Handler methods, so a Handler can tell OAuth and
     * protocol failures apart from plain I/O failures.
     */
    public static final int     HTTP_SUCCESS        = 0;
    public static final int     HTTP_FAILED         = 1;
    public static final int     HTTP_ERROR_TIMEOUT  = 2;
    public static final int     HTTP_ERROR_UNKNOWN_HOST = 3;
    
    public static final int     SOUNDCLOUD_OAuthMessageSignerException                  = 700;
    public static final int     SOUNDCLOUD_OAuthExpectationFailedException              = 701;
    public static final int     SOUNDCLOUD_ClientProtocolException                      = 702;
    public static final int     SOUNDCLOUD_ERROR                                        = 703;
    public static final int     SOUNDCLOUD_OAuthCommunicationException                  = 704;
    
    //------------------------------------------------------------------------------------
    /**
     * Xml Document parsing
     * */
    public void parseXmlSax(InputStream inputStream, ContentHandler parseHandler, boolean isZipped) throws Exception {
        // With a null stream or null handler the method returns without parsing and without
        // throwing.
        if(inputStream != null && parseHandler != null) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser pass namespace URIs and local names to the
                // ContentHandler callbacks.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader  xr = sp.getXMLReader();
                // External entity loading is switched off so that parsing never fetches resources
                // named inside the document; a parser that rejects these features throws
                // SAXException, which is ignored, and parsing goes on with its defaults.
                try {
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch(SAXException e) {
                    // parser does not support turning off external entities
                }
                xr.setContentHandler(parseHandler);
                
                // The GZIPInputStream decompresses while the parser reads, so the whole body is
                // never held decompressed in memory; passing isZipped=true for plain data makes
                // the parse throw.
                if(isZipped) {
                    xr.parse(new InputSource(new GZIPInputStream(inputStream)));
                    
                } else {
                    xr.parse(new InputSource(inputStream));
                }
            } catch(Exception e) {
                // Parse errors are rethrown unchanged; parsing is synchronous, so every
                // ContentHandler callback has run on the calling thread before this method
                // returns.
                throw e;
            }
        }
    }
    
    public void connect(String url, int connectionTimeout, int socketTimeout, Handler httpResphandler) {
        // Message.obtain takes a pooled instance. arg1 starts at HTTP_SUCCESS, and only the
        // failure paths change it. The message is sent on success and on failure alike.
        Message msg = Message.obtain();
        msg.what = HTTP_GET;
        msg.arg1 = HTTP_SUCCESS;
        
        //Setting up Parameters
        HttpParams defaultHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeout);
        HttpClient httpclient = new DefaultHttpClient(defaultHttpParams);
        HttpGet httpget = new HttpGet(url);
        HttpResponse response;
        HttpEntity entity;
        InputStream inStream;  
        
        try {
            
            // execute blocks the calling thread until a response arrives or a timeout fires.
            response = httpclient.execute(httpget);
            entity = response.getEntity();
            // BufferedHttpEntity copies a non-repeatable body into memory, so the stream put in
            // msg.obj can still be read after the Handler receives it, on another thread.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            if(bufHttpEntity != null) {
                inStream = bufHttpEntity.getContent();
                msg.obj = inStream;
            }
        } catch(ClientProtocolException e) {
            msg.arg1 = HTTP_FAILED;
            CommonLog.v(TAG, e.toString());
            e.printStackTrace();
        } catch(SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException are IOException subclasses, so their
            // clauses must come before the IOException clause; Java rejects a catch that an
            // earlier clause already covers.
            msg.arg1 = HTTP_ERROR_TIMEOUT;
        } catch(UnknownHostException e) {
            msg.arg1 = HTTP_ERROR_UNKNOWN_HOST;
        } catch(IOException e) {
            msg.arg1 = HTTP_FAILED;
            CommonLog.v(TAG, e.toString());
            e.printStackTrace();
        }
        // With a null Handler the request still runs, but its result is dropped.
        if(httpResphandler != null) {
           httpResphandler.sendMessage(msg);
        }
    }
    
    //Using SoundCloud API
    public InputStream httpGetSoundCloudAPI(String url, SoundCloudAPI api) {
    	// Returns null when any listed exception is thrown or the status is not 200; callers must
    	// check for null before reading.
    	InputStream is = null;
        HttpResponse response = null;
        try {
            response = api.get(url);
        } catch(OAuthMessageSignerException e1) {
            e1.printStackTrace();
        } catch(OAuthExpectationFailedException e1) {
            e1.printStackTrace();
        } catch(ClientProtocolException e1) {
            e1.printStackTrace();
        } catch(IOException e1) {
            e1.printStackTrace();
        } catch(OAuthCommunicationException e) {
            e.printStackTrace();
        }
        
        // A non-200 reply, for example 404, gives null here even though a response arrived.
        if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
				is = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        return is;
    }
    
    //Using SoundCloud API
    public void httpGetSoundCloudAPI(String url, SoundCloudAPI api, Handler handler) {
        // Each catch below maps one exception type to its own arg1 code; a generic Exception
        // becomes SOUNDCLOUD_ERROR (703), whereas the PUT, POST and DELETE methods map it to
        // HTTP_FAILED.
        HttpResponse response = null;
        Message msg = Message.obtain();
        msg.what = HTTP_GET;
        msg.arg1 = HTTP_SUCCESS;
        msg.obj = null;
        
        try {
            response = api.get(url);
        } catch(OAuthMessageSignerException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthMessageSignerException;
        	CommonLog.e(TAG, ">>>>>> ERROR OCCURED = " + e1.getMessage());
            e1.printStackTrace();
        } catch(OAuthExpectationFailedException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthExpectationFailedException;
            e1.printStackTrace();
            CommonLog.e(TAG, ">>>>>> ERROR OCCURED = " + e1.getMessage());
        } catch(ClientProtocolException e1) {
            e1.printStackTrace();
            CommonLog.e(TAG, ">>>>>> ERROR OCCURED = " + e1.getMessage());
            msg.arg1 = SOUNDCLOUD_ClientProtocolException;
        } catch (IOException e1) {
            e1.printStackTrace();
            CommonLog.e(TAG, ">>>>>> IOException ERROR OCCURED = " + e1.getMessage());
            msg.arg1 = HTTP_FAILED;
        } catch(OAuthCommunicationException e) {
        	CommonLog.e(TAG, ">>>>>> OAuthCommunicationException = " + e.getMessage());
            e.printStackTrace();
            msg.arg1 = SOUNDCLOUD_OAuthCommunicationException;
        } catch (Exception e) {
			CommonLog.e(TAG, ">>>>>> Exception ERROR OCCURED = " + e.getMessage());
			msg.arg1 = SOUNDCLOUD_ERROR;
		}
        
        // The && short-circuits, so getStatusLine runs only while arg1 is still HTTP_SUCCESS, that
        // is, when no exception left response null. A non-200 status keeps arg1 at HTTP_SUCCESS
        // with obj null, so a Handler must test obj as well as arg1.
        if(msg.arg1 == HTTP_SUCCESS && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                InputStream is = response.getEntity().getContent(); 
                msg.obj = is;
            } catch(IllegalStateException e) {
            	CommonLog.e(TAG, ">>> IllegalStateException");
                e.printStackTrace();
                // Failing to open the content turns arg1 into HTTP_FAILED here, so a Handler sees
                // a failure code rather than success with a null obj.
                msg.arg1 = HTTP_FAILED;
            } catch(IOException e) {
            	CommonLog.e(TAG, ">>> IOException");
                msg.arg1 = HTTP_FAILED;
                e.printStackTrace();
            }
        }
        
        if(handler != null) {
            handler.sendMessage(msg);
        }
    }
    
  //Using SoundCloud API
    public void httpPutSoundCloudAPI(String url, SoundCloudAPI api, Handler handler) {
        // Same flow as the GET overload, but sends what=HTTP_PUT, and both IOException and any
        // other Exception become HTTP_FAILED.
        HttpResponse response = null;
        Message msg = Message.obtain();
        msg.what = HTTP_PUT;
        msg.arg1 = HTTP_SUCCESS;
        msg.obj = null;
        
        try {
            response = api.put(url);
        } catch(OAuthMessageSignerException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthMessageSignerException;
            e1.printStackTrace();
        } catch(OAuthExpectationFailedException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthExpectationFailedException;
            e1.printStackTrace();
        } catch(ClientProtocolException e1) {
        	msg.arg1 = SOUNDCLOUD_ClientProtocolException;
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            msg.arg1 = HTTP_FAILED;
        } catch(OAuthCommunicationException e) {
        	msg.arg1 = SOUNDCLOUD_OAuthCommunicationException;
            e.printStackTrace();
        } catch (Exception e) {
			msg.arg1 = HTTP_FAILED;
			e.printStackTrace();
		}
        
        // If opening the content throws here, arg1 stays HTTP_SUCCESS and obj stays null; the
        // Handler can only detect this by checking obj.
        if(msg.arg1 == HTTP_SUCCESS && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                InputStream is = response.getEntity().getContent(); 
                msg.obj = is;
            } catch(IllegalStateException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        if(handler != null) {
            handler.sendMessage(msg);
        }
    }
    
  //Using SoundCloud API
    public void httpPostSoundCloudAPI(String url, SoundCloudAPI api, Handler handler, List<NameValuePair> extraParams) {
        // Same flow as the PUT method, with what=HTTP_POST; extraParams are handed to api.post
        // along with the URL.
        HttpResponse response = null;
        Message msg = Message.obtain();
        msg.what = HTTP_POST;
        msg.arg1 = HTTP_SUCCESS;
        msg.obj = null;
        
        try {
            response = api.post(url, extraParams);
        } catch(OAuthMessageSignerException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthMessageSignerException;
            e1.printStackTrace();
        } catch(OAuthExpectationFailedException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthExpectationFailedException;
            e1.printStackTrace();
        } catch(ClientProtocolException e1) {
        	msg.arg1 = SOUNDCLOUD_ClientProtocolException;
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            msg.arg1 = HTTP_FAILED;
        } catch(OAuthCommunicationException e) {
        	msg.arg1 = SOUNDCLOUD_OAuthCommunicationException;
            e.printStackTrace();
        } catch (Exception e) {
			msg.arg1 = HTTP_FAILED;
			e.printStackTrace();
		}
        
        // As in the PUT method, a failure to open the content leaves arg1 at HTTP_SUCCESS with obj
        // null.
        if(msg.arg1 == HTTP_SUCCESS && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                InputStream is = response.getEntity().getContent(); 
                msg.obj = is;
            } catch(IllegalStateException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        if(handler != null) {
            handler.sendMessage(msg);
        }
    }
    
    //Using SoundCloud API
    public void httpDeleteSoundCloudAPI(String url, SoundCloudAPI api, Handler handler) {
        // Same flow as the PUT method, with what=HTTP_DELETE and api.delete.
        HttpResponse response = null;
        Message msg = Message.obtain();
        msg.what = HTTP_DELETE;
        msg.arg1 = HTTP_SUCCESS;
        msg.obj = null;
        
        try {
            response = api.delete(url);
        } catch(OAuthMessageSignerException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthMessageSignerException;
            e1.printStackTrace();
        } catch(OAuthExpectationFailedException e1) {
        	msg.arg1 = SOUNDCLOUD_OAuthExpectationFailedException;
            e1.printStackTrace();
        } catch(ClientProtocolException e1) {
        	msg.arg1 = SOUNDCLOUD_ClientProtocolException;
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            msg.arg1 = HTTP_FAILED;
        } catch(OAuthCommunicationException e) {
        	msg.arg1 = SOUNDCLOUD_OAuthCommunicationException;
            e.printStackTrace();
        } catch (Exception e) {
			msg.arg1 = HTTP_FAILED;
			e.printStackTrace();
		}
        
        // As in the PUT method, only a 200 reply whose content opens sets obj; every other case
        // after a successful call leaves obj null.
        if(msg.arg1 == HTTP_SUCCESS && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                InputStream is = response.getEntity().getContent(); 
                msg.obj = is;
            } catch(IllegalStateException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        if(handler != null) {
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Builds a new client for each call, sends body as the POST entity and returns the raw
     * response stream; exceptions reach the caller after being logged.
     */
    public InputStream HTTPPost(String url, String body, int connectionTimeout, int socketTimeout) throws Exception {
        HttpParams defaultHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeout);
        
        DefaultHttpClient client = new DefaultHttpClient(defaultHttpParams);
        InputStream data = null;
        try {
            HttpPost httppost;
            httppost = new HttpPost(url);
            // With a charset argument StringEntity encodes body as UTF-8 and labels the request
            // text/plain with that charset.
            StringEntity inputEntity = new StringEntity(body, "UTF-8");
            
            httppost.setEntity(inputEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            // The status code is not checked, so an error reply's body is returned just like a
            // success body; a response with no entity makes getContent throw through the generic
            // clause below.
            data = entity.getContent();
        } catch(UnknownHostException e) {
        	CommonLog.e(TAG, "HTTPPost Exception: Unknown host");
            throw e;
        } catch(SocketTimeoutException e) {
        	CommonLog.e(TAG, "HTTPPost Exception: Timeout Exception");
            throw e;
        } catch(Exception e) {
        	CommonLog.e(TAG, "HTTPPost Exception: Exception", e);
            throw e;
        }
        
        return data;
    }
}
