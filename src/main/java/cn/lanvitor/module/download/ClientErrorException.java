/*
 * Unchecked error that carries the download task whose request got a 4xx status.
 */
package cn.lanvitor.module.download;

class ClientErrorException extends RuntimeException {
    final DownloadTask task;

    ClientErrorException(DownloadTask task) {
        this.task = task;
    }
}
