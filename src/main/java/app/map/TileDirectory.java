/*
 * Lazily loads a directory's tile stores the first time load is called. Each ".dat" entry other
 * than "info.dat" becomes a TileStore whose path uses the ".map" extension and whose track outline
 * is read from the ".dat" file. MapView reads parsed for region visibility and files for the
 * stores.
 */
package app.map;

import app.process.AppUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class TileDirectory
{
    public TrackList.Track parsed = new TrackList.Track();
    private boolean loaded = false;
    public String directory = "";
    public ArrayList<TileStore> files = new ArrayList<>();

    public void load() {
        if (!this.loaded) {
            // The flag is set before any work, so a failed or partial load is not retried.
            this.loaded = true;

            for (String fileName : AppUtils.listEntries(this.directory, true)) {
                if (fileName.endsWith(".dat") && !fileName.equals("info.dat")) {
                    TileStore tileStore = new TileStore();

                    tileStore.path = directory.concat("/").concat(fileName);
                    // swap only the trailing ".dat" extension for ".map"
                    tileStore.path = tileStore.path.substring(0, tileStore.path.length() - 4).concat(".map");
                    File file =new File(directory.concat("/").concat(fileName));

                    // A read error is printed, and the store is still added with whatever the
                    // track read before failing.
                    try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream (file), StandardCharsets.UTF_8))) { tileStore.track.readBinary(reader); }
                    catch(Exception e) { e.printStackTrace(); }

                    this.files.add(tileStore);
                }
            }
        }
    }

}
