/*
 * Runs as a thread that fetches a recording to local disk. run first asks the bridge every 30
 * seconds for the recording's URL, then tries the download every 30 seconds, either by FTP through
 * commons-net or by an external SSH command built from downloadCommand, and reports the outcome to
 * the listener under id. One clock started at the top of run bounds both phases together by
 * timeOutDelay seconds. convertFile and its helper run an external audio converter and are not
 * called from run.
 */
package com.ralmeza.util.download;

import com.ralmeza.adobeconnect.bridge.BridgeProxyImpl;
import com.ralmeza.adobeconnect.bridge.RecordingNotFoundException;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.util.PathUtils;
import com.ralmeza.util.StreamGobbler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * downloads a recording to a local file
 * 
 * - waits until the bridge reports the recording's location
 * - downloads it via FTP or SSH into localfileandpath
 * - notifies the listener of success or failure
 */

public class FileDownloader extends Thread {
    private static Logger log = SimpleLog.getLog();
    /**
     * In seconds; run compares it with elapsed milliseconds after multiplying by 1000, so 300
     * allows about five minutes for polling and downloading together.
     */
    private long timeOutDelay;
    /**
     * Serves twice: as the recording reference sent to the bridge and as the local file name
     * appended to audioFilePath.
     */
    private String localFile;
    private String audioFilePath;
    private DownloadListener listener;
    private String id;
    /**
     * MessageFormat pattern: {0} receives the .wav path and {1} the same path with its last .wav
     * removed.
     */
    private String audioConverterCmd;
    /**
     * MessageFormat pattern filled in getFilebySSH with the login option, password option, batch
     * file option and host as {0} to {3}.
     */
    private String downloadCommand;
    /**
     * True sends downloads through getFilebySSH, false through doDownload.
     */
    private boolean ssh = false;
    private BridgeProxyImpl bridge = null;
    private String room;

    public FileDownloader(long timeOutDelay, String localFile, String audioFilePath, DownloadListener listener, String id, String audioConverterCmd, String sshDownloadCommand, 
            boolean ssh, BridgeProxyImpl bridge, String room) {
        super();
        this.setName("M1-file-downloader");
        this.timeOutDelay       = timeOutDelay;
        this.localFile          = localFile;
        this.audioFilePath      = audioFilePath;
        this.listener           = listener;
        this.id                 = id;
        this.audioConverterCmd  = audioConverterCmd;
        this.downloadCommand    = sshDownloadCommand;
        this.ssh                = ssh;
        this.bridge             = bridge;
        this.room               = room;
        try { 
            log.info("FileDownloader constructor - timeoutdelay = " + timeOutDelay + ", localfile = " + localFile +
                ", audioFilePath = " + audioFilePath + ", id = " + id + ", audioConverterCmd = " + audioConverterCmd +
                ", sshDownloadCommand = " + sshDownloadCommand + ", ssh = " + ssh + ", room = " + room);
        } catch (Exception e) {
            log.info("FileDownloader constructor - timeoutdelay = " + timeOutDelay + ", localfile = " + localFile +
                ", audioFilePath = " + audioFilePath + ", audioConverterCmd = " + audioConverterCmd +
                ", sshDownloadCommand = " + sshDownloadCommand + ", ssh = " + ssh + ", room = " + room);
        }
    }

