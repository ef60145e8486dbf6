package utils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util.NamedItem;

/**
 * Backup files on the signed-in user's Google Drive. Each call runs on a background thread and
 * reports through a Task. A file found or uploaded comes back as a NamedItem holding its Drive
 * file id, which downloadFile and deleteFile take.
 */
public class DriveClient {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveClient(Drive drive) {
        this.drive = drive;
    }

    /** The first file with this name and type that is not in the trash; a null id when there is none. */
    public Task<NamedItem> findFile(final String fileName, final String mimeType) {
        return Tasks.call(executor, new Callable<NamedItem>() {
            @Override
            public NamedItem call() throws Exception {
                FileList result = drive.files().list()
                        .setQ("name = '" + fileName + "' and mimeType = '" + mimeType + "' and trashed = false")
                        .setSpaces("drive")
                        .setFields("files(id, name)")
                        .execute();
                List<com.google.api.services.drive.model.File> files = result.getFiles();
                if (files == null || files.isEmpty()) {
                    return new NamedItem(null);
                }
                return new NamedItem(files.get(0).getId());
            }
        });
    }

    /** Uploads the local file under its own name, into the given folder or the Drive root when folderId is null. */
    public Task<NamedItem> uploadFile(final File localFile, final String mimeType, final String folderId) {
        return Tasks.call(executor, new Callable<NamedItem>() {
            @Override
            public NamedItem call() throws Exception {
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                        .setName(localFile.getName())
                        .setMimeType(mimeType)
                        .setParents(Collections.singletonList(folderId == null ? "root" : folderId));
                com.google.api.services.drive.model.File uploaded = drive.files()
                        .create(metadata, new FileContent(mimeType, localFile))
                        .setFields("id, name")
                        .execute();
                return new NamedItem(uploaded.getId());
            }
        });
    }

    /** Writes the content of the Drive file with this id into the local file. */
    public Task<Void> downloadFile(final File target, final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                OutputStream out = new FileOutputStream(target);
                try {
                    drive.files().get(fileId).executeMediaAndDownloadTo(out);
                } finally {
                    out.close();
                }
                return null;
            }
        });
    }

    /** Deletes the Drive file with this id; with no id there is no file to delete. */
    public Task<Void> deleteFile(final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (fileId != null) {
                    drive.files().delete(fileId).execute();
                }
                return null;
            }
        });
    }
}
