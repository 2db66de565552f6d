/*
 * Appends one line per call to a per-room, per-day log file named room_MM-dd-yyyy.log, resolved
 * against the working directory.
 */
package com.ralmeza.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

 public class RoomLogger

 {
  public RoomLogger(){}
   /**
    * Synchronized so calls on one instance do not interleave lines; the file is opened in append
    * mode and closed on every call, and an open or write failure is dropped without notice.
    */
   public synchronized void log(int level, String room,String data){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                String today=sdf.format(new Date());
                
                FileOutputStream  out = new FileOutputStream(room+"_"+today+".log",true);
                PrintStream p = new PrintStream( out );
                p.println (data);
                p.close(); 
                out.close();
                p=null;
                out=null;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
    }
}