    @Override
    public void run() {
        String remoteFile = null;
        // Shared start time, so time spent polling for the URL is taken from the download window
        // as well.
        long timeAtStart = System.currentTimeMillis();
        long timeDelta = 0;
        boolean downloadSuccessful = false; 
        
        try {
            // initially remoteFile might be null or file not ready, keep on trying to retrieve until it is ready or until timeout has been exceeded
            while ((remoteFile == null) && (timeDelta < (timeOutDelay * 1000))) {
                log.info("remote file name still not updated waiting...");
			    // The sleep comes before the first query, so the earliest URL is seen after 30
			    // seconds; an interrupt only cuts the wait short.
			    try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) { }
                try {
                    // A throwing query leaves remoteFile null and the loop goes on; with
                    // timeOutDelay 300 this gives about ten queries.
                    remoteFile = getFTPUrlForRecording(localFile, room); 
                } catch (Exception e) {
                    log.warning("get_recording_status, threw an exception, will keep trying...");
                }
                timeDelta = System.currentTimeMillis() - timeAtStart;
                if (remoteFile == null) { 
                    log.info("recording is still pending");
                }
                // Logs the URL from the '@' on, leaving out the user info before it; with a null
                // remoteFile or no '@' the call throws and the empty catch drops the line.
                try {
                   log.info("get " + localFile + " returned " + remoteFile.substring(remoteFile.indexOf('@')));   
                } catch (Exception e) {
                
                }
			}  // end while remoteFile == null
            // timeout? send download failed back, else continue 
            if (remoteFile == null) {
                // Reached when polling ran out of time, and at once when timeOutDelay is 0 or
                // less, since the loop then never runs.
                log.warning("fileDownloader - thread, timed out after " + timeOutDelay + " seconds , failing");
                listener.onDownloadFailed(id);
                return;
            }
        
            // at this point remoteFile non null and contains a valid ftp url to a recording

            log.info("download remote file to " + PathUtils.fixPath(this.audioFilePath) + this.localFile);
            // A malformed URL throws to the outer catch, which ends all attempts and reports
            // failure.
            URL url = new URL(remoteFile);
            String localFileAndPath = PathUtils.fixPath(this.audioFilePath) + this.localFile;
            
            // retry until the file is downloaded successfully or until timeout exceeded  
            while ( (!downloadSuccessful) && (timeDelta < (timeOutDelay * 1000))) {                  
                try {               
                    // Elapsed time is taken before the attempt, so an attempt started just under
                    // the limit may run past it.
                    timeDelta = System.currentTimeMillis() - timeAtStart;   
                    if (! ssh) {
                        doDownload(url, localFileAndPath);
                    } else {
                        getFilebySSH(url, localFileAndPath);
                    }
                    log.info("download finished");
                    // If the listener itself throws here, the generic catch below treats it as a
                    // failed download and the loop tries again.
                    listener.onDownloadSuccessful(id);
                    log.info("download was successful");
                    downloadSuccessful = true;
                } catch (RecordingNotFoundException rnf) { 
                    //report and loop until timeout exceeded
                    log.warning("download failed because recording with ref " + localFile + " was not found on server. Will keep trying ");
                    downloadSuccessful = false;
                    
                    // An interrupt during this sleep, or a failure fetching or parsing the new URL
                    // below, leaves through the outer catch and ends the retries.
                    Thread.sleep(30000); // wait some more before next try 
                    
                    // and get remotefile location again
                    remoteFile = getFTPUrlForRecording(localFile, room);
                    url = new URL(remoteFile);
                } catch (Exception e) {
                    log.warning("an exception occured while downloading. Will keep trying to download...");
                    downloadSuccessful = false;
                    // Other failures keep the current URL and try again after 30 seconds.
                    Thread.sleep(30000); // let's try again in a while
                }
            } // end inner while 
        } catch (Exception e) {
            // Reached on a malformed URL or an exception thrown from a catch block above;
            // downloadSuccessful is then false, so failure is reported below.
            log.info("downloader thread exception " + e.getMessage()); 
        }
        
