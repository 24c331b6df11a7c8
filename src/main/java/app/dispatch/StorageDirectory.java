/*
 * Singleton that returns the Context's no-backup files directory, a location Android excludes from
 * automatic backup.
 */
package app.dispatch;

import android.content.Context;

import java.io.File;

public final class StorageDirectory {

    public static final StorageDirectory INSTANCE = new StorageDirectory();

    public final File getNoBackupDir(Context context) {
        File noBackupFilesDir = context.getNoBackupFilesDir();
        return noBackupFilesDir;
    }
}
