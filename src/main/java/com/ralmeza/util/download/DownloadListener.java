/*
 * Callbacks through which FileDownloader reports each download's outcome by id.
 */
package com.ralmeza.util.download;

public interface DownloadListener {
    public void onDownloadSuccessful(String id);
    public void onDownloadFailed(String id);
}
