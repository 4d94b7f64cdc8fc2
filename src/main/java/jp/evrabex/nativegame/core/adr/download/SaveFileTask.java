/*
 * AsyncTask that hashes a downloaded body off the main thread and writes it to filePath only when
 * its MD5 matches, then reports to a SaveCallback on the main thread. The background step returns
 * a status string, either successResult or an error label. onPostExecute compares that string with
 * successResult to choose onSaved or onSaveFailed.
 */
package jp.evrabex.nativegame.core.adr.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;

public final class SaveFileTask extends AsyncTask<byte[], Void, String> {
	private SaveCallback callback = null;

	private String checksum;
	private Context context;
	private String filePath;
	private String savePath;
	private String successResult;
	private String url;

	@Override
	protected void onPostExecute(String result) {
		if (this.callback != null) {
			if (result.equals(this.successResult)) {
				this.callback.onSaved(result);
			} else {
				// The arguments follow SaveCallback's order, so successResult goes out as checksum
				// and the hash to verify goes out as id. This lets the callback re-enqueue with
				// the original fields.
				this.callback.onSaveFailed(this.url, this.filePath,
						this.successResult, this.checksum, this.savePath);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(byte[]... data) {
		return writeFile(data);
	}

	public SaveFileTask(Context context, String url, String filePath,
			String successResult, String checksum, String savePath,
			SaveCallback callback) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.filePath = filePath;
		this.checksum = checksum;
		this.successResult = successResult;
		this.savePath = savePath;
	}

	private String writeFile(byte[]... data) {
		String result = null;
		BufferedOutputStream stream = null;
		try {
			NativeAppHelper helper = NativeAppHelper
					.getInstance(this.context);
			String hash = helper.md5Hex(data[0]);
			// The comparison ignores case, so the checksum's letter case does not matter. On a
			// mismatch no file is opened, so an existing file stays untouched.
			if (hash.equalsIgnoreCase(this.checksum)) {
				stream = new BufferedOutputStream(
						new FileOutputStream(this.filePath));
				stream.write(data[0]);
				stream.flush();
				result = successResult;
			} else {
				result = "ErrorChecksum";
			}

		} catch (FileNotFoundException e) {
			result = "FileNotFoundException";
			e.printStackTrace();
		} catch (IOException e) {
			result = "IOException";
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
		}

		return result;
	}
}
