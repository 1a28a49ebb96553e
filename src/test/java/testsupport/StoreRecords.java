/*
 * Test data for a sync session's stores. fill puts one record with the given id, and the name
 * wherever a record has one, into each store's list or single object. packet then parses the
 * session's own buildPacket output into a TumlGson, so a test can look up each store's entry by
 * key and compare it with KEYS. Call fill before packet: packet only reads what the stores hold at
 * that moment. ownSession and navigator both reach into a started app's object graph, so the app
 * must be running first.
 */
package testsupport;

import app.desk.DeskSession;
import app.layout.Navigator;
import app.store.AccountStore;
import app.store.AlarmStore;
import app.store.BundleStore;
import app.store.ContactStore;
import app.store.EmployeeList;
import app.store.EntryStore;
import app.store.FormStore;
import app.store.GroupStore;
import app.store.ItemList;
import app.store.ItemList2;
import app.store.MessageStore;
import app.store.PeerList;
import app.store.RecordList2;
import app.store.RecordList3;
import app.store.RecordStore;
import app.store.SessionList;
import app.store.ThreadStore;
import app.store.TransferList;
import app.store2.AccountSummary;
import app.store3.NodeStore;
import app.sync2.KeyedTimedList;
import app.sync2.SyncSession;
import app.data.NoteStore;
import app.data2.EntityStore;
import app.data2.Group;
import app.trip.RouteStore;
import cards.model.CardCollection;
import datapacket.TumlGson;

import java.util.UUID;

/**
 * Session data for the store tests: one record per store, put into the stores' lists as the stores hold them,
 * so that their own serialize writes the records (buildPacket gives the whole packet).
 */
public final class StoreRecords {
    /** Keys that fill() gives a record (buildPacket writes them all; B9 style and DD/0I/0P are left aside). */
    public static final String[] KEYS = {"C9", "1E", "FA", "2Y", "4B", "2L", "0K", "55", "F2", "0Z", "19", "5E", "5D",
            "DB", "E6", "65", "5A", "D7", "5F", "42", "23", "5C", "BA", "FD", "07", "0O", "5G", "8E", "3J", "4T", "5L", "94",
            "8A", "F8", "1C", "18", "63", "F9"};

    private StoreRecords() {
    }

    /** The own server's session, made by a started app's ClientRegistry. */
    public static DeskSession ownSession(BehindTheCheck app) {
        // The session is found through the same path that navigator(app) returns, then its
        // screens.tlSelf, so the two helpers always agree on one Navigator instance.
        return app.main.screen.game.screens.tlSelf;
    }

    /**
     * The started app's Navigator, the same object that ownSession reads its session from.
     */
    public static Navigator navigator(BehindTheCheck app) {
        return app.main.screen.game;
    }

