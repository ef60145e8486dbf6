// A plain stand-in for the Google Drive v3 client's com.google.api.services.drive.model.File (Drive is
// a server that can't be had here): a Drive file's id, name, type and parent folders.
package com.google.api.services.drive.model;

import java.util.List;

public class File {

    private String id;
    private String name;
    private String mimeType;
    private List<String> parents;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }
}
