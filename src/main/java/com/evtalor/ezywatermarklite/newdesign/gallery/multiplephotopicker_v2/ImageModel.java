package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

/**
 * A picture or video of the gallery picker, or an album when it stands for a folder: its name,
 * file path (the album cover for an album) and folder path, its selection and corrupt flags, and
 * for an album the number of files found in the folder. The older photopicker list uses this
 * class too.
 */
public class ImageModel {
    private String name;
    private String pathFile;
    private String pathFolder;
    private boolean isSelected = false;
    private boolean isCorruptFile = false;
    /**
     * An album starts with the one file that created it; the scan adds one for each further file.
     */
    private int noOFFilesinFolder = 1;

    public ImageModel() {
    }

    public ImageModel(String name, String pathFile, String pathFolder) {
        this.name = name;
        this.pathFile = pathFile;
        this.pathFolder = pathFolder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public String getPathFolder() {
        return pathFolder;
    }

    public void setPathFolder(String pathFolder) {
        this.pathFolder = pathFolder;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsCorruptFile() {
        return isCorruptFile;
    }

    public void setIsCorruptFile(boolean isCorruptFile) {
        this.isCorruptFile = isCorruptFile;
    }

    public int getNoOFFilesinFolder() {
        return noOFFilesinFolder;
    }

    public void setNoOFFilesinFolder(int noOFFilesinFolder) {
        this.noOFFilesinFolder = noOFFilesinFolder;
    }

    public void IncreaseNumberofFile() {
        noOFFilesinFolder++;
    }
}
