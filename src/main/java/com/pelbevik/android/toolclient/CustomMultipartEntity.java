/*
 * A multipart request body whose writeRequest sends all output through CountingOutputStream, so
 * the parts written by the HTTP client update progress and obey cancellation under the given
 * sequence.
 */
package com.pelbevik.android.toolclient;

import com.pelbevik.android.listener.OnFileProgressListener;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class CustomMultipartEntity extends MultipartRequestEntity {

	private short sequence;
	private long fileLen;
	private OnFileProgressListener listener;

    public CustomMultipartEntity(Part[] parts,HttpMethodParams params,short sequence,long fileLen,OnFileProgressListener listener) {
        super(parts,params);
        this.sequence=sequence;
        this.fileLen=fileLen;
        this.listener=listener;
    }

    public void writeRequest(final OutputStream out) throws IOException {
        // A new counting wrapper is made on each call, so its byte count starts at zero each time
        // the request body is written.
        super.writeRequest(new CountingOutputStream(out,sequence,fileLen,listener));
    }

}