        // Covers both the download loop running out of time and the outer catch; the polling
        // timeout has already returned above.
        if (! downloadSuccessful) {  // fall through 
            log.warning("download failed");
            listener.onDownloadFailed(id);
        }   
    }

    /**
     * The bridge takes the room first and the reference second, the reverse of this method's
     * parameters.
     */
    private String getFTPUrlForRecording(String ref, String room) throws RecordingNotFoundException, Exception {
       return bridge.getRecordingFTPURL(room, ref);
    }
    
    /**
     * Logs the URL without its user info, logs in with the credentials taken from it, and stores
     * the remote file over a connection to the host on the default port.
     */
    private void doDownload(URL url, String localFile) throws Exception {
        log.info("doDownload " + url.getProtocol() + "://" + url.getHost() + url.getPath() + " " + localFile);
        FTPClient client = new FTPClient();
        OutputStream os = null;
        try {
            // Decoding comes before the split at the first colon, so user info 'bob:p%3Ass' gives
            // login 'bob' and password 'p:ss'; no colon, or a trailing colon, gives an empty
            // password.
            String userInfo = URLDecoder.decode(url.getUserInfo(), "UTF-8");
            int colonIndex = userInfo.indexOf(':');
            String login = null;
            String password = null;
            
            if (colonIndex == -1) {
                login = userInfo;
                password = "";
            } else {
                login = userInfo.substring(0, colonIndex);
                password = colonIndex < userInfo.length() - 1 ? userInfo.substring(colonIndex + 1) : "";
            }
                       
            // Drops the leading slash, so '/rec/a.flv' is fetched as 'rec/a.flv', relative to the
            // login directory.
            String remoteFile = url.getPath().substring(1);
            
            // login and download, default port is used
            client.connect(url.getHost());
            // The reply received on connecting must be a 2xx completion.
            int reply = client.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply))
            {
                client.disconnect();
                throw new Exception("could not connect to ftp server");
            }
            
            boolean loggedIn = client.login(login, password);
            if(!loggedIn)
            {
                throw new Exception("could not log into to ftp server");
            }
          
            // Passive mode is set after login and before any transfer, so this side opens the data
            // connection.
            client.enterLocalPassiveMode();
            
            
            // Binary type keeps the recording's bytes unchanged.
            boolean retValue = client.setFileType(FTP.BINARY_FILE_TYPE);
         
            os = new FileOutputStream(localFile);
            // retrieveFile returns false when the transfer did not complete, turned here into an
            // exception so run tries again.
            retValue = client.retrieveFile(remoteFile, os);
            
            if(!retValue)
            {
                throw new Exception("could not retreive remote file");
            }
            
           os.flush();
           os.close();

           client.logout();
           client.disconnect();
        } catch (Exception e) {
            throw e;
        } finally {
            // a failed attempt leaves neither the file nor the connection open
            if (os != null) {
                os.close();
            }
            if (client.isConnected()) {
                client.disconnect();
            }
        }
    }
    
    /**
     * Writes a one-line batch file naming the remote and local file, fills downloadCommand with
     * the credentials, batch file and host, and runs it; a nonzero exit becomes an exception so
     * run tries again.
     */
    private void getFilebySSH(URL url, String localFile) throws Exception{
        // Credentials are split exactly as in doDownload.
        String userInfo = URLDecoder.decode(url.getUserInfo(), "UTF-8");
        int colonIndex = userInfo.indexOf(':');
        String login = null;
        String password = null;
        
        if (colonIndex == -1) {
            login = userInfo;
            password = "";
        } else {
            login = userInfo.substring(0, colonIndex);
            password = colonIndex < userInfo.length() - 1 ? userInfo.substring(colonIndex + 1) : "";
        }
                
        String remoteFile = url.getPath().substring(1);
        
        // Runtime.exec(String) splits the command on whitespace, so a space, control character or
        // quote in these values would change the arguments; the check rejects them before the
        // command is built.
        checkCommandArgument(login);
        checkCommandArgument(password);
        checkCommandArgument(remoteFile);
        checkCommandArgument(url.getHost());
        // A host starting with '-' would be read as an option by the command.
        if (url.getHost().startsWith("-")) {
            throw new Exception("invalid host in download url");
        }
       
        // The suffix has no dot, so the file name ends in "tmp". It is deleted once the command
        // has run, whatever its outcome.
        File tmpFile = File.createTempFile("abc","tmp");
        
        FileOutputStream fos = new FileOutputStream(tmpFile);
        // For example 'get rec/a.flv /data/a.flv', the local path being audioFilePath joined with
        // the recording reference.
        String batchFileContent = "get " + remoteFile + " " + localFile;
        
        fos.write(batchFileContent.getBytes());
        fos.flush();
        fos.close();
        
        log.config(batchFileContent);
       
        // Each option carries its own flag, so the pattern only places them; {1}, for instance,
        // becomes '-pw pass'.
        String cmd =  MessageFormat.format( downloadCommand, 
                                "-l " + login,
                                "-pw " + password,
                                "-b \"" + tmpFile.getPath() + "\"",
                                url.getHost());
             
        try {
            if (! executeSshDownloadCommand(cmd) ) {
                throw new Exception("download failed");
            }
        } finally {
            tmpFile.delete();
        }
    }
    
    
    /**
     * Rejects any whitespace, ISO control character or double quote; an empty value passes, which
     * lets an empty password through.
     */
    private static void checkCommandArgument(String value) throws Exception {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '"') {
                throw new Exception("invalid character in download parameter");
            }
        }
    }
    
    /**
     * Cuts the name at its last '.wav', so '/a/b.wav' gives '/a/b' and 'x.wav.wav' gives 'x.wav',
     * then runs audioConverterCmd with both names and throws if it fails; remoteFileName is only
     * logged.
     */
    public void convertFile(String remoteFileName, String localFileName) throws Exception {
        log.info("convertFile " + remoteFileName + " " + localFileName);
        int p = localFileName.lastIndexOf(".wav");
        String finalFileName = null;
        

        finalFileName = localFileName.substring(0, p);
        log.info("final file name = " + finalFileName);
        
        String cmd = MessageFormat.format(audioConverterCmd, localFileName, finalFileName);
        log.info("converting with command " + cmd);  
        
        if (! convertAudioFile(cmd) ) {
            throw new Exception("file conversion failed");
        }   
    }
    


    /**
     * Returns true only when the command exits with 0. Returns false when it exits with another
     * code, its wait is interrupted, or exec throws IOException.
     */
    private boolean executeSshDownloadCommand(String cmdLine) {
        try {
            log.config("downloading file via ssh" );
            
            Process sshDownloadProcess  = Runtime.getRuntime().exec(cmdLine);
            int exitVal = -1;
        
            OutputStream stdin = sshDownloadProcess.getOutputStream();
            
            // Both gobblers start before the wait, and their toString output is logged once the
            // process has ended.
            StreamGobbler outputGobbler = new     StreamGobbler(sshDownloadProcess.getInputStream(), "OUTPUT");
            StreamGobbler errorGobbler  = new     StreamGobbler(sshDownloadProcess.getErrorStream(), "ERROR");
            errorGobbler.start();
            outputGobbler.start();
            try {
               // A host key prompt gets no answer, so only a host whose key the SSH client
               // already trusts is connected to. Then wait for the process to complete
               log.config( "Starting wait");     
               
               stdin.close();
               // An interrupt here skips the 10 second pause and leaves exitVal at -1, so the
               // result is false.
               exitVal = sshDownloadProcess.waitFor();
       
               // sleep here some to give the file system a change to finish writing the file
               Thread.sleep(10000);
   
               log.config("Finished waiting, exitVal = " + exitVal);
            } catch(InterruptedException ie) {             
               log.config("Process.waitFor() was interrupted: " + ie);
            } finally {
                log.config("psfpt result was:\n---OUTPUT---\n" 
                                // print out everything that was written 
                                // by the executable to standard out
                                + outputGobbler.toString()
                                + "\n---ERROR---\n" 
                                // print out everything that was written 
                                // by the executable to standard error output
                                + errorGobbler.toString());
                // destroy runs after waitFor returns or is interrupted, ending the process if it
                // is still running.
                sshDownloadProcess.destroy();
            }
    
            log.config( "ssh download complete");
            return exitVal == 0;
        } catch (IOException ioe)  {
            log.log(Level.INFO,"ssh download failed", ioe );
            return false;
        }
    }
    
    /**
     * Same result rules as executeSshDownloadCommand: only an exit code of 0 returns true.
     */
    private boolean convertAudioFile(String cmdLine) {
        try  {
            log.config( "Converting file using "  + cmdLine);
                        
            // Started the same way as the SSH download, but its stdin is left open and no pause
            // follows the wait.
            Process convertToMp3Process     = Runtime.getRuntime().exec(cmdLine);
            int exitVal = -1;
             
            StreamGobbler outputGobbler = new     StreamGobbler(convertToMp3Process.getInputStream(), "OUTPUT");
            StreamGobbler errorGobbler  = new     StreamGobbler(convertToMp3Process.getErrorStream(), "ERROR");
             
            errorGobbler.start();
            outputGobbler.start();
                 
            try {
                // wait for the converter to complete
                log.config( "Starting wait"      );
                // An interrupted wait keeps exitVal at -1, giving false.
                exitVal = convertToMp3Process.waitFor();
                log.config( "Finished waiting, exitVal = " + exitVal);
             } catch(InterruptedException ie) {
                log.config( "Process.waitFor() was interrupted: " + ie) ;
            } finally {
                log.config(  "EXEC " + cmdLine + "\n---OUTPUT---\n" 
                                // print out everything that was written 
                                // by the executable to standard out
                                + outputGobbler.toString()
                                + "\n---ERROR---\n" 
                                // print out everything that was written 
                                // by the executable to standard error output
                                + errorGobbler.toString());
                convertToMp3Process.destroy();
             }
     
        log.config( "File conversion complete."      );
         
       
        return exitVal == 0;
        } catch (IOException ioe) {
            log.config( "File conversion failed: " + ioe );
            return false;
        }
    }
}
