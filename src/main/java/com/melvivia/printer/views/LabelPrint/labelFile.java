/*
 * Realm model for a saved label: a required label name and a file name that is the primary key, so
 * two records cannot share a file name.
 */
package com.melvivia.printer.views.LabelPrint;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class labelFile extends RealmObject {
    @Required
    private String labelName;
    @PrimaryKey
    private String fileName;

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
