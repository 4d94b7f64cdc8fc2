/*
 * Fetches files through the shared Volley queue, either with a blocking wait or asynchronously.
 * The asynchronous path walks ScreenSize.serverOrder, whose entries are 1-based indexes into
 * ScreenSize.serverUrls. Its position is kept in the public downloadIndex counter. The request and
 * save callbacks read that counter to rebuild the URL, and they call enqueueDownload for the next
 * server until the counter passes the last entry. One counter serves every download on this
 * instance, so download resets it and each request advances it.
 */
package jp.evrabex.nativegame.core.adr.download;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;

public final class Downloader
{
  private int timeoutSeconds = 30;
  public Context context;
  
  public Downloader(Context context)
  {
    this.context = context;
  }
  
  /**
   * Blocks up to timeoutSeconds on a RequestFuture that acts as both result and error listener. It
   * returns true only when the string saveFileWithChecksum returns equals checksum; any exception,
   * including a timeout, is logged and gives false.
   */
  public final boolean downloadAndVerify(String url, String fileName, String checksum, String id, String savePath)
  {
    RequestFuture<byte[]> future = RequestFuture.newFuture();
    ListenerRequest request = new ListenerRequest(url, fileName, checksum, id, savePath, future, future);
    RequestManager.getInstance(context).addToRequestQueue(request);
    try
    {
      byte[] response = future.get(timeoutSeconds, TimeUnit.SECONDS);
      
      return NativeAppHelper.getInstance(context).saveFileWithChecksum(response, checksum, id, fileName).equals(checksum);
    }
    catch (InterruptedException e)
    {
      Logger.error("Error: " + e.getMessage());
    }
    catch (ExecutionException e)
    {
      Logger.error("Error: " + e.getMessage());
    }
    catch (TimeoutException e)
    {
      Logger.error("Error: " + e.getMessage());
    }
    catch (Exception e)
    {
      Logger.error("Error: " + e.getMessage());
    }
    return false;
  }
  
  /**
   * Starts a download of name from the servers in ScreenSize.serverOrder, trying the next server
   * after a failed request or a bad MD5. The body's MD5 must equal id, the file is written at
   * fileName, and the listener gets checksum as its id. A file already saved with that MD5 gives
   * onExist and nothing is fetched.
   */
  public final void download(String name, String fileName, String checksum, String id, String savePath, DownloadListener listener)
  {
    if (NativeAppHelper.checkFileMd5(fileName, id))
    {
      listener.onExist(fileName);
      return;
    }
    listener.onStart(checksum);
    // Example: serverOrder {2, 1} and serverUrls {A, B} give B plus name here, leaving
    // downloadIndex at 1. After a failure, enqueueDownload uses A and sets the index to 2; a
    // further failure finds 2 past the last index 1 and reports onError.
    downloadIndex = 0;
    String url = ScreenSize.serverUrls[(ScreenSize.serverOrder[downloadIndex] - 1)] + name;
    downloadIndex += 1;
    
    DataForwarder forwarder = new DataForwarder(this, name, listener);
    DiscardErrorListener errListener = new DiscardErrorListener(this);
    RetryErrorCallback errCallback = new RetryErrorCallback(this, listener, name);
    DownloadRequest request = new DownloadRequest(url, fileName, checksum, id, savePath, forwarder, errListener, errCallback);
    
    RequestManager.getInstance(context).addToRequestQueue(request);
  }
  
  public int downloadIndex = 0;
  
  /**
   * Precondition: downloadIndex is at least 1 and below serverOrder.length, which the callbacks
   * check before calling. The URL is read before the index advances, so the data callback's index
   * minus one points back at this server.
   */
  protected final void enqueueDownload(String name, String fileName, String checksum, String id, String savePath, DownloadListener listener)
  {
    String previousUrl = ScreenSize.serverUrls[(ScreenSize.serverOrder[(downloadIndex - 1)] - 1)] + name;
    String url = ScreenSize.serverUrls[(ScreenSize.serverOrder[downloadIndex] - 1)] + name;
    
    downloadIndex += 1;
    
    SaveDataCallback saveData = new SaveDataCallback(this, name, listener);
    SilentErrorListener errListener = new SilentErrorListener(this);
    FallbackErrorCallback errCallback = new FallbackErrorCallback(this, listener, name);
    DownloadRequest request = new DownloadRequest(url, fileName, checksum, id, savePath, saveData, errListener, errCallback);
    
    RequestManager.getInstance(context).addToRequestQueue(request);
  }
}
