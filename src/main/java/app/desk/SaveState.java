/*
 * Holds five independent flags for one saved item, keyed by the path that AppUtils.ensureDir
 * returns for its name. Each mark method only sets its flag and none clears it; isComplete needs
 * all five set.
 */
package app.desk;

import app.process.AppUtils;

/** Флаги состояния сохранения */
public class SaveState {

    public final String key;
    public boolean loaded;
    public boolean changed;
    public boolean synced;
    public boolean saving;
    public boolean closed;

    public SaveState(String name) {
        super();
        // key is the value returned by ensureDir for name, not the name itself.
        key = AppUtils.ensureDir(name);
        loaded=false;
        changed=false;
        synced=false;
        saving=false;
        closed = false;
    }

    public boolean isComplete() {
        // False as long as any one of the five flags is unset.
        return (loaded && changed && synced && saving && closed);
    }

    public void markLoaded() {
        loaded = true;
    }
    public void markChanged() {
        changed = true;
    }
    public void markSynced() {
        synced = true;
    }
    public void markSaving() {
        saving = true;
    }
    public void markClosed() {
        closed = true;
    }

    /** ждет окончания сохранения */
    public void waitWhileSaving(String description) {
        // Polls every 100 ms while saving is true; the return of sleepAndReport is ignored, so the
        // loop ends only when the public saving field is set false from outside.
        long t = AppUtils.nowMillis();
        while (saving) {
            AppUtils.sleepAndReport(100, (description + ": ").concat("waitSaveProcess"), 60,t);
        }
    }


};
