// Stand-in for the Realm-generated proxy interface of labelFile; written from this app's callers only.
package io.realm;

public interface com_melvivia_printer_views_LabelPrint_labelFileRealmProxyInterface {
    String realmGet$fileName();

    String realmGet$labelName();

    void realmSet$fileName(String fileName);

    void realmSet$labelName(String labelName);
}
