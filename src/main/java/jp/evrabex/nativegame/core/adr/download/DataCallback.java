/*
 * Receives a downloaded body plus the identifiers of the request that fetched it.
 */
package jp.evrabex.nativegame.core.adr.download;

public interface DataCallback<T>
{
    void onData(byte[] data, String fileName, String checksum, String id, String savePath);
}
