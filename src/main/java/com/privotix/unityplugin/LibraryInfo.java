/*
 * The constructor fixes the name, while the hashes, priority and split flag can be changed later;
 * file size and verify details are filled in only after the file has been copied and checked.
 */
package com.privotix.unityplugin;

/**
 * One entry of the MD5 lists (BinaryPatchMD5.xml, SplitLibMD5.xml) or of the Unity data walk, with
 * the size of the copied file and how it was verified.
 */
public class LibraryInfo {
    public enum eVerifyType {
        XXHash,
        MD5,
    }

    private String mName = "";
    private String mMD5 = "";
    private String mXXHash = "";
    private int mPriority = 0;
    private boolean mIsSplit = false;
    /**
     * 0 until setFileSize.
     */
    private long mFileSize = 0;
    /**
     * null until setVerifyType records how the file was checked.
     */
    private eVerifyType mVerifyType = null;
    private long mVerifyTimeMS = 0;

    public LibraryInfo(String name, String md5, String xxHash, int priority, boolean isSplit) {
        mName = name;
        mMD5 = md5;
        mXXHash = xxHash;
        mPriority = priority;
        mIsSplit = isSplit;
    }

    public String getName() {
        return mName;
    }

    public String getMD5() {
        return mMD5;
    }

    public void setMD5(String md5) {
        mMD5 = md5;
    }

    public String getXXHash() {
        return mXXHash;
    }

    public void setXXHash(String xxHash) {
        mXXHash = xxHash;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public boolean isSplit() {
        return mIsSplit;
    }

    public void setSplit(boolean isSplit) {
        mIsSplit = isSplit;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public eVerifyType getVerifyType() {
        return mVerifyType;
    }

    /**
     * Type and time are set together, so they always describe the same check.
     */
    public void setVerifyType(eVerifyType verifyType, long verifyTimeMS) {
        mVerifyType = verifyType;
        mVerifyTimeMS = verifyTimeMS;
    }
}
