// A plain stand-in for the Google Drive v3 client's com.google.api.services.drive.model.FileList (Drive
// is a server that can't be had here): the files that a list call found.
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {

    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
