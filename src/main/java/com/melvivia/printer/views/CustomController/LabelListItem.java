package com.melvivia.printer.views.CustomController;

/**
 * One saved label file in a list: its path, its shown name and whether it is checked.
 */
public class LabelListItem {
    private String filePath;
    private String aName;
    public boolean isChecked;

    public LabelListItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }
}
