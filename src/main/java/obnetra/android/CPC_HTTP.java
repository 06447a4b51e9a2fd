/*
 * Sends one HTTP request per instance and hands the outcome back through the activity.
 * M_RequestSend stores the URL, method, parameters, header lines and the impl_addr tag, then posts
 * an "HTTPSend" message carrying this object to the activity's main thread. M_Send parses the URL
 * and starts CPC_HTTPTask, whose background step picks the GET, POST, PUT or DELETE routine; each
 * sets m_status and reads the body through M_GetByteData. onPostExecute stores the body and
 * M_Callback posts "HTTPCallback" with impl_addr and status to the updater, from where the body is
 * read through M_GetResponseData.
 */
package obnetra.android;

import android.os.AsyncTask;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class CPC_HTTP
{
  // --------------------------------------------------------------------
  // [data member]
  // --------------------------------------------------------------------
  private static CPC_MainActivity ms_activity = null;
  private String m_url;
  private String m_method;
  private String m_http_param;
  private String m_http_header;
  private String m_impl_addr;
  /**
   * Zero means no response arrived, whether from a bad URL, an encoding error or a failed
   * connection; otherwise it holds the server's status code.
   */
  private int m_status;
  /**
   * Set only by onPostExecute, and null there when no body could be read or the method name is not
   * handled; a malformed URL leaves it as it was.
   */
  private byte[] m_response_data;

  // --------------------------------------------------------------------
  // [method]
  // --------------------------------------------------------------------
  public static void MS_SetActivity(CPC_MainActivity activity)
  {
    // Must be set before M_RequestSend, since every request and callback posts through this
    // activity.
    ms_activity = activity;
  }

  public void M_RequestSend(String url, String method, String http_param, String http_header, String impl_addr)
  {
    m_url = url;
    m_method = method;
    m_http_param = http_param;
    m_http_header = http_header;
    m_impl_addr = impl_addr;
    
    // メイン スレッドにHTTPの送信指令を送信する
    Message msg = new Message();
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("msg", "HTTPSend");
    params.put("HTTP", this);
    msg.obj = params;
    ms_activity.M_SendMessage(msg); 
  }

  
  public void M_Send()
  {
    // Resetting first makes a malformed URL report status 0 rather than a previous request's code.
    m_status = 0;
    
    URL url = null;
    try {
      url = new URL(m_url);
    } catch (MalformedURLException e) {
      // Reports the failure through the same callback, with status 0.
      M_Callback();
      return;
    }

    CPC_HTTPTask task = new CPC_HTTPTask();
    task.execute(url);
  }

  /**
   * Package-private accessor for the body once the callback has been posted.
   */
  byte[] M_GetResponseData()
  {
    return m_response_data;
  }
  
  // --------------------------------------------------------------------
  // [method]
  // --------------------------------------------------------------------
  public byte[] M_GetByteData(HttpEntity entity) {
    // Returns the whole body as bytes, or null when the entity, its stream or any read fails.
    byte[] res = null;
    if (entity == null) return res;

    // エントリを取得する
    InputStream instream;
    try {
      instream = entity.getContent();
      if (instream == null) return res;
    } catch (IOException e) {
      return res;
    } catch (IllegalStateException e) {
      return res;
    }

    // バイト列として読み込む（読み込み失敗時はnullを返す）
    int len = (int) entity.getContentLength();
    // getContentLength gives a negative value when the length is unknown; 4096 is then only the
    // starting capacity, as the buffer grows while bytes are appended.
    if (len < 0) len = 4096;
    ByteArrayBuffer buffer = new ByteArrayBuffer(len);
    try {
      byte[] tmp = new byte[4096];
      int read_count;
      while ((read_count=instream.read(tmp)) != -1) {
        buffer.append(tmp, 0, read_count);
      }
    } catch (IOException e) {
      return res;
    } finally {
      try {
        // Closing runs on success and on read failure, so the stream is released either way.
        instream.close();
      } catch (IOException e) {
      }
    }

    res = buffer.toByteArray();

    return res;
  }
  
  public byte[] M_GETConnection(String url)
  {
    m_status = 0;
    byte[] res = null;
    
    if (m_http_param.length() > 0) {
      url += "?";
      url += m_http_param;
    }

    HttpGet method = new HttpGet(url);
    DefaultHttpClient client = new DefaultHttpClient();
    // Each line is "Name:Value", split at the first ':', so "Host:a:80" sends "a:80"; lines
    // without ':' are dropped.
    String lines[] = m_http_header.split("\n");
    for (int i=0; i<lines.length; ++i){
      String s[] = lines[i].split(":", 2);
      if (s.length >=2) method.setHeader(s[0], s[1]);
    }
    // Set after the custom headers, so it replaces any User-Agent line given in m_http_header.
    method.setHeader("User-Agent", "Android");

    HttpResponse response;
    try {
      response = client.execute(method);
      if (response == null) return res;
    } catch (ClientProtocolException e) {
      return res;
    } catch (IOException e) {
      return res;
    }

    m_status = response.getStatusLine().getStatusCode();
    res = M_GetByteData(response.getEntity());

    return res;
  }
  

  /**
   * Sends m_http_param as a UTF-8 body; headers follow the same "Name:Value" rule as GET.
   */
  public byte[] M_POSTConnection(URI url)
  {
    m_status = 0;
    byte[] res = null;
    
    HttpPost method = new HttpPost(url);
    DefaultHttpClient client = new DefaultHttpClient();
    StringEntity entity;
    try {
      entity = new StringEntity(m_http_param, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return res;
    }
    entity.setChunked(false); //チャンク形式は無効とする
    method.setEntity(entity);
    String lines[] = m_http_header.split("\n");
    for (int i=0; i<lines.length; ++i){
      String s[] = lines[i].split(":", 2);
      if (s.length >=2) method.setHeader(s[0], s[1]);
    }
    method.setHeader("User-Agent", "Android");
   
    HttpResponse response;
    try {
      response = client.execute(method);
      if (response == null) return res;
    } catch (ClientProtocolException e) {
      return res;
    } catch (IOException e) {
      return res;
    }

    m_status = response.getStatusLine().getStatusCode();
    res = M_GetByteData(response.getEntity());

    return res;
  }
  
  /**
   * m_http_param is not used here, so DELETE sends only what the URL itself carries.
   */
  public byte[] M_DELETEConnection(URI url)
  {
    m_status = 0;
    byte[] res = null;

    HttpDelete method = new HttpDelete(url);
    DefaultHttpClient client = new DefaultHttpClient();
    String lines[] = m_http_header.split("\n");
    for (int i=0; i<lines.length; ++i){
      String s[] = lines[i].split(":", 2);
      if (s.length >=2) method.setHeader(s[0], s[1]);
    }
    method.setHeader("User-Agent", "Android");

    HttpResponse response;
    try {
      response = client.execute(method);
      if (response == null) return res;
    } catch (ClientProtocolException e) {
      return res;
    } catch (IOException e) {
      return res;
    }

    m_status = response.getStatusLine().getStatusCode();
    res = M_GetByteData(response.getEntity());

    return res;
  }
  
  /**
   * Same steps as M_POSTConnection, with a PUT request.
   */
  public byte[] M_PUTConnection(URI url)
  {
    m_status = 0;
    byte[] res = null;
    
    HttpPut method = new HttpPut(url);
    DefaultHttpClient client = new DefaultHttpClient();
    StringEntity entity;
    try {
      entity = new StringEntity(m_http_param, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return res;
    }
    entity.setChunked(false); //チャンク形式は無効とする
    method.setEntity(entity);
    String lines[] = m_http_header.split("\n");
    for (int i=0; i<lines.length; ++i){
      String s[] = lines[i].split(":", 2);
      if (s.length >=2) method.setHeader(s[0], s[1]);
    }
    method.setHeader("User-Agent", "Android");
   
    HttpResponse response;
    try {
      response = client.execute(method);
      if (response == null) return res;
    } catch (ClientProtocolException e) {
      return res;
    } catch (IOException e) {
      return res;
    }

    m_status = response.getStatusLine().getStatusCode();
    res = M_GetByteData(response.getEntity());

    return res;
    
  }
  
  
  // --------------------------------------------------------------------
  // [inner class]
  // --------------------------------------------------------------------
  public class CPC_HTTPTask extends AsyncTask<URL, String, byte[]> {

    /**
     * The URI conversion runs for every method, so a URL that URL accepts but URI rejects returns
     * null even for GET. Method names match exactly and by case, so "get" falls through and
     * returns null.
     */
    @Override
    protected byte[] doInBackground(URL... url)
    {
      byte[] res = null;
      
      URI uri;
      try {
        uri = new URI(url[0].toString());
      } catch (URISyntaxException e) {
        return res;
      }
      
      if (m_method.equals("GET")) {
        res = M_GETConnection(url[0].toString());
      } else
      if (m_method.equals("POST")) {
        res = M_POSTConnection(uri);
      } else
      if (m_method.equals("PUT")) {
        res = M_PUTConnection(uri);
      } else
      if (m_method.equals("DELETE")) {
        res = M_DELETEConnection(uri);
      }
      return res;
    }

    /**
     * Runs on the UI thread after doInBackground, so the body is stored before the callback
     * message is queued.
     */
    public void onPostExecute(byte[] res) {
      m_response_data = res;
      M_Callback();
    }
  };

  // --------------------------------------------------------------------
  // [private method]
  // --------------------------------------------------------------------
  private void M_Callback()
  {
    // HTTPの結果を送信するために、アップデータ スレッド上であることを保証する
    Message msg = new Message();
    // The message carries only the tag and status; the body stays on this object for
    // M_GetResponseData.
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("msg", "HTTPCallback");
    params.put("impl_addr", m_impl_addr);
    params.put("status", m_status);
    msg.obj = params;
    ms_activity.M_SendMessageToUpdater(msg);

  }
  
  
};
