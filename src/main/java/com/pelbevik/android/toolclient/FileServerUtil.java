/*
 * Moves files between the app and HTTP servers using Apache Commons HttpClient. Uploads are
 * multipart POSTs whose response body becomes a numeric id or a JSON string. Downloads either
 * return the raw response stream, write the body to a file on the calling thread, or write it to a
 * file in a task submitted to HttpRequestImpl's services. Downloads that write a file are keyed by
 * a short sequence shared through two static concurrent maps: isCancelDownload, which another
 * thread sets to stop a transfer and which also silences listener callbacks, and downProcessBuf,
 * which holds the last percentage reported. Download URLs get their query strings from the
 * caller's parameter map through the two URL helpers.
 */
package com.pelbevik.android.toolclient;

import com.pelbevik.android.inf.impl.HttpRequestImpl;
import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.sysconst.CommConst;
import com.pelbevik.android.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * 文件上传、下载统一采用httpclient
 */
public class FileServerUtil {
    private static Logger log = Logger.getLogger(FileServerUtil.class);
    /**
     * Holds the last progress percentage per download sequence. Each chunk reads it back, so a
     * value is reported again only when it moves. Only downloadByURL uses it, and its finally
     * block removes the entry.
     */
    private static ConcurrentMap<Short, Integer> downProcessBuf = new ConcurrentHashMap<Short, Integer>();
    //用户取消下载操作，可以根据sequence进行中断操作，删除文件的动作
    public static ConcurrentMap<Short, Boolean> isCancelDownload = new ConcurrentHashMap<>();

    /**
     * 上传文件，需要URL,需要上传的表单信息
     *
     * @throws Exception
     */
    public static long uploadFile(File file, Map<String, String> params, short sequence, OnFileProgressListener listener) throws Exception {
        // Stays 0 when the request throws, the status is not 200, or the body does not parse as a
        // long, so 0 is the one failure value the caller sees.
        long fileid = 0;
        // The target URL arrives inside params under "urlString" and is removed from the caller's
        // map in place, so it is not also sent as a form field.
        String UPLOADURL = params.get("urlString");
        params.remove("urlString");
        // Overriding getRequestCharSet makes the method report UTF-8 as its request charset.
        PostMethod method = new PostMethod(UPLOADURL) {
            @Override
            public String getRequestCharSet() {
                return "UTF-8";
            }
        };
        long fileLen = file.length();
        // The length passed to the progress entity is the file size plus the number of remaining
        // fields, not their byte sizes. For example, a 1000-byte file with two extra fields gives
        // 1002.
        fileLen += params.size();
        //构建文件二进制表单,需要动态构建进度条
        FilePart fp = new FilePart("Filedata", file);
        List<Part> partList = new ArrayList<>();
        // The file part goes first, under the field name "Filedata", ahead of the text fields
        // built from the remaining entries.
        partList.add(fp);
        //构建文件上传名/值对表单数据
        if (params != null) {
            for (String key : params.keySet()) {
                partList.add(new StringPart(key, params.get(key)));
            }
        }
        // The sequence, that length and the listener go to CustomMultipartEntity together with the
        // parts, so upload progress is wired through the entity rather than through this method.
        CustomMultipartEntity entity = new CustomMultipartEntity(partList.toArray(new Part[0]), method.getParams(), sequence, fileLen, listener);
        method.setRequestEntity(entity);
        HttpClient client = new HttpClient();
        // Only the connect step is bounded, at 15000 ms; no read timeout is set here.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
        try {
            int status = 0;
            //返回的情况，如果返回200且有其他信息返回(也有可能是没有信息返回)，则正常，如果是500/400等情况，则上传失败
            try {
                // A transport error is printed and 0 is returned; the enclosing finally still
                // releases the connection.
                status = client.executeMethod(method);
            } catch (Exception e) {
                e.printStackTrace();
                return fileid;
            }
            if (status == HttpStatus.SC_OK) {
                try {
                    // The body is decoded with the platform default charset and must be exactly a
                    // decimal long. "12345" gives 12345, while "12345\n" or a JSON body throws and
                    // leaves 0.
                    fileid = Long.parseLong(new String(method.getResponseBody()));
                } catch (Exception e) {
                }
            }
        } finally {
            // Runs on every exit path, including the early return above, so the connection goes
            // back to HttpClient's connection manager.
            method.releaseConnection();
        }
        return fileid;
    }

