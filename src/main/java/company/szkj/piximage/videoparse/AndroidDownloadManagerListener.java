package company.szkj.piximage.videoparse;

/**
 * Progress of an AndroidDownloadManager download, reported on the main thread.
 */
public interface AndroidDownloadManagerListener {
    void onPrepare();

    void onSuccess(String path);

    void onFailed(Throwable throwable);
}
