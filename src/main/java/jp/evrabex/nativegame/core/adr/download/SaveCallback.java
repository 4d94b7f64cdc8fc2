/*
 * Outcome of writing a downloaded body: saved, or failed with the fields needed to retry.
 */
package jp.evrabex.nativegame.core.adr.download;

public interface SaveCallback {
	public void onSaved(String checksum);

	public void onSaveFailed(String url, String fileName, String checksum,
			String id, String savePath);
}