    /**
     * 轨迹上传,返回的是JsonString
     *
     * @param file      轨迹文件对象
     * @param params    参数
     * @param sequence  流水号
     * @param listener  监听事件
     * @throws Exception
     */
    public static String uploadTrack(File file, Map<String, String> params, short sequence, OnFileProgressListener listener) throws Exception {
        // There are three outcomes: null when the request throws or a 200 body cannot be read, ""
        // after onError(1002) for any non-200 status, and otherwise the response text.
        String jsonString = null;
        // Unlike uploadFile, the URL key here is lowercase "urlstring". It is removed from the
        // caller's map before the remaining entries become form fields.
        String UPLOADURL = params.get("urlstring");
        params.remove("urlstring");
        PostMethod method = new PostMethod(UPLOADURL) {
            @Override
            public String getRequestCharSet() {
                return "UTF-8";
            }
        };
        // Uses the same progress length as uploadFile: file bytes plus the count of remaining
        // fields.
        long fileLen = file.length();
        fileLen += params.size();
        //构建文件二进制表单,需要动态构建进度条
        FilePart fp = new FilePart("Filedata", file);
        List<Part> partList = new ArrayList<>();
        partList.add(fp);
        //构建文件上传名/值对表单数据
        if (params != null) {
            for (String key : params.keySet()) {
                partList.add(new StringPart(key, params.get(key)));
            }
        }
        CustomMultipartEntity entity = new CustomMultipartEntity(partList.toArray(new Part[0]), method.getParams(), sequence, fileLen, listener);
        method.setRequestEntity(entity);
        HttpClient client = new HttpClient();
        client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
        try {
            int status  = 0;
            //返回的情况，如果返回200且有其他信息返回(也有可能是没有信息返回)，则正常，如果是500/400等情况，则上传失败
            try {
                status = client.executeMethod(method);
            } catch (Exception e) {
                e.printStackTrace();
                return jsonString;
            }
            if (status == HttpStatus.SC_OK) {
                try {
                    // Decoded with the platform default charset, not the UTF-8 the request uses.
                    jsonString = new String(method.getResponseBody());
                } catch (Exception e) {
                }
            }else{
                // Only a non-200 status notifies the listener here; a transport error just returns
                // null.
                listener.onError(1002, "发送失败");
                return "";
            }
        } finally {
            method.releaseConnection();
        }
        return jsonString;
    }

