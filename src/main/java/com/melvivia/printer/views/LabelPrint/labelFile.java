package com.melvivia.printer.views.LabelPrint;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_melvivia_printer_views_LabelPrint_labelFileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a saved label; fileName is the primary key, and labelName must be non-null.
 */
public class labelFile extends RealmObject implements com_melvivia_printer_views_LabelPrint_labelFileRealmProxyInterface {
    @Required
    private String labelName;
    @PrimaryKey
    private String fileName;

    /**
     * Managed proxies need their object context injected before use.
     */
    public labelFile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors go through realmGet$/realmSet$ so that managed proxies can override them and read
     * from or write to Realm.
     */
    public String getLabelName() {
        return realmGet$labelName();
    }

    public void setLabelName(String type) {
        realmSet$labelName(type);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void setFileName(String source) {
        realmSet$fileName(source);
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$labelName() {
        return labelName;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$labelName(String labelName) {
        this.labelName = labelName;
    }
}
