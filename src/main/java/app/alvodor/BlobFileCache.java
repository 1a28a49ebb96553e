/*
 * Keeps an in-memory list of blob files and resolves blob ids to files on disk. It picks a storage
 * path from the file id's suffix and the running app mode. cacheFile and addItem register entries,
 * and fetchBlob looks an id up. fetchBlob also drops entries whose file has vanished, and either
 * asks the process server or records the miss in attempts. load and serialize round-trip the list
 * through a TumlGson document, and saveDirty sends entries still marked pending. List positions
 * double as the indexes that callers receive, so any removal shifts every later index.
 */
package app.alvodor;

import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process.PathParts;
import datapacket.TumlGson;

import java.io.File;
import java.util.ArrayList;

public class BlobFileCache {

    /**
     * Records a blob id that fetchBlob could not resolve; path holds the file id itself, and
     * timestamp starts at 0.
     */
    public static class BlobAttempt {
        public String path;
        public long timestamp;

        public BlobAttempt(){
            path = "";
            timestamp = 0;
        }
    }

    /**
     * Unresolved ids seen by fetchBlob, matched on BlobAttempt.path.
     */
    public ArrayList<BlobAttempt> attempts;
    /**
     * Position in this list is the index that addItem and fetchBlob return; removing an entry
     * shifts all later positions down by one.
     */
    public ArrayList<BlobFileItem> blobFiles;
    private boolean closed;

    public BlobFileCache(){
        closed = false;
        attempts = new ArrayList<>();
        blobFiles = new ArrayList<>();
    }

    /**
     * Builds the on-disk path for a blob id: com and proc modes route known suffixes into their
     * configured directories, and anything else falls back to the blob directory.
     */
    public static String blobPathFor(String fileId){
        String path = "";

        if(AppController.isComMode()){

            // Checks run in order and the first suffix with a non-empty directory wins; a suffix
            // whose directory is empty falls through to the blob fallback.
            if( fileId.endsWith(".map") && !AppPaths.mapsDir.isEmpty() )
                path = AppPaths.mapsDir + "/" + fileId;
            else if( fileId.endsWith("_scubis.apk") && !AppPaths.apkDir.isEmpty() )
                path = AppPaths.apkDir + "/" + fileId;
            else if( fileId.endsWith("_ScubisDesk.jar") && !AppPaths.deskDir.isEmpty() )
                path = AppPaths.deskDir + "/" + fileId;
            else if( fileId.endsWith("_ScubisProcServer.jar") && !AppPaths.procDir.isEmpty() )
                path = AppPaths.procDir + "/" + fileId;
            else if( fileId.endsWith("_ScubisStudio.exe") && !AppPaths.studioDir.isEmpty() )
                path = AppPaths.studioDir + "/" + fileId;
            else if( fileId.endsWith(".log") && !AppPaths.userLogDir.isEmpty() )
                path = AppPaths.userLogDir + "/" + fileId;

        }
        else if(AppController.isProcMode()){

            if( fileId.endsWith(".map") && !AppPaths.mapsDir.isEmpty() )
                path = AppPaths.mapsDir + "/" + fileId;
            else if( fileId.endsWith("_ScubisProcServer.jar") && !AppPaths.versionDir.isEmpty() )
                path = AppPaths.versionDir + "/" + fileId;
            else if( fileId.endsWith(".log") && !AppPaths.logDir.isEmpty() )
                path = AppPaths.logDir + "/" + fileId;

        }

        // Fallback example: id "abc" with blobDir "/b" gives "/b/abc.bl"; the ".bl" extension is
        // added only here.
        if(path.isEmpty())
            path = AppPaths.blobDir + "/" + fileId + ".bl";

        return path;
    }

