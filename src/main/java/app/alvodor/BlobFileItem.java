/*
 * Holds one blob's id, display name and local path, plus an optional writer that receives incoming
 * bytes. prepareStream picks the target path, replaces any old file and opens the writer, then
 * write appends chunks and cancel closes it. parse and toSerialized use the same keys, so the
 * serialized form reads back into an item.
 */
package app.alvodor;

import app.desk.DeskSession;
import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import datapacket.TumlGson;

import java.io.File;

public class BlobFileItem {
    public String fileId;
    public String name;
    public String filePath;
    public boolean pending;
    private AppUtils.BufferedFileWriter stream;

    public BlobFileItem(){
        fileId = "";
        name = "";
        filePath = "";
        pending = false;
        stream = null;
    }

    /**
     * Copies identity only; the copy is never pending and has no open writer.
     */
    public void copyFrom(BlobFileItem value){
        fileId = value.fileId;
        name = value.name;
        filePath = value.filePath;
        pending = false;
        stream = null;
    }

    public void cancel() {
        if( stream != null )
            stream.close();
    }

    /**
     * Keys match toSerialized; "AD" is absent when serialized without the path.
     */
    public void parse(String state) {
        TumlGson doc = new TumlGson();
        doc.parse(state);
        fileId = doc.take("01");
        name = doc.take("02");
        filePath = doc.take("AD");
    }

    /**
     * Null counts as acceptable; otherwise separators, "." and ".." are rejected so a joined path
     * cannot leave its directory.
     */
    private static boolean isFileName(String value) {
        return value == null
                || ( value.indexOf('/') < 0 && value.indexOf('\\') < 0
                     && !value.equals(".") && !value.equals("..") );
    }

    /**
     * Nothing happens unless the id is non-empty and both id and name pass isFileName; desk is
     * used only in mobile or desk mode for non-map files.
     */
    public void prepareStream(DeskSession desk){
        if( !fileId.isEmpty() && isFileName(fileId) && isFileName(name) ) {
            String path;
            boolean created;

            if( AppController.isMobileOrDesk() ){
                if( AppUtils.isMapFile(fileId) )
                    path = AppPaths.mapsDir + "/" + fileId;

                else if( AppUtils.isAppBinary(fileId) )
                    path = desk.workDir.rootDir + "/" + fileId;

                else
                    path = desk.workDir.rootDir + "/" + fileId + "_" + name;

                // Only mobile or desk mode records the chosen path; other modes leave filePath
                // unchanged.
                filePath = path;
            }
            else
                path = BlobFileCache.blobPathFor(fileId);


            File file = new File(path);

            // An existing file is deleted first; if deletion fails, no writer is opened.
            if( file.exists() )
                created = file.delete();
            else
                created = true;

            if( created ){
                stream = new AppUtils.BufferedFileWriter();
                // A failed open leaves stream null, so later write calls do nothing.
                if( !stream.open(path) )
                    stream = null;
            }

        }
    }

    /**
     * Saves the item's id and name, without its path, under the blob directory; app binaries and
     * ids that fail isFileName are skipped.
     */
    public void upload(){
        if( !AppUtils.isAppBinary(fileId) && !AppPaths.blobDir.isEmpty() && isFileName(fileId) )
            AppUtils.saveFileTo(this.toSerialized(false), AppPaths.blobDir + "/" + fileId, "YOUR_BLOB_FILE_KEY");
    }

    public String toSerialized(boolean withPath) {
        TumlGson doc = new TumlGson();
        doc.addEntry("01", fileId);
        doc.addEntry("02", name);
        if (withPath)
            doc.addEntry("AD", filePath);
        return doc.serialize();
    }

    /**
     * Silently ignored when no writer is open.
     */
    public void write(byte[] produce, int len) {
        if( stream != null )
            stream.writeChunk(produce,0, len);
    }
}
