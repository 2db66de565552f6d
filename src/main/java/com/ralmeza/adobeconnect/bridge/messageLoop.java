package com.ralmeza.adobeconnect.bridge;

import java.util.TimerTask;

/**
 * Timer task that retrieves and parses bridge events.
 */


class messageLoop extends TimerTask {          


    private BridgeProxyEventPump pump = null;

    public void setPump(BridgeProxyEventPump pump){          

		this.pump = pump; 

    }


public void run() {
    
  // Swallowing exceptions keeps one failed fetch from stopping the timer; an unset pump fails
  // silently.
  try{
	  
		pump.parseEvents(pump.GetEvents());
  
  }catch(Exception e){ 
  
	//errors are ignored
  }
	  
   	
    }  
}
