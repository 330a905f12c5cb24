package com.tapsdk.tapad.internal;

/**
 * A request to {@link DownloadPresenter#a(b)}: start ({@link DownloadPresenter.h}), download
 * again ({@link DownloadPresenter.g}), install ({@link DownloadPresenter.i}) or cancel
 * ({@link DownloadPresenter.e}).
 */
public interface b {
}
