/*
 * Progress callbacks for one download: started, failed, finished, or file already present.
 */
package jp.evrabex.nativegame.core.adr.download;

public interface DownloadListener
{
  void onStart(String id);
  void onError(String id, String error);
  void onSuccess(String id);
  void onExist(String resourceFilePath);
}
