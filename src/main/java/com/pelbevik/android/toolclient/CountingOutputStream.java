/*
 * Wraps an upload stream so each array write updates a per-upload progress percentage and can be
 * stopped by cancel. Uploads are keyed by a short sequence in two static concurrent maps shared by
 * every instance: addCancel registers a key as false, cancel sets it to true only if it is
 * registered, and rmvCanel removes it. Progress percentages in upProcessBuf are written by write
 * and are not removed anywhere in this class.
 */
package com.pelbevik.android.toolclient;

import com.pelbevik.android.listener.OnFileProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CountingOutputStream extends org.apache.commons.io.output.CountingOutputStream {

    public static ConcurrentMap<Short, Integer> upProcessBuf=new ConcurrentHashMap<Short,Integer>();
    public static ConcurrentMap<Short,Boolean> isCancelUpload=new ConcurrentHashMap<Short,Boolean>();

    /**
     * Calling cancel before addCancel does nothing, because only an existing key is set to true.
     */
    public static void cancel(short sequence) {
      if(isCancelUpload.containsKey(sequence)){
    	  isCancelUpload.put(sequence, true);
      }
    }

    /**
     * A sequence that was never registered reads as not cancelled.
     */
    public static boolean isCancel(short sequence) {
    	return isCancelUpload.containsKey(sequence)?isCancelUpload.get(sequence):false;
    }
	public static void addCancel(short sequence) {
		isCancelUpload.put(sequence, false);
	}
	public static void rmvCanel(short sequence) {
      isCancelUpload.remove(sequence);
	}
    
	private short sequence;
	private long fileLen;
	private OnFileProgressListener listener;
    public CountingOutputStream(OutputStream out,short sequence,long fileLen,OnFileProgressListener listener) {
        super(out);
        this.sequence=sequence;
        this.fileLen=fileLen;
        this.listener=listener;
    }
    
    /**
     * Once the sequence is cancelled, this closes the stream and drops the bytes instead of
     * writing them; the single-byte write does not check the flag.
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
    	if( isCancelUpload.get(sequence)!=null && isCancelUpload.get(sequence)){
    		close();
    	}else{
    	 super.write(b, off, len);
    	 int step=0;
    	 if(upProcessBuf.get(sequence)!=null)
    		 step=upProcessBuf.get(sequence);
    	 // upload progress in percent
    	 int curpara=(int)((getByteCount()/(double)fileLen)*100);
    	 // The percentage is truncated, e.g. 250 of 1000 bytes gives 25; the map entry is
    	 // rewritten only when that value differs from the stored one.
    	 if(step!=curpara){
    		 upProcessBuf.put(sequence, curpara);
    	 }
    	}
    }
    
    public synchronized void write(int oneByte) throws IOException {
        super.write(oneByte);
    }
    
    public synchronized void close() throws IOException {
        super.close();
    }
    
    public synchronized void flush() throws IOException {
        super.flush();
    }
}
