package app.desk;

import java.util.ArrayList;
import java.util.UUID;

import app.layout.Navigator;
import app.process.AppController;
import app.process.AppUtils;
import app.store2.RecordStore;

/**
 * Список клиентских сессий по компаниям
 */
public class ClientRegistry {
    private final Navigator navigator;
    public final ArrayList<DeskSession> clients = new ArrayList<>();
    private int lastIndex;
    private volatile boolean rebuilding;
    public final DeskSession tlSelf;

    public ClientRegistry(Navigator navigator) {
        super();
        this.navigator = navigator;
        lastIndex = -1;
        rebuilding = false;
        tlSelf = new DeskSession(navigator, null, false);
    }

    /**
     * A new session starts connecting as soon as it is added.
     */
    private void addClient(RecordStore.EntryRef ref) {
        DeskSession toAdd = new DeskSession(navigator, ref, true);
        clients.add(toAdd);
        toAdd.startConnection();
    }

    // Обновление клиентов
    private void updateClient(RecordStore.EntryRef ref) {
        // When verifyPacket returns false the existing client stays as is; when true it is removed
        // and created anew with the new address; a chosen company stays chosen.
        int index = indexOf(ref.item.id);
        boolean owner = false;
        if (index != -1) {
            if (!clients.get(index).verifyPacket(ref.item.address))
                return;
            AppController.log(clients.get(index).projectState.company
                    .label("", ": У компании изменился IP адрес"));
            owner = navigator.session.getOwner() == clients.get(index);
            removeAt(index);
        }
        addClient(ref);
        if (owner)
            navigator.session.setOwner(clients.get(clients.size() - 1));
    }

    /**
     * Checks the cached last index first; any hit calls onIdle on the found client. removeAt
     * clears the cache because indices shift.
     */
    private int indexOf(UUID id) {
        if (lastIndex != -1 && clients.size() > lastIndex
                && clients.get(lastIndex).projectState.company.id.equals(id)) {
            clients.get(lastIndex).onIdle();
            return lastIndex;
        }
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).projectState.company.id.equals(id)) {
                lastIndex = i;
                clients.get(i).onIdle();
                return i;
            }
        }
        return -1;
    }

    /**
     * The dropped session's connection is stopped, else its thread keeps reconnecting to the old
     * address. A dropped owner gives way to the own server's session.
     */
    private void removeAt(int index) {
        clients.get(index).stopConnection();
        if (navigator.session.getOwner() == clients.get(index))
            navigator.session.setOwner(tlSelf);
        clients.remove(index);
        lastIndex = -1;
    }

    public DeskSession findClient(UUID id) {
        int index = indexOf(id);
        return (index != -1 ? clients.get(index) : null);
    }

    // Обнуляет отметку времени у всех клиентов
    public void resetAll() {
        for (var client : clients)
            client.projectState.changeTime.set(0L);
        // The own session is not in clients, so it is reset separately.
        tlSelf.projectState.changeTime.set(0L);
    }

    /**
     * Запускает соединение собственной сессии
     */
    public void startSelf() {
        tlSelf.startConnection();
    }

    private synchronized boolean tryStartRebuild() {
        if (rebuilding)
            return false;
        rebuilding = true;
        return true;
    }

    /**
     * Waits while another sync runs, then adds or refreshes clients with valid addresses and
     * removes those no longer in the store. The flag is cleared in finally so a failed sync does
     * not block the next one.
     */
    public void sync(RecordStore store, String description) {
        // Ждет окончания предыдущей синхронизации
        long t = AppUtils.nowMillis();
        while (!tryStartRebuild())
            AppUtils.sleepAndReport(100, description, 30, t);
        try {
            // Устанавливаем клиентов со списка
            for (int i = 0; i < store.entries.size(); i++)
                if (store.entries.get(i).item.address.isValid())
                    updateClient(store.entries.get(i));
            // Удаляем клиентов
            for (int i = 0; i < clients.size(); i++)
                if (store.indexOfId(clients.get(i).projectState.company.id) == -1) {
                    AppController.log(clients.get(i).projectState.company.label("",
                            ": Такой компании больше нет у текущего пользователя"));
                    removeAt(i);
                    // Step back so the element shifted into position i is not skipped.
                    i--;
                }
        } finally {
            rebuilding = false;
        }
    }

    // Ставит на паузу всех клиентов, кроме указанного
    public void disconnectOthers(UUID key) {
        // Pauses every client except the one with the given company id; the own session is never
        // paused here.
        for (var x : clients)
            if (!x.projectState.company.id.equals(key))
                x.onPause();

    }

}
