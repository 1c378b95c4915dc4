/*
 * Holds a local file path and one of the media type constants, made through Builder: build()
 * starts it, type() sets the type, and path() sets the path and returns the finished MediaFile, so
 * path must be the last call. getExt derives the extension from the path on first use and caches
 * it.
 */
package ua.my.im.android.myua.helpers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaFile {
    private String  path;

    public static final int PICTURE = 0x01;
    public static final int AVATAR  = 0x02;
    public static final int AUDIO   = 0x03;
    public static final int VIDEO   = 0x04;
    public static final int UNDEF   = 0x05;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType{}

    /**
     * Stays UNDEF unless the builder's type() sets it.
     */
    public int type = UNDEF;

    private String          ext;

    public String getExt() {
        if (ext == null){
            ext = FileUtils.getFileExtensionFromUrl(path);
        }
        return ext;
    }

    public static Builder build(){ return new Builder(); }

    public static class Builder{
        private MediaFile file;
        private Builder(){
            file = new MediaFile();
        }

        public MediaFile path(String path){
            file.path = path;
            return file;
        }

        public Builder type (int type){
            file.type = type;
            return this;
        }
    }

    private MediaFile(){ }

    public String getPath() {
        if (path.contains(" ")){
            
        }
        return path;
    }
}
