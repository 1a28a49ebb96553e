package syncing;

import account.Account;
import app.desk.DirtyTracker;
import app.layout.Navigator;
import app.sync2.Context2;

/**
 * Applies the account parts of a server data packet (0N company list, 8D user profile) to the
 * Navigator's account; only the own server's session has an account to apply them to.
 */
public class SyncContext {
    /** Ids of this sync: primaryId the user, secondaryId the device (stamped by SyncSession) */
    public final Context2 config;
    public final Importer importer;
    public final Loader loader;

    /** navigator null: a company session, whose packets carry no account data */
    public SyncContext(Navigator navigator) {
        config = new Context2(0L);
        importer = new Importer(navigator);
        loader = new Loader(navigator);
    }

    /** Company list (0N) → account.servers */
    public static class Importer {
        private final Navigator navigator;

        Importer(Navigator navigator) {
            this.navigator = navigator;
        }

        /**
         * Replaces the account's company list with the one sent and returns its size. An empty
         * list string, or a session without an account, imports nothing and returns 0.
         */
        public int importEntries(String data, Context2 state, Context2 config) {
            if (navigator == null || data.isEmpty())
                return 0;
            Account account = navigator.getAccount();
            account.servers.load(data);
            return account.servers.entries.size();
        }
    }

    /** User profile (8D) → account.user */
    public static class Loader {
        private final Navigator navigator;

        Loader(Navigator navigator) {
            this.navigator = navigator;
        }

        /**
         * Loads the sent profile into the account's user and records its id as the sync's
         * primary id; the tracker is marked dirty so the account gets saved.
         */
        public void load(String data, Context2 state, Context2 config, DirtyTracker tracker) {
            if (navigator == null || data.isEmpty())
                return;
            Account account = navigator.getAccount();
            account.user.load(data);
            config.primaryId = account.user.uuid;
            tracker.markDirty();
        }
    }
}
