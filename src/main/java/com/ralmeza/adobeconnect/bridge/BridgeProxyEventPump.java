package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;
import com.ralmeza.api.service.Status;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.XMLEventMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The BridgeProxyEventPump connects to the ape server to retrieve conference events.
 * The pump will first send a register event to let the server know it is ready to start receiving events.  
 * Once this is done the pump keeps stores the events in memory and then relays them to the RalmeZaAdobeConnectAdaptor class 
 */
public class BridgeProxyEventPump {

	
    /**
     * A stack of API event in XML
     */
    public ConcurrentLinkedQueue<Element> eventList = null;
    
    
    boolean messageLoopRunFlag = false;
    
    
  //TODO put these in a resource file
  private String URL =  "";
	
	/**
	 * Each Timer runs its tasks on its own thread, so a task blocking on the pump timer does not
	 * hold up the dispatch timer.
	 */
	Timer pumpTimer = null;
	Timer dispatchTimer = null;
	messageLoop messagePump = null;
	messageDispatcher dispatcher = null;
	
	RalmeZaAdobeConnectAdaptor connectAdaptor = null;

	//TODO re-factor this so it sets a stateManager instance.
    public void setConnectAdaptor(RalmeZaAdobeConnectAdaptor connectAdaptor) {
		// Call this before GetEvents can reach its reconnect path, which reads the state manager
		// through connectAdaptor. The dispatcher already exists from the constructor.
		this.connectAdaptor = connectAdaptor;
		dispatcher.setConnectAdaptor(connectAdaptor);
		dispatcher.setStateManager(connectAdaptor.getStateManager());
	}

    // Class specific Logger
    private Logger log = SimpleLog.getLog();
    
    private HttpClient httpClient = null;
    