    /**
     * 下载历史轨迹数据，保存到文件
     * @param param
     * @param filePath
     * @param filelistener
     * @param sequence
     * @throws UnsupportedEncodingException
     */
    public static void downloadTrack(Map<String, String> param, String filePath, OnFileProgressListener filelistener, short sequence) throws UnsupportedEncodingException {
        // Runs synchronously on the calling thread, unlike downloadByURL. Every entry of param,
        // trackId included, becomes a query parameter.
        String downloadURL = getDownloadTrackUrl(param);
        // A missing or non-numeric "trackId" throws NumberFormatException here, before any request
        // is made and outside the catches below.
        long trackId = Long.parseLong(param.get("trackId"));
        HttpMethod method = null;
        try {
            method = new GetMethod(downloadURL);
            HttpClient client = new HttpClient();
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(15000);
            // A failure from building the method or executing it lands in the outer catch and
            // reports 1005.
            int status = client.executeMethod(method);
            if (status != HttpStatus.SC_OK) {
                if (log.isInfoEnabled()) {
                    log.info("下载失败,没有收到正常http响应(200)! ");
                    System.out.println("下载失败");
                }
                // Any entry for the sequence in isCancelDownload, true or false, suppresses
                // listener callbacks; only true also stops the copy loop.
                if (filelistener != null && isCancelDownload.get(sequence) == null) {
                    filelistener.onError(1004, "下载失败");
                }
                return;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = method.getResponseBodyAsStream();
                // A null body stream skips writing entirely and calls no listener.
                if (in != null) {
                    out = new FileOutputStream(filePath);
                    int len = -1;
                    byte[] b = new byte[4096];
                    long fileSize = 0;
                    // Copies in 4096-byte chunks and re-reads the cancel flag on every chunk, so a
                    // cancel set by another thread takes effect after at most one more read.
                    do {
                        len = in.read(b);
                        if (len == -1) {
                            break;
                        }
                        //用户取消下载,删除临时文件.
                        if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                            // On cancel, the partial file is closed and deleted and the input
                            // closed before the break below.
                            if (out != null) {
                                out.close();
                            }
                            deleteFile(filePath);
                            if (in != null) {
                                in.close();
                            }
                        } else {
                            fileSize += len;
                            out.write(b, 0, len);
                        }
                        //用户取消下载
                        if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                            break;
                        }

                    } while (true);
                    //下载结果
                    if (fileSize < 1) {
                        // A body of zero bytes is failure 1003. Any bytes at all count as success
                        // with the parsed trackId, because no expected size is checked.
                        if (filelistener != null && isCancelDownload.get(sequence) == null) {
                            filelistener.onError(1003, "下载失败");
                        }
                    } else {
                        if (filelistener != null && isCancelDownload.get(sequence) == null) {
                            //下载成功
                            filelistener.onSuccess(trackId);
                        }
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }

            } catch (Exception e) {
                //下载中断,删除临时文件
                try {
                    if (out != null) {
                        out.close();
                    }
                    // A read or write error deletes the partial file, so no truncated download is
                    // left at filePath unless closing the output itself throws first.
                    deleteFile(filePath);
                } catch (Exception ex) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                        }
                    }
                }
                if (log.isInfoEnabled()) {
                    log.info("下载过程中失败，一般为网络状况不好.");
                    log.info(e.getMessage());
                }
                if (filelistener != null && isCancelDownload.get(sequence) == null) {
                    filelistener.onError(1003, "下载失败");
                }

            }
        } catch (Exception e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage());
            }
            if (filelistener != null && isCancelDownload.get(sequence) == null) {
                filelistener.onError(1005, "下载失败");
            }
        } finally {
            // The cancel entry is cleared on every exit, so a later download with the same
            // sequence starts uncancelled and with callbacks enabled.
            isCancelDownload.remove(sequence);
            method.releaseConnection();
        }
    }

    /**
     * 下载文件
     *
     * @param param
     * @return
     * @throws UnsupportedEncodingException
     */
    public static InputStream downloadFile(Map<String, String> param) throws UnsupportedEncodingException {
        // Synchronous and listener-free: returns the live response stream on status 200, or null
        // on any other status or on any error.
        String downloadURL = getDownloadFileUrl(param);
        InputStream in = null;
        HttpMethod method = null;
        try {
            method = new GetMethod(downloadURL);
            HttpClient client = new HttpClient();
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(15000);
            int status = client.executeMethod(method);
            // The method's connection is not released here because the returned stream still reads
            // from it; reading and closing that stream is left to the caller.
            if (status == HttpStatus.SC_OK) {
                try {
                    in = method.getResponseBodyAsStream();
                } catch (Exception e) {
                    if (in != null) {
                        try {
                            in.close();
                            in = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (log.isInfoEnabled()) {
                        log.info("下载过程中失败，一般为网络状况不好.");
                        e.printStackTrace();
                    }
                }
            } else {
                if (log.isInfoEnabled()) {
                    log.info("下载失败,没有收到正常http响应(200)! ");
                    System.out.println("下载失败");
                }
            }
        } catch (Exception e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage());
            }
        }
        return in;
    }


    /**
     * 下载文件
     *
     * @param sequence       请求序列
     * @param params         参数
     * @param filePath       保存路径
     * @param filesize       文件大小，如果文件大小小于1，则按模拟的进度显示
     * @param filelistener   下载事件，监听下载成功，下载失败，下载进度发生改变
     * @throws UnsupportedEncodingException
     */
    public static void downloadFile(final short sequence, Map<String, String> params, final String filePath, final long filesize, final OnFileProgressListener filelistener) throws UnsupportedEncodingException {
        // Builds the file-server URL from all params and parses "fileid" on the calling thread, so
        // a missing or bad id throws before any task is queued; then hands off to downloadByURL.
        final String downloadURL = getDownloadFileUrl(params);
        long fileId = Long.parseLong(params.get("fileid"));
        FileServerUtil.downloadByURL(sequence, filePath, filesize, filelistener, downloadURL, fileId);
    }

    /**
     * Returns at once and runs the transfer as a task on HttpRequestImpl.getServices(). Outcomes
     * reach the caller only through filelistener: onSuccess(fileId); onError 1003 for an empty
     * body or a read/write failure, 1004 for a non-200 status, 1005 for a request failure; or no
     * call at all when cancelled or when the body stream is null.
     */
    public static void downloadByURL(final short sequence, final String filePath, final long filesize, final OnFileProgressListener filelistener, final String downloadURL, final long fileId) {

        Runnable run = new Runnable() {

            @Override
            public void run() {
                HttpMethod method = null;
                try {
                    method = new GetMethod(downloadURL);
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams()
                            .setConnectionTimeout(15000);
                    int status = client.executeMethod(method);
                    if (status != HttpStatus.SC_OK) {
                        if (log.isInfoEnabled()) {
                            log.info("下载失败,没有收到正常http响应(200)! ");
                            System.out.println("下载失败");
                        }
                        // As in downloadTrack, any cancel entry for the sequence, true or false,
                        // silences this and every later callback in the task.
                        if (filelistener != null && isCancelDownload.get(sequence) == null) {
                            filelistener.onError(1004, "下载失败");
                        }
                        return;
                    }
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = method.getResponseBodyAsStream();
                        if (in != null) {
                            out = new FileOutputStream(filePath);
                            int len = -1;
                            byte[] b = new byte[4096];
                            long fileSize = 0;
                            // A filesize below 1 means the total is unknown, so progress is
                            // simulated; otherwise progress is the real share of filesize
                            // received.
                            if (filesize < 1) {
                                int beforeProcess = 0;
                                AtomicBoolean isFirstRead = new AtomicBoolean(true);
                                // slickOffSet shifts the computed ratio down by 50 and bounds the
                                // band in which the ratio is reported directly. slickParaSplit
                                // sets how many chunks pass between one-point bumps once the ratio
                                // falls outside that band.
                                int slickPara = 0;
                                int slickOffSet = 50;
                                int slickParaSplit = 15;
                                do {
                                    len = in.read(b);
                                    if (len == -1) {
                                        break;
                                    }
                                    //用户取消下载,删除临时文件.
                                    if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                                        // Same cancel handling as downloadTrack: close the output,
                                        // delete the partial file, close the input, then break
                                        // after this chunk.
                                        if (out != null) {
                                            out.close();
                                        }
                                        deleteFile(filePath);
                                        if (in != null) {
                                            in.close();
                                        }
                                    } else {
                                        fileSize += len;
                                        int processPara;
                                        if (isFirstRead.get()) {
                                            isFirstRead.set(false);
                                            // The first chunk reports 5 and then 10 and stores 10,
                                            // so the bar moves at once and the slow branch later
                                            // has a stored value to add to.
                                            for (int i = 1; i < 3; i++) {
                                                int pre = i * 5;
                                                downProcessBuf.put(sequence, pre);
                                                filelistener.onProgressChanged(pre);
                                            }
                                        } else {
                                            //获取上一次的进度百分比
                                            if (downProcessBuf.get(sequence) != null) {
                                                beforeProcess = downProcessBuf.get(sequence);
                                            }
                                            // Takes the bytes that arrived before this chunk as a
                                            // share of everything received so far, then subtracts
                                            // 50. With full 4096-byte reads, chunk 2 gives
                                            // 50-50=0, chunk 3 gives 66-50=16 and chunk 6 gives
                                            // 83-50=33. The value creeps toward 49 as chunks add
                                            // up.
                                            processPara = (int) (((double) (fileSize - len) / fileSize) * 100);
                                            processPara = processPara - slickOffSet;
                                            // Only values from 1 to 48 are used directly, and only
                                            // when above the stored value, so the stored figure
                                            // only rises. Chunk 2's 0 and values of 49 go to the
                                            // slow branch.
                                            if (processPara < slickOffSet - 1 && processPara > 0) {
                                                //进度百分比发生变化的时候，做到这一次的进度
                                                if (beforeProcess < processPara) {
                                                    //存当前进度百分比
                                                    downProcessBuf.put(sequence, processPara);
                                                    if (processPara < 100) {
                                                        filelistener.onProgressChanged(processPara);
                                                    }
                                                }
                                            } else {
                                                //显示下载进度变化
                                                slickPara = slickPara + 1;
                                                // Every 15th chunk handled here adds one point to
                                                // the stored value, so with 4096-byte reads each
                                                // point costs about 60 KB. Reports stop at 99,
                                                // though the stored value may keep rising.
                                                if (slickPara % slickParaSplit == 0) {
                                                    // 更新进度
                                                    int temp = downProcessBuf.get(sequence) + 1;
                                                    downProcessBuf.put(sequence, temp);
                                                    if (temp < 100) {
                                                        filelistener.onProgressChanged(temp);
                                                    }
                                                }
                                            }
                                        }
                                        out.write(b, 0, len);
                                    }
                                    //用户取消下载
                                    if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                                        break;
                                    }
                                } while (true);
                            } else {
                                int beforeProcess = 0;
                                do {
                                    len = in.read(b);
                                    if (len == -1) {
                                        break;
                                    }
                                    //用户取消下载,删除临时文件.
                                    if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                                        if (out != null) {
                                            out.close();
                                        }
                                        deleteFile(filePath);
                                        if (in != null) {
                                            in.close();
                                        }
                                    } else {
                                        fileSize += len;
                                        //获取上一次的进度百分比
                                        if (downProcessBuf.get(sequence) != null) {
                                            beforeProcess = downProcessBuf.get(sequence);
                                        }
                                        // This is the real percentage of the declared size,
                                        // truncated. With filesize 10000 and 4096-byte reads it
                                        // gives 40, then 81, then 100 on the last 1808 bytes. The
                                        // 100 is stored but never reported here; completion is
                                        // signalled by onSuccess.
                                        int processPara = (int) (((double) fileSize / filesize) * 100);//当前的进度百分比
                                        downProcessBuf.put(sequence, processPara);//存当前进度百分比
                                        // A chunk too small to move the integer percentage makes
                                        // no progress call.
                                        if (beforeProcess != processPara) {
                                            //进度百分比发生变化的时候，做到这一次的进度
                                            if (processPara < 100)
                                                filelistener.onProgressChanged(processPara);
                                        }
                                        out.write(b, 0, len);
                                    }
                                    //用户取消下载
                                    if (isCancelDownload.get(sequence) != null && isCancelDownload.get(sequence)) {
                                        break;
                                    }
                                } while (true);
                            }
                            //下载结果
                            if (fileSize < 1) {
                                // Any bytes count as success, even fewer than filesize; only an
                                // empty body is failure 1003.
                                if (isCancelDownload.get(sequence) == null) {
                                    filelistener.onError(1003, "下载失败");
                                }
                            } else {
                                if (isCancelDownload.get(sequence) == null) {
                                    //下载成功
                                    filelistener.onSuccess(fileId);
                                }
                            }
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        }

                    } catch (Exception e) {
                        //下载中断,删除临时文件
                        try {
                            if (out != null) {
                                out.close();
                            }
                            deleteFile(filePath);
                        } catch (Exception ex) {
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                        if (log.isInfoEnabled()) {
                            log.info("下载过程中失败，一般为网络状况不好.");
                            e.printStackTrace();
                        }
                        if (filelistener != null && isCancelDownload.get(sequence) == null) {
                            filelistener.onError(1003, "下载失败");
                        }
                    }
                } catch (Exception e) {
                    if (log.isInfoEnabled()) {
                        log.info(e.getMessage());
                    }
                    if (filelistener != null && isCancelDownload.get(sequence) == null) {
                        filelistener.onError(1005, "下载失败");
                    }
                } finally {
                    //不管是主动取消下载或者是其他状况，最终都要把取消记录remove掉
                    isCancelDownload.remove(sequence);
                    // Dropping the progress entry together with the cancel entry keeps a reused
                    // sequence from inheriting a stale percentage as beforeProcess.
                    downProcessBuf.remove(sequence);
                    method.releaseConnection();
                }
            }


        };
        // Submitting is the only work done on the caller's thread; the file at filePath is written
        // by the pooled task.
        HttpRequestImpl.getServices().submit(run);

    }

    /**
     * 拼装Url
     *
     * @param params 参数
     * @return 拼装之后的url
     * @throws UnsupportedEncodingException
     */
    public static String getDownloadTrackUrl(Map<String, String> params) throws UnsupportedEncodingException {
        // Keys are appended raw and values URL-encoded as UTF-8, joined with & in the map's
        // iteration order. With that order, {trackId=7, name=a b} gives
        // .../downtrack2?trackId=7&name=a+b, and a null or empty map gives the bare path.
        String DOWNLOADURL = "http://" + CommConst.COMMON_SVR_ADDRESS + "/downtrack2";
        StringBuilder paramStr = new StringBuilder("");
        if (params != null) {
            for (String key : params.keySet()) {
                if (paramStr.length() > 0) {
                    paramStr.append("&");
                }
                paramStr.append(key).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8"));
            }
        }
        return DOWNLOADURL + (paramStr != null && paramStr.length() > 0 ? "?" + paramStr.toString() : "");
    }

    /**
     * 文件下载
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getDownloadFileUrl(Map<String, String> params) throws UnsupportedEncodingException {
        // Builds the query the same way as getDownloadTrackUrl but against the file server's
        // /f/dn1 path. Both downloadFile overloads use it, so "fileid" is sent as a query
        // parameter.
        String DOWNLOADURL = "http://" + CommConst.FILE_SVR_ADDRESS + "/f/dn1";
        StringBuilder paramStr = new StringBuilder("");
        if (params != null) {
            for (String key : params.keySet()) {
                if (paramStr.length() > 0) {
                    paramStr.append("&");
                }
                paramStr.append(key).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8"));
            }
        }
        return DOWNLOADURL + (paramStr != null && paramStr.length() > 0 ? "?" + paramStr.toString() : "");
    }





    /**
     * 未实现，始终返回空数组
     *
     * @param b        二进制内容
     */
    public static byte[] lessenPack(byte[] b) {
        return new byte[0];
    }

    /**
     * 删除文件。
     */
    public static void deleteFile(String path) {
        // The result of delete is ignored, so a file that cannot be removed stays in place with no
        // error raised.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void main(String args[]) {
        // Running the class directly only tries to delete one fixed local path; no transfer runs.
        FileServerUtil.deleteFile("D:/1ac.bmp");
    }

}
