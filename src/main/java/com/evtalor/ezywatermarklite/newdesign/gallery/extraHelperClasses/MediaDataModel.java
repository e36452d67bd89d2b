/*
 * Mutable record describing one media file: the constructor fills title, path, pinned flag and the
 * last-modified value as both text and a long, while message ID, local path, local folder and
 * server name start null and are set separately.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.extraHelperClasses;

public class MediaDataModel {

    private String cMessageID;
    /**
     * Boxed Boolean; a null passed to the constructor replaces the false default and makes
     * getbPinned throw NullPointerException when unboxing.
     */
    private Boolean bPinned = false;
    private String title;
    private String path;
    private String lastModifiedFile;
    /**
     * Numeric form of the last-modified time kept next to its string form; the two are set
     * independently, so nothing keeps them in step.
     */
    private long lastModifiedFile_UTS;
    private String localPath;
    private String localFolder;
    private String csServerName;

    public MediaDataModel(String title, String path, String lastModifiedFile, long lastModifiedFile_UTS,Boolean bPinned) {
        super();
        this.title = title;
        this.path = path;
        this.lastModifiedFile = lastModifiedFile;
        this.lastModifiedFile_UTS= lastModifiedFile_UTS;
        this.bPinned = bPinned;
    }


    public String getcMessageID() {
    return cMessageID;
    }

    public void setcMessageID(String cMessageID) {
        this.cMessageID = cMessageID;
    }

    public boolean getbPinned(){
    return bPinned;
    }
    public void setbPinned(boolean bPinned){
       this.bPinned =bPinned;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path){
        this.path= path;
    }
    public String getLastModifiedFile() {
        return lastModifiedFile;
    }
    public void setLastModifiedFile(String lastModifiedFile) {
        this.lastModifiedFile = lastModifiedFile;
    }
    public long getLastModifiedFile_UTS() {
        return lastModifiedFile_UTS;
    }
    public void setLastModifiedFile_UTS(long lastModifiedFile_UTS) {
        this.lastModifiedFile_UTS = lastModifiedFile_UTS;
    }
    public String getLocalPath() {return localPath; }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getLocalFolder() {return localFolder; }
    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }
    /**
     * Getter and setter names drop the cs prefix of the csServerName field.
     */
    public String getServerName() {return csServerName; }
    public void setServerName(String csServerName){
        this.csServerName= csServerName;
    }

}