    /** One id-keyed record named name in every store (the int-keyed bundle takes the id's low bits). */
    public static void fill(SyncSession s, UUID id, String name) {
        // The type registry is the only store here keyed by name rather than by id: it gets an
        // entry under name, plus three fixed strings.
        s.typeRegistry.addEntry(name, "en", "uk", "sk");
        // rowCache, bucketStore, colorStore and formStore all hold FormStore.Form, but each gets
        // its own new instance, so a change to one store's record leaves the others as they were.
        FormStore.Form row = new FormStore.Form(); row.id = id; s.rowCache.forms.add(row);
        // clock and journal are single objects, not lists, so their fields are overwritten. After
        // two fill calls they hold only the second id and name, while each list store holds two
        // records.
        s.clock.id = id; s.clock.name = name;
        EntityStore.Entity entity = new EntityStore.Entity(); entity.uuid = id; entity.name = name; s.parameters.entities.add(entity);
        Group group = new Group(); group.uuid = id; group.title = name; s.checksum.groups.add(group);
        FormStore.Form bucket = new FormStore.Form(); bucket.id = id; s.bucketStore.forms.add(bucket);
        NoteStore.Icon note = new NoteStore.Icon(); note.id = id; note.name = name; s.noteStore.icons.add(note);
        // The user record takes the id as both its id and its key, with a fixed time of 5, so the
        // written value is predictable.
        KeyedTimedList.KeyedEntry user = new KeyedTimedList.KeyedEntry(); user.id = id; user.key = id; user.time = 5; s.userRecords.records.add(user);
        EntryStore.StoredEntry rule = new EntryStore.StoredEntry(); rule.id = id; rule.title = name; s.ruleStore.entries.add(rule);
        ContactStore.ContactItem contact = new ContactStore.ContactItem(); contact.id = id; s.pictureStore.items.add(contact);
        RecordList3.Record event = new RecordList3.Record(); event.uuid = id; event.title = name; s.eventTable.items.add(event);
        RecordStore.Item order = new RecordStore.Item(); order.uuid = id; s.orderStore.items.add(order);
        ItemList.ItemEntry dict = new ItemList.ItemEntry(); dict.uuid = id; s.dictionaryStore.entries.add(dict);
        ItemList.ItemEntry attr = new ItemList.ItemEntry(); attr.uuid = id; s.attributeStore.entries.add(attr);
        MessageStore.MessageItem message = new MessageStore.MessageItem(); message.id = id; s.settingStore.items.add(message);
        RecordList2.Record link = new RecordList2.Record(); link.uuid = id; s.linkStore.records.add(link);
        // A fixed hour of 3 gives the alarm a non-default field to write.
        AlarmStore.Alarm alarm = new AlarmStore.Alarm(); alarm.id = id; alarm.hour = 3; s.itemStore.alarms.add(alarm);
        ItemList2.ListItem menuItem = new ItemList2.ListItem(); menuItem.uuid = id; s.groupListStore.items.add(menuItem);
        GroupStore.GroupItem resource = new GroupStore.GroupItem(); resource.id = id; s.resourceStore.items.add(resource);
        NodeStore.Node node = new NodeStore.Node(); node.id = id; node.name = name; s.store.items.add(node);
        app.store4.ItemList.ItemEntry file = new app.store4.ItemList.ItemEntry(); file.id = id; file.name = name; s.fileStore.items.add(file);
        RouteStore.RouteRecord route = new RouteStore.RouteRecord(); route.routeId = id; route.title = name; s.imageStore.routes.add(route);
        SessionList.SessionEntry label = new SessionList.SessionEntry(); label.uuid = id; s.labelStore.entries.add(label);
        PeerList.PeerEntry peer = new PeerList.PeerEntry(); peer.uuid = id; s.photoStore.entries.add(peer);
        ItemList.ItemEntry menu = new ItemList.ItemEntry(); menu.uuid = id; menu.name = name; s.menuStore.entries.add(menu);
        TransferList.TransferEntry formula = new TransferList.TransferEntry(); formula.uuid = id; s.formulaStore.entries.add(formula);
        ItemList.ItemEntry icon = new ItemList.ItemEntry(); icon.uuid = id; s.iconStore.entries.add(icon);
        AccountStore.AccountItem tag = new AccountStore.AccountItem(); tag.id = id; tag.name = name; s.tagStore.items.add(tag);
        TumlGson card = new TumlGson(); card.addUuid("01", id); card.addEntry("02", name);
        // The card store is filled through its own load rather than by adding an object. The text
        // is a keyless list of one card, with the id under 01 and the name under 02.
        TumlGson cards = new TumlGson(); cards.addValue(card.serialize()); s.cardStore.load(cards.serialize(), false);
        // The bundle is keyed by an int, so the cast keeps the low 32 bits of the UUID's low 64.
        // For example, low bits 0x0000000100000002 give 2, and 0x0000000080000000 gives
        // -2147483648. Ids that differ only above those 32 bits get the same bundle id.
        BundleStore.Bundle bundle = new BundleStore.Bundle(); bundle.id = (int) id.getLeastSignificantBits(); bundle.name = name; bundle.phone = "+100"; s.bundleA.bundles.add(bundle);
        ItemList.ItemEntry shape = new ItemList.ItemEntry(); shape.uuid = id; s.shapeStore.entries.add(shape);
        FormStore.Form color = new FormStore.Form(); color.id = id; s.colorStore.forms.add(color);
        s.journal.id = id; s.journal.name = name;
        FormStore.Form form = new FormStore.Form(); form.id = id; s.formStore.forms.add(form);
        // Like the bundle, the employee carries the fixed phone "+100" beside the id and name.
        EmployeeList.Employee employee = new EmployeeList.Employee(); employee.id = id; employee.name = name; employee.phone = "+100";
        s.pageSet.employees.add(employee);
        ThreadStore.ThreadItem thread = new ThreadStore.ThreadItem(); thread.id = id; thread.name = name; s.entityStore.items.add(thread);
        AccountSummary summary = new AccountSummary(); summary.id = id; summary.value = name; s.digest.items.add(summary);
        ItemList.ItemEntry text = new ItemList.ItemEntry(); text.uuid = id; s.textStore.entries.add(text);
    }

    /** The session's whole packet split by key. */
    public static TumlGson packet(SyncSession s) {
        // Every store's entry, including the ones fill leaves empty, comes from one buildPacket
        // call. The returned TumlGson then answers lookups by key.
        TumlGson packet = new TumlGson();
        packet.parse(s.buildPacket());
        return packet;
    }
}
