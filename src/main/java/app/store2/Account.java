package app.store2;

import app.alvodor.PeerAddress;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Учётная запись сессии (SyncSession.clock, ключ FA): компания, адреса сервера, правила телефонов. */
public class Account {
    /**
     * 0 for a company (client) session, 1 for the own server's session; set by the constructor
     * and never saved.
     */
    public final int kind;
    public UUID id = null;
    public String name = "";
    public boolean enabled = true;
    /**
     * Owner of the session; SystemGuids.LOCAL_OWNER marks the local owner.
     */
    public UUID ownerId = null;
    /**
     * Phone rules for normalizePhone: with usePrefix, phonePrefix is the prefix that brings a
     * shorter number up to phoneLength digits.
     */
    public boolean usePrefix = false;
    public int phoneLength = 0;
    public String phonePrefix = "";
    public ArrayList<PeerAddress> addresses = new ArrayList<>();

    public Account(int kind) {
        this.kind = kind;
    }

    /**
     * Work (own server) sessions log missing paths; company sessions stay quiet.
     */
    public boolean isWork() {
        return kind == 1;
    }

    /**
     * The first valid address, or null when none is.
     */
    public PeerAddress firstReady() {
        for (PeerAddress address : addresses) {
            if (address.isValid()) {
                return address;
            }
        }
        return null;
    }

    /**
     * Name used in log lines: the account name, else the label of its first valid address.
     */
    public String getHost() {
        if (!name.isEmpty()) {
            return name;
        }
        PeerAddress address = firstReady();
        return (address != null) ? address.toLabel() : "";
    }

    /**
     * Key of the session's work folder: the account id as text, "" while it has none.
     */
    public String getKey() {
        return (id != null) ? id.toString() : "";
    }

    /**
     * The host name between prefix and suffix, for log lines.
     */
    public String formatMessage(String prefix, String suffix) {
        return prefix + getHost() + suffix;
    }

    /**
     * An empty state keeps the current values.
     */
    public void parse(String state) {
        if (state.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(state);
        id = gson.getGuid("01");
        name = gson.take("02");
        enabled = gson.getBool("E5");
        ownerId = gson.getGuid("8D");
        usePrefix = gson.getBool("0F");
        phoneLength = gson.getInt("13");
        phonePrefix = gson.take("27");

        addresses.clear();
        TumlGson list = new TumlGson();
        list.parse(gson.take("AD"));
        for (String value : list.values) {
            PeerAddress address = new PeerAddress("", "", 0);
            address.parseFrom(value);
            addresses.add(address);
        }
    }

    /**
     * Without withAddresses the server addresses are left out (they are read back as none).
     */
    public String serialize(boolean withAddresses) {
        TumlGson gson = new TumlGson();
        gson.addUuid("01", id);
        gson.addEntry("02", name);
        gson.addBool("E5", enabled);
        gson.addUuid("8D", ownerId);
        gson.addBool("0F", usePrefix);
        gson.addInt("13", phoneLength);
        gson.addEntry("27", phonePrefix);

        if (withAddresses) {
            TumlGson list = new TumlGson();
            for (PeerAddress address : addresses) {
                list.addValue(address.toText());
            }
            gson.addEntry("AD", list.serialize());
        }
        return gson.serialize();
    }
}
