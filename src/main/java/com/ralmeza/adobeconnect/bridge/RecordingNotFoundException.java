/*
 * Checked exception whose constructors pass message and cause straight to Exception.
 */
package com.ralmeza.adobeconnect.bridge;

public class RecordingNotFoundException extends Exception {

    public RecordingNotFoundException() 
      {
        super();
      }
    public RecordingNotFoundException(String message) 
      {
        super(message);
      }
    /**
     * With only a cause, Exception takes its message from cause.toString().
     */
    public RecordingNotFoundException(Throwable cause) 
      {
      
        super(cause);
      }
    public RecordingNotFoundException(String message, Throwable cause) 
      {
        super(message, cause);
      }
}
