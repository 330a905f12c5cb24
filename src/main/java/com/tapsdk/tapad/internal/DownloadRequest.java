package com.tapsdk.tapad.internal;

/**
 * A request to {@link DownloadPresenter#execute(DownloadRequest)}: start
 * ({@link DownloadPresenter.Start}), download again ({@link DownloadPresenter.Redownload}), install
 * ({@link DownloadPresenter.Install}) or cancel ({@link DownloadPresenter.Cancel}).
 */
public interface DownloadRequest {
}
