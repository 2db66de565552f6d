/*
 * Authenticates against an API server by posting XML messages, and keeps the returned token for
 * later requests. Connect takes three steps: get a token, answer the server's challenge, then log
 * in. connectv2 sends a single authenticate request instead. Both store the token in shared state
 * and count successful connections under the object lock. Disconnect sends a logout and a token
 * release, then clears the token. Every request goes through sendXML2APIServer, which posts the
 * serialized element and returns the response body.
 */
package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.api.service.Status;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.XMLAuthenticationMessage;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class BridgeProxyAuthenticationManagerImpl
implements BridgeProxyAuthenticationManager 
{
	/**
	 * Set by Connect from the challenge response and by connectv2 from the authenticate response.
	 * The three-argument sender appends it to the URL, and Disconnect clears it.
	 */
	private String token_string;
	
	private Logger log = SimpleLog.getLog();

	private boolean authenticated;
 
	private HttpClient httpClient = null;
	
	/**
	 * Count of successful connections; increments, reads and resets happen inside synchronized
	 * blocks on this.
	 */
	private Long reconnections;
	
    public BridgeProxyAuthenticationManagerImpl(HttpClient httpClient)
    {
    	this.httpClient = httpClient;
    	this.reconnections = 0L;
    }

    public String getToken()
    {
    	return(this.token_string);
    }

    public boolean isAuthenticated()
    {
    	return(authenticated);
    }
    
    public void Connect(
	   String API_URL,
	   String App_Name,
	   String Login,
	   String Password)
	throws Exception
    {
		// Cleared first, so a failure at any later step leaves the session marked unauthenticated.
		authenticated = false;
    	
		XMLAuthenticationMessage get_token_cmd
			= new XMLAuthenticationMessage(
				BridgeProxyAuthenticationCommands.GET_TOKEN);
		
		get_token_cmd.addCommandValue(App_Name);
		
        String response = 
			this.sendXML2APIServer(get_token_cmd.getRoot(),
								   API_URL);
		
        // the response carries the security token, so only its arrival is logged
        log.info("token response received from API server");
        
		// The reply to the token request carries both the token and the challenge text: the token
		// is kept, and the text becomes the value of the challenge reply.
		XMLAuthenticationMessage get_challenge_response =
			new XMLAuthenticationMessage(response);
		
		
		XMLAuthenticationMessage challenge_reply = 
			new XMLAuthenticationMessage(
				BridgeProxyAuthenticationCommands.CHALLENGE_RESPONSE);
		
		token_string = 
			get_challenge_response.getChallengeResponseToken();
		
		challenge_reply.addCommandValue(
			get_challenge_response.getChallengeResponseText());
		
		// From here on, every request carries the token as a query parameter.
		response = 
			this.sendXML2APIServer(
				challenge_reply.getRoot(),
				API_URL,
				token_string);
		
		log.info(response);
		
		XMLAuthenticationMessage login = 
			new XMLAuthenticationMessage(
				BridgeProxyAuthenticationCommands.LOGIN);
		
		login.addCommandParameter("user_id",Login);
		login.addCommandParameter("pwd",Password);
		
		response = 
			this.sendXML2APIServer(
				login.getRoot(),
				API_URL,
				token_string);
		
		log.info(response);
		
		XMLAuthenticationMessage loginResponse =
			new XMLAuthenticationMessage(response);
		
		// Only the login reply's status decides success; the challenge reply is only logged.
		if (!XMLAuthenticationMessage
			.succeeded(loginResponse.getResponseStatus()))
		{
			throw new Exception(
				"Authentication failed with API Server at the login stage");
		}
		
		// The counter rises only after login succeeds, so failed attempts are not counted.
		synchronized(this)
		{
			reconnections++;
		}
		
		this.authenticated = true;
    }
    
	public void connectv2(String API_URL,
						  String App_Name,
						  String Login,
						  String Password,
						  String Key)
	throws Exception
	{
		authenticated = false;
		
		// App id, key, user and password all go in one AUTHENTICATE message, sent without a token.
		XMLAuthenticationMessage auth_cmd
			= new XMLAuthenticationMessage(
				BridgeProxyAuthenticationCommands.AUTHENTICATE);
		
		auth_cmd.AddElementWithText("appid",App_Name);
		auth_cmd.AddElementWithText("key",Key);
		auth_cmd.AddElementWithText("user",Login);
		auth_cmd.AddElementWithText("password",Password);
		
        String response = 
			this.sendXML2APIServer(auth_cmd.getRoot(),
								   API_URL);
		
        // the response carries the security token, so only its arrival is logged
        log.info("authentication response received from API server");
        try
        {
	        XMLAuthenticationMessage auth_response 
	           = new XMLAuthenticationMessage(response);
	        
	        // A non-success status and a missing token both throw into the catch below, which logs
	        // a warning, clears the flag and rethrows the same exception.
	        if(auth_response.getResponseStatus() != Status.SUCCESS.intValue())  {throw new Exception();}
	        
	        token_string = auth_response.getV2Token();
	        
	        if(token_string == null) { throw new Exception(); }
	        authenticated = true;
	        synchronized(this) { reconnections++; }
        }
        catch(Exception e)
        {
        	log.log(Level.WARNING,
        			"no authenticated element in server response");
        	authenticated = false;
        	throw(e);
        }
	}

    /**
     * Each request's BridgeProxyException is only printed, so the token release is still attempted
     * after a failed logout. Afterwards the session is no longer authenticated and holds no token.
     */
    public void Disconnect(
	   String API_URL,
	   String Login)
	throws Exception
    {
		String response = "";
		
		XMLAuthenticationMessage logout = new XMLAuthenticationMessage(
			BridgeProxyAuthenticationCommands.LOGOUT);
		
		logout.addCommandValue(Login);
			
		try
		{
			response = sendXML2APIServer(
				logout.getRoot(),
				API_URL,
				token_string);
		}
		catch (BridgeProxyException e)
		{
			e.printStackTrace();
		}
		
		XMLAuthenticationMessage release_token = 
			new XMLAuthenticationMessage(
				BridgeProxyAuthenticationCommands.RELEASE_TOKEN);
		
		// The release request carries the token both as its command value and as the URL
		// parameter, so the token is cleared only after this send.
		release_token.addCommandValue(token_string);
			
		try
		{
			response = sendXML2APIServer(
				release_token.getRoot(),
				API_URL,
				token_string);
		}
		catch (BridgeProxyException e)
		{
			e.printStackTrace();
		}
		authenticated = false;
		token_string = null;
    }

	 /**
	  * Sends without a token; used for the first step, before any token exists. A status other
	  * than 200 throws BridgeProxyException carrying that status. Even then, the body is read and
	  * the connection released in the finally block. An IOException, HttpException included,
	  * propagates to the caller.
	  */
	 public String sendXML2APIServer(
		Element root,
		String strURL)
	throws BridgeProxyException,
		   IOException
	{
		 
		// Creates a new https protocol on port 443 and registers it on every call;
		// registerProtocol updates a global registry, so the change affects every HttpClient in
		// the process.
		Protocol easyhttps = new Protocol("https",
			new SSLProtocolSocketFactory(), 443);
		
		Protocol.registerProtocol("https", easyhttps);
	   
		PostMethod post = new PostMethod(strURL);
	  
		String response = "";
	   
		// Prep the request body
		//
		try
		{
			XMLOutputter op= new XMLOutputter();
			post.setRequestBody(op.outputString(root));
			post.setRequestHeader(
				"Content-type", 
				"application/xml; charset=ISO-8859-1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	   
		HttpClient httpclient = new HttpClient();
		
		try
		{
			//
			// execute the method
		
			
			int result = httpclient.executeMethod(post);
			httpclient = null;
		
			//
			// dispatch on result
			//
			if (result == 200)
			{
			}
			else
			{
				// Any status other than 200 throws, including other 2xx codes such as 204 and 3xx
				// redirects.
				throw(new BridgeProxyException(
				   result,
				   "XML post to API server failed")); 
			}
		}
		catch (HttpException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
		   // Release current connection to the connection pool 
		   // once you are done
		   
		   try 
		   {
			   // A failed read is logged, not thrown, so a 200 reply whose body cannot be read
			   // returns an empty string.
			   response = post.getResponseBodyAsString();
		   }
		   catch (Exception e)
		   {
			   log.log(Level.SEVERE, 
			      "BridgeProxyAuthentication - sendXML2API",e);
		   }
		   finally
		   {
			   post.releaseConnection();
		   }
		}
	   
		return response;
	}
	 
	/**
	 * Same flow as the two-argument form, but HttpException and other IOExceptions are wrapped in
	 * BridgeProxyException, so callers handle one checked exception type.
	 */
	public String sendXML2APIServer(
	   Element root,
	   String strURL,
	   String security_token)
	throws BridgeProxyException
	{
		Protocol easyhttps = new Protocol("https",
			 new SSLProtocolSocketFactory(), 443);
		 
	   Protocol.registerProtocol("https", easyhttps);
	   
	   // With a null token the URL is used unchanged; otherwise "?token=" and the token are
	   // appended as they are, so a URL ending in /api becomes /api?token=abc.
	   if(security_token != null)
	   {
	   		// add the security token as a query parameter
	   		//
	   		strURL += "?token=" + security_token;
	   }
	   
	   HttpClient httpclient = new HttpClient();
	   PostMethod post = new PostMethod(strURL);
	   
	   String response = "";
	   
		// Prep the request body
		//
		try
		{
			XMLOutputter op= new XMLOutputter();
			post.setRequestBody(op.outputString(root));
			post.setRequestHeader(
				"Content-type", 
				"application/xml; charset=ISO-8859-1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	   
	   try
	   {
		   //
		   // execute the method
		   
			int result = httpclient.executeMethod(post);
			httpclient = null;
		   
			if (result == 200)
			{
			}
			else
			{
				throw(new BridgeProxyException(
					result,"XML post to API server failed")); 
			}
	   }
	   catch (HttpException e)
	   {
		   e.printStackTrace();
		   // HttpException extends IOException, so it has to be caught first; both cases pass -1,
		   // which no HTTP status uses.
		   throw new BridgeProxyException(-1, "XML post to API server failed", e);
	   }
	   catch (IOException e)
	   {
		   e.printStackTrace();
		   throw new BridgeProxyException(-1, "XML post to API server failed", e);
	   }
	   finally
	   {
		   try 
		   {
		      response = post.getResponseBodyAsString();
		   }
		   catch (Exception e)
		   {
		      e.printStackTrace();
		   }
		   finally
		   {
		      post.releaseConnection();
		   }
	   }
	   
	   return response;
	}

	/**
	 * Wraps the element in a new Document, writes it to a byte array with XMLOutputter's default
	 * format and logs the same XML as text.
	 */
	private byte[] docToByteArray(Element elem) throws IOException{
	   Document doc = new Document(elem);
	   ByteArrayOutputStream os = new ByteArrayOutputStream();
	   XMLOutputter op = new XMLOutputter();
	   op.output(doc,os);
	   log.info("\t" + op.outputString(elem));
	   return os.toByteArray();
	}
	
	/**
	 * Reads the counter under the same lock as the increments, so callers see the latest count;
	 * the Long is unboxed to long.
	 */
	public long getReconnections()
	{
		synchronized(this)
		{
			return this.reconnections;
		}
	}
	
	public void resetConnectionStats()
	{
		synchronized(this)
		{
			this.reconnections = 0L;
		}
	}
}