    private BridgeProxyImpl bridge = null;
    
    
    /**
     * This builds both tasks but schedules nothing; startPump does that. The event queue is handed
     * to the dispatcher, so parseEvents and the dispatch thread share one instance, which the
     * concurrent queue permits.
     */
    public BridgeProxyEventPump(String URL, HttpClient httpClient, BridgeProxyImpl bridge) {
    	this.bridge = bridge;
    	this.httpClient = httpClient;
    	eventList = new ConcurrentLinkedQueue<Element>();
    	this.URL = URL;
    	pumpTimer = new Timer();
    	dispatchTimer = new Timer();
    	    	
    	messagePump = new messageLoop();
    	messagePump.setPump(this);
    	
    	dispatcher =  new messageDispatcher(httpClient, eventList);
    	
    	
    	
    }
    public void Register(String source) {
        
    	log.info("resigtering for events " + source );
        
        
        XMLEventMessages msg = null;
        // Failures, including a non-200 reply, are logged at CONFIG and swallowed, so the caller
        // gets no signal that registration failed.
        try {
            msg = new XMLEventMessages(BridgeProxyEventCommands.REGISTER_EVENT_HANDLER, source);
            sendXML2APIServer(msg.getRoot());
            
        } catch (Exception e) {
            //TODO : should throw an exception?
            log.log(Level.CONFIG, "register, exception parsing server response" ,e );
            
            }
        

    }
    //TODO do another method that unregister means
    public void Unregister(String source) {
        log.info("Unregister "+ source );
        
        
        XMLEventMessages msg = null;
        // As in Register, any failure is only logged.
        try {
            msg = new XMLEventMessages(BridgeProxyEventCommands.UNREGISTER_EVENT_HANDLER, source);
            sendXML2APIServer(msg.getRoot());
            
        } catch (Exception e) {
            //TODO : should throw an exception?
        	log.log(Level.CONFIG, "unregister exception" ,e );
            
            }


    }
    /**
     * Returns the raw event XML on success and an empty string on a non-success status other than
     * 403. On a 403 it blocks in the retry loop until authentication succeeds.
     */
    public String GetEvents() {
    	log.info("Get events" );
        
    
        XMLEventMessages msg = null;
        String response = "";
        SAXBuilder saxBuilder = newSaxBuilder();
        Document doc = null;
        Element root = null,api_response = null;
        try {
            msg = new XMLEventMessages(BridgeProxyEventCommands.GET_EVENTS, "");
            
            
        } catch (Exception e2) {
        	log.log(Level.INFO, "get events exception when parsing event message" ,e2 );
        }
        
        
        try {	//Set up a safety net catching all exceptions during the event request
	        //A 403 from the server, either as http response code or as api status, throws a TokenExpiredConnection,
	        //which invokes the reconnection routine.
	        //		Note that reconnection will need to succeed to proceed.
	        	// Try 1
		         try { 
		        	 // If building the request failed, msg is still null here and the exception
		        	 // lands in the outer catch.
		        	 response = sendXML2APIServer(msg.getRoot());
		        }catch (BridgeProxyException e) {
		        	//TODO what do other error codes mean?
		        	if(e.getReason() == 403) { //403 indicates the API session has expired
		        		throw new TokenExpiredConnection();
		        	} else {
		        		throw e;	//We got another unexpected http response code
		        	}
		        }
		         
		         log.config(response);
		         try {
		                 // If parsing fails, doc stays null. The dereference below then reaches
		                 // the outer catch, which returns the unparsed response.
		                 doc = saxBuilder.build(new StringReader(response));
		             } catch (Exception e) {
		                 //TODO throw exception
		            	 log.log(Level.CONFIG, "get events exception when parsing get events response" ,e );
		                 }
		
		                root = doc.getRootElement();
		
		                api_response = root.getChild("api_response");
		                int status = api_response.getAttribute("status").getIntValue();
		                if ( status == Status.SUCCESS.intValue()) {
		                      // all is well parse a 200 response from server
		                	return response;
		                }
		                else {
		                	
		                	//TODO log an error
		                	if(status == 403) {
		                		// A 403 in the API status is handled the same as an HTTP 403.
		                		throw new TokenExpiredConnection(); //if status is an expired token message
		                	}
		                	log.config("client event service returning status code " +  status);
		                	// parseEvents ignores an empty string, so this poll queues nothing.
		                	return "";
		                }
		         
	         //Try 2
	         }  catch(TokenExpiredConnection e) {
	        	 log.log(Level.INFO, "ape server returned non zero status therefore re-connecting and asking for new token" ,e);
	        	 int reconnectionTries = 0;
	            
	        	 // Retries never give up. Tries 0-9 wait 5 s, tries 10-99 wait 10 s, and later
	        	 // tries wait 15 s each, so the first 100 take 50 + 900 = 950 s. The sleep also
	        	 // runs after a successful attempt, before the check ends the loop.
	        	 do {	//keep trying to reconnect
	        		 try {
	        			 bridge.authenticate();
	        			 // the new session has no registrations: register what the old one had
	        			 bridge.registerForEvents();
	         			// The same message is resent; sendXML2APIServer reads the new token from
	         			// the authenticator.
	         			response = sendXML2APIServer(msg.getRoot()); //try to send a get events request with the new token
	        		 } catch (Exception ae) {
	        			 log.log(Level.INFO, "reconnection failed...retrying connection", ae);
	        			 
	        		 }
	        		 try {
	        			 if(reconnectionTries < 10) {
	        				 Thread.sleep(5000); //First 10 tries @ 5 second intervals
	        			 } else if(reconnectionTries < 100) {
	        				 Thread.sleep(10000);//Next 90 tries @ 10 second intervals
	        			 } else {
	        				 Thread.sleep(15000); //Subsequent retries 15 sec. intervals
	        			 }
	        			
	        		 } catch(InterruptedException ie) {
	        			 // An interrupt is only logged, and the loop keeps retrying.
	        			 log.log(Level.CONFIG, "thread interupted", ie);
	        		 }
	        		 reconnectionTries++;
	        	 } while(!bridge.getAuthenticator().isAuthenticated()); //get out of the reconnection loop if successful
	        	 // If authentication succeeded but the resend threw, response still holds its
	        	 // value from before the retry.
	        	 return response; //return the successful response.
	         }//end catcher/handler
        catch (Exception e) {
        	log.log(Level.WARNING, "exception occured in get events loop, connection may be down", e);
        	//TODO try to reconnect at this level??
        }
        
        return response;


    }
	
	
	/**
	 * Only event elements under root/api_response/events are queued. Null, empty or unparsable
	 * input, or any missing level, queues nothing.
	 */
	public void parseEvents(String EventsXML){
        if ( EventsXML==null) return;
        if ( EventsXML.isEmpty()) return;
    		
        log.info(EventsXML);
        
        SAXBuilder saxBuilder = newSaxBuilder();
        Document doc = null;

        Element root = null,api_response = null,events=null;
        List<Element> events_list = null;
        
        try {
                doc = saxBuilder.build(new StringReader(EventsXML));
            } catch (Exception e) {
                //TODO throw exception
            	 log.info ("execption parsing returned xml from get_events  " + e);
            	return;
                }
        if(doc!=null) {
            root = doc.getRootElement();
        if(root != null) {
            api_response = root.getChild("api_response");
            if(api_response != null) {
                events=api_response.getChild("events");
                if( events != null) {
                    events_list=events.getChildren("event");
                    if ( events_list!=null) {
                        // add the list to the event linked list.
                        // NOTE the nodes in events_list stay attached to the parsed document.
                        try 
                        {
                            eventList.addAll(events_list);
                        } catch (Exception e) {
                            // nothing left to do...
                            return;
                        }

                    } // if events_list
                } // end if events
            } // if api_response
        } // end if(root)
        } // end if doc
    }
	
