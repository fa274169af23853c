/*
 * When run, deletes the given file through JsonUtils.deleteFile with the flag set to true.
 */
package cn.lanvitor.app;

import cn.lanvitor.lib.json.JsonUtils;

import java.io.File;

class FileDeleteTask implements Runnable
{
    final NineGameClientApplication app;
    final File file;
    
    FileDeleteTask(final NineGameClientApplication app, final File file) {
        this.app = app;
        this.file = file;
    }
    
    @Override
    public void run() {
        JsonUtils.deleteFile(this.file, true);
    }
}
