// A plain stand-in for the Google Drive v3 client's com.google.api.services.drive.Drive (Drive is a
// server that can't be had here): the files calls that the app makes, on a folder of this machine
// that stands for the signed-in user's Drive (-Ddrive.folder, default target/drive). Each Drive file
// is its content, in a file named by its id, and a "<id>.properties" of its name, mimeType and trashed.
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

public class Drive {

    private final java.io.File folder;

    Drive(java.io.File folder) {
        this.folder = folder;
    }

    public Files files() {
        return new Files();
    }

    /** The file's name, mimeType and trashed; a FileNotFoundException when Drive holds no file with that id. */
    private Properties metadata(String fileId) throws IOException {
        Properties metadata = new Properties();
        try (InputStream in = new FileInputStream(new java.io.File(folder, fileId + ".properties"))) {
            metadata.load(in);
        }
        return metadata;
    }

    public static class Builder {

        private final java.io.File folder = new java.io.File(System.getProperty("drive.folder", "target/drive"));

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            folder.mkdirs();
            return new Drive(folder);
        }
    }

    public class Files {

        public List list() {
            return new List();
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        /** The files that match every "field = 'value'" term of the query, joined by "and". */
        public class List {

            private String q = "trashed = false";

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setSpaces(String spaces) {
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            public FileList execute() throws IOException {
                java.util.List<File> files = new ArrayList<>();
                for (String name : folder.list()) {
                    if (!name.endsWith(".properties")) {
                        continue;
                    }
                    String id = name.substring(0, name.length() - ".properties".length());
                    Properties metadata = metadata(id);
                    boolean matches = true;
                    for (String term : q.split(" and ")) {
                        String[] fieldValue = term.split("=", 2);
                        matches &= fieldValue[1].trim().replace("'", "").equals(metadata.getProperty(fieldValue[0].trim()));
                    }
                    if (matches) {
                        files.add(new File().setId(id).setName(metadata.getProperty("name")).setMimeType(metadata.getProperty("mimeType")));
                    }
                }
                return new FileList().setFiles(files);
            }
        }

        /** Stores the content under a new id, with the metadata's name and type. */
        public class Create {

            private final File content;
            private final AbstractInputStreamContent mediaContent;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            public Create setFields(String fields) {
                return this;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString();
                try (InputStream in = mediaContent.getInputStream()) {
                    java.nio.file.Files.copy(in, new java.io.File(folder, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Properties metadata = new Properties();
                metadata.setProperty("name", content.getName());
                metadata.setProperty("mimeType", content.getMimeType());
                metadata.setProperty("trashed", "false");
                try (OutputStream out = new FileOutputStream(new java.io.File(folder, id + ".properties"))) {
                    metadata.store(out, null);
                }
                return new File().setId(id).setName(content.getName()).setMimeType(content.getMimeType());
            }
        }

        public class Get {

            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                metadata(fileId);
                java.nio.file.Files.copy(new java.io.File(folder, fileId).toPath(), out);
            }
        }

        /** Deletes the file for good, as Drive's delete does (not to the trash). */
        public class Delete {

            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                metadata(fileId);
                new java.io.File(folder, fileId).delete();
                new java.io.File(folder, fileId + ".properties").delete();
                return null;
            }
        }
    }
}