    public void startPump() {
   	
    	log.info("startPump");
    	// Both tasks start at once, polling every 1000 ms and dispatching every 100 ms. A
    	// TimerTask can be scheduled only once, so a second call throws IllegalStateException.
    	pumpTimer.schedule(messagePump, 0, 1000);
    	dispatchTimer.schedule(dispatcher, 0, 100);

    	
    	
    }
    public void stopPump(){
    	// A cancelled Timer takes no new tasks, so startPump after stopPump throws
    	// IllegalStateException. A task already running is not interrupted.
    	log.info("stopPump");
    	//messagePump
    	pumpTimer.cancel();
    	
    	//dispatcher
    	dispatchTimer.cancel();
   	
    }
    
    
    
    public String sendXML2APIServer(Element root) throws Exception {
        
        String strURL = URL;
         // The token goes in the query string only when the authenticator holds one.
         if(bridge.getAuthenticator().getToken() != null)//Adds the token here if we have one
        	 strURL = URL + "?token="+bridge.getAuthenticator().getToken();
        PostMethod post = new PostMethod(strURL);
        
        String response = "";
    	
    	try {
    			
		    	XMLOutputter op = new XMLOutputter();
		    	post.setRequestBody(op.outputString(root));
		    	post.setRequestHeader("Content-type", "application/xml; charset=ISO-8859-1");
			} catch (Exception e) {
				// nothing to do since we cant parse the root
				throw e;
			}	
    	try{
        	//TODO log
        	
        	httpClient.setConnectionTimeout(60000);
        	// The 60 s connect and read timeouts are set on the client passed in, so they apply to
        	// its other requests too.
        	httpClient.setTimeout(60000);
    		
	        int result = httpClient.executeMethod(post);
	      
	        // Only 200 counts as success. The status code becomes the exception reason, which
	        // GetEvents tests for 403.
	        if(result != 200)
	        	throw new BridgeProxyException(result, "XML post to API server failed" );
    		
    		
    	}	
    	catch (Exception e) {
        	
        	//TODO log
        	
        	//otherwise throw and handle upston
        	throw e;
        	
        }
        finally
        {
    		
	        try{
	        	 // The body is read even when the post failed, but on an exception it is dropped
	        	 // because the exception propagates.
	        	 response = post.getResponseBodyAsString();
	        	
	        }catch(Exception e){
	        	log.log(Level.INFO, "error sending command to server", e);
	        	
	        	
	        }
        	
	         // Releasing in finally returns the connection to the client whatever the outcome.
	         post.releaseConnection();	
        }
        return response;

        
    }
    
    /**
     * External general and parameter entities and external DTD loading are off, so parsing server
     * replies does not fetch or expand outside resources.
     */
    private SAXBuilder newSaxBuilder() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return saxBuilder;
    }
    
    private byte[] docToByteArray(Element elem) throws IOException {
        // JDOM rejects an element that already has a parent, so elem must be detached.
        Document doc = new Document(elem);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XMLOutputter op = new XMLOutputter();
        op.output(doc, os);
        log.info(op.outputString(elem));

        return os.toByteArray();
    }
    
}