    /**
     * Returns the existing File for an item, or null when the item is null, the path is empty or
     * nothing exists there.
     */
    public static File fileOf(BlobFileItem item){
        if( item != null ){
            String path;

            // These modes trust the path stored on the item; every other mode recomputes the path
            // from the id, so a moved file is found only there.
            if( AppController.isMobileOrDesk() || AppController.isApiMode() || AppController.isUpdateSenderMode() )
                path = item.filePath;
            else
                path = blobPathFor(item.fileId);

            if(!path.isEmpty()){
                File file = new File(path);
                if( file.exists() )
                    return file;
            }
        }

        return null;
    }

    private int indexOfAttempt( String attemptId ){
        if( attemptId != null) {
            for (int i = 0; i < attempts.size(); i++) {
                if (attempts.get(i).path.equals(attemptId))
                    return i;
            }
        }

        return -1;
    }

    private int indexOfPath(String filePath) {
        if( filePath != null && !filePath.isEmpty()) {
            for (int i = 0; i < blobFiles.size(); i++) {
                if (blobFiles.get(i).filePath.equals(filePath))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Appends without a duplicate check and returns the new entry's position.
     */
    public int addItem(BlobFileItem item){
        blobFiles.add(item);
        return blobFiles.size() - 1;
    }

    /**
     * Registers an existing file and returns its blob id, or "" when the file does not exist; an
     * already registered path returns its first id.
     */
    public String cacheFile(String filePath, boolean isApk, boolean creatingSession  ){
        int index;
        BlobFileItem item;
        File file = new File(filePath);

        if( file.exists() ){
            index = indexOfPath(filePath);

            // For APKs a fresh entry and id are created even when the same path is already listed,
            // so one path can carry several ids.
            if( index == -1 || isApk) {
                item = new BlobFileItem();
                item.fileId = String.valueOf(AppUtils.newUuid());
                item.filePath = filePath;
                PathParts parts = new PathParts();
                parts.setPath(filePath);
                // Default name used only when the path has no separator.
                item.name = "file_" + AppUtils.nowMillis();

                if(filePath.contains("/"))
                    item.name = AppUtils.substringFrom( filePath, filePath.lastIndexOf("/") + 1 );

                // Runs after the slash check, so the last backslash wins on mixed paths:
                // "/tmp/a.txt" gives "a.txt", "C:\\d\\b.bin" gives "b.bin".
                if(filePath.contains("\\"))
                    item.name = AppUtils.substringFrom( filePath, filePath.lastIndexOf("\\") + 1 );

                // Marked pending so that saveDirty sends it.
                item.pending = true;

                addItem(item);

                index = blobFiles.size() - 1;
            }

            return blobFiles.get(index).fileId;
        }

        return "";
    }

    /**
     * Resolves an id to a list index, or -1. Stale entries are pruned, API mode asks the process
     * server, and other modes track repeated misses in attempts.
     */
    public int fetchBlob(String fileId) {
        int index = -1;
        int retryAfterMs;

        // Ids must be exactly 36 characters, the length of a textual UUID; anything else is
        // rejected before any lookup.
        if (AppUtils.stringLength(fileId) != 36)
            return index;

        try {
            index = indexOfId(fileId);
            if( index != -1 ){
                File file = new File( blobFiles.get(index).filePath );
                if( !file.exists() ) {
                    // Drops the entry whose file is gone, which shifts the indexes of all later
                    // entries.
                    blobFiles.remove(index);
                    index = -1;
                }
            }
        } catch (Exception e) {
            AppController.log("Error BlobFilesItem Get " + fileId);
            return -1;
        }

        try {

            if (AppController.isApiMode()) {
                // Unknown here: ask the process server for the blob index
                if (index == -1) {
                    BlobRequest request = new BlobRequest();
                    request.userId = AppController.version;
                    request.command = 6;
                    request.payload = fileId;

                    // A null reply leaves index at -1.
                    String state = AppUtils.exchangeMessage(1, AppController.procServer, request.toStateString());
                    if (state != null)
                        index = AppUtils.parseIntOrDefault(state, -1,"GetBlobFile");
                    // The server's answer is accepted only if it is in range and points at an
                    // entry with the same id locally.
                    if (index < 0 || index >= blobFiles.size() || !fileId.equals(blobFiles.get(index).fileId))
                        index = -1;
                }
            }
            else{
                // Tracks ids that are not yet available locally
                int pos = indexOfAttempt(fileId);
                if(pos != -1) {
                    if (index == -1) {
                        retryAfterMs = 60000;

                        // After more than 60000 ms since the recorded timestamp, the timestamp is
                        // reset to 0.
                        if ((AppUtils.nowMillis() - attempts.get(pos).timestamp) > retryAfterMs)
                            attempts.get(pos).timestamp = 0;
                    }
                    else {
                        // A resolved id no longer needs tracking.
                        attempts.remove(pos);
                    }
                }
                else{
                    // First miss for this id: starts tracking it with timestamp 0.
                    if (index == -1) {
                        BlobAttempt attempt = new BlobAttempt();
                        attempt.path = fileId;
                        attempts.add(attempt);
                    }
                }

            }
        }
        catch (Exception e_inner) {
            AppController.log("Error BlobFilesItem Get " + fileId);
        }

        return index;
    }

    /**
     * Returns "" when fetchBlob cannot resolve the id.
     */
    public String getPath(String fileId){
        int index = fetchBlob(fileId);
        if(index != -1)
            return blobFiles.get(index).filePath;
        else
            return "";
    }

    /**
     * Returns an empty PathParts when the id cannot be resolved; otherwise the stored display name
     * overrides the name taken from the path.
     */
    public PathParts getFileInfo(String fileId){
        PathParts pathParts = new PathParts();
        int index = fetchBlob(fileId);
        if( index != -1){
            pathParts.setPath(blobFiles.get(index).filePath);
            pathParts.name = blobFiles.get(index).name;
        }

        return pathParts;
    }

    /**
     * Plain lookup with no pruning or server query; any exception, such as a null id reaching
     * indexOfId, is logged and yields null.
     */
    public BlobFileItem findItem( String fileId ){
        int index;

        try {
            index = indexOfId(fileId);
            if( index != -1){
                return blobFiles.get(index);
            }
        } catch (Exception e) {
            AppController.log("Error BlobFilesItem Get " + fileId);
        }

        return null;
    }

    /**
     * A null fileId throws here, and callers catch it; an empty id always gives -1.
     */
    public  int indexOfId(String fileId) {
        if( !fileId.isEmpty() ){
            for (int i = 0; i < blobFiles.size(); i++) {
                if (blobFiles.get(i).fileId.equals(fileId))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Replaces the list from a serialized document. An empty document keeps the current list, and
     * new entries are kept only when their file exists.
     */
    public void load(String state) {
        int pos;

        TumlGson doc = new TumlGson();
        doc.parse(state);

        if (doc.values.size() > 0)
            blobFiles.clear();

        for (int i = 0; i < doc.values.size(); i++) {
            BlobFileItem file = new BlobFileItem();
            file.parse(doc.values.get(i));

            pos = indexOfId(file.fileId);

            if (pos == -1) {
                File f = new File(file.filePath);
                if (f.exists())
                    blobFiles.add(file);
            } else {
                // A repeated id replaces the earlier entry in place without the existence check.
                blobFiles.set(pos, file);
            }
        }

    }

    public String serialize() {
        TumlGson doc = new TumlGson();
        for (BlobFileItem f : blobFiles) {
            // Passing true includes file paths so load can check them on disk.
            doc.addValue(f.toSerialized(true));
        }
        return doc.serialize();
    }

    /**
     * Sends every pending entry to target; pending is not cleared here.
     */
    public void saveDirty(PeerAddress target){

        for( BlobFileItem f : blobFiles ){
            if( f.pending )
                AppUtils.sendBlob(target, f);
        }

    }

    public void close() {
        closed = true;
    }
}
