/*
 * Stands in for the server side of the app's link on a loopback port: one daemon thread accepts
 * connections and starts a daemon thread per client, which reads framed messages (a text body,
 * then a length, then a blob only when the length is 0 or more) until the stream fails. Bodies
 * carrying a request id are first recorded under the work folder and acknowledged with result 100,
 * and a repeated id is acknowledged without being run again. The rest is dispatched by command to
 * sync, form commands (register, login, page rows), file, map and update downloads. Sync sends
 * each data file whose modification time is later than both the client's stamp for that key and
 * its change time. Registered users live in a list guarded by its own lock and are rewritten to
 * users.tuml after each registration or sign-in.
 */
package standin.server;

import app.alvodor.BlobRequest;
import app.alvodor.MessageChannel;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.store2.RecordStore;
import datapacket.TumlGson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's own server and its companies' servers: the server side of the protocol that
 * app.alvodor.MessageChannel (framing) and app.desk.DeskSession (commands) define. It listens on loopback and
 * answers from what it receives and from its data folder:
 * <ul>
 * <li>{@code <KK>.tuml}: one data-packet entry per file (KK the packet key: B9 style, 42 forms, 0N company
 * list, ...) in the store's own format; a company's set lies in {@code <companyId>/}. A sync sends the files
 * changed after the client's stamps (its DD stamp for the key, else its change time) and DD with the new ones.
 * Company list entries without a host are served by this stand-in: they get its own address.</li>
 * <li>{@code maps.tuml}: the map catalogue (a keyless list of countries), sent after a sync when changed.</li>
 * <li>{@code pages/<actionId>.tuml}: the rows of a page (a keyless list of rows: 01 view, 27 row values), sent
 * in answer to a form command that is not register or login: the desktop or the page of a tapped row.</li>
 * <li>{@code files/<fileId>/<name>}: files to download; {@code updates/<version>_<pack>}: update packages;
 * {@code maps/<Country>/<Region>.map}: the regions' maps of the catalogue.</li>
 * </ul>
 * Its work folder keeps the registered users (users.tuml), the PUT requests by guid (requests/) and the
 * uploaded files (uploads/&lt;fileId&gt;/&lt;name&gt;). Start: java standin.server.ServerStandIn &lt;port&gt;
 * &lt;data folder&gt; &lt;work folder&gt;.
 */
public class ServerStandIn {
    private final ServerSocket listener;
    private final Path dataDir;
    private final Path workDir;
    private final List<Socket> clients = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private volatile boolean stopped;

    public ServerStandIn(int port, Path dataDir, Path workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        Files.createDirectories(workDir.resolve("requests"));
        Files.createDirectories(workDir.resolve("uploads"));
        loadUsers();
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in accept " + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        log("слушаем 127.0.0.1:" + getPort() + ", данные " + dataDir + ", работа " + workDir);
    }

    public static void main(String[] args) throws Exception {
        new ServerStandIn(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        Thread.currentThread().join();
    }

    /** The port it listens on (useful when started on port 0). */
    public int getPort() {
        return listener.getLocalPort();
    }

    /** How many clients are connected now. */
    public int connectionCount() {
        synchronized (clients) {
            return clients.size();
        }
    }

    /** Closes the listener and every connection. */
    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket socket : clients) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = listener.accept();
                synchronized (clients) {
                    clients.add(socket);
                }
                Thread thread = new Thread(() -> serve(socket), "stand-in client " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!stopped)
                    log("accept: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        String peer = "клиент " + socket.getPort();
        log(peer + " подключился");
        try (DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                String body = MessageChannel.readText(in);
                long size = in.readLong();
                if (size >= 0)
                    storeBlob(in, size, peer);
                if (!body.isEmpty())
                    handle(body, out, peer);
            }
        } catch (IOException e) {
            log(peer + " отключился");
        } finally {
            synchronized (clients) {
                clients.remove(socket);
            }
        }
    }

    private void handle(String body, DataOutputStream out, String peer) throws IOException {
        BlobRequest request = new BlobRequest();
        request.parseState(body);
        if (request.requestId != null) {
            // A repeated PUT (sent again after a lost confirmation) is confirmed again, not run again.
            Path stored = workDir.resolve("requests").resolve(request.requestId.toString());
            boolean repeat = Files.exists(stored);
            log(peer + " PUT " + request.requestId + " команда " + request.command + (repeat ? " (повтор)" : ""));
            Files.write(stored, body.getBytes(StandardCharsets.UTF_8));
            BlobRequest ack = new BlobRequest();
            ack.command = DeskSession.ACK;
            ack.requestId = request.requestId;
            ack.result = 100;
            send(out, ack.toStateString(), null, null);
            if (repeat)
                return;
        }
        switch (request.command) {
            case DeskSession.SYNC:
                sync(request, out, peer);
                break;
            case DeskSession.FORM_COMMAND:
                formCommand(request, out, peer);
                break;
            case DeskSession.BLOB_REQUEST:
                sendFile(request.payload, out, peer);
                break;
            case DeskSession.UPDATE_REQUEST:
                sendUpdate(request.payload, out, peer);
                break;
            case DeskSession.EVENT:
                log(peer + " событие с файлом " + request.payload);
                break;
            default:
                log(peer + " команда " + request.command + " принята");
        }
    }

    // ---- sync: the data packet from the data files changed after the client's stamps

    private void sync(BlobRequest request, DataOutputStream out, String peer) throws IOException {
        TumlGson stamps = new TumlGson();
        stamps.parse(request.payload);
        TumlGson clientStamps = new TumlGson();
        clientStamps.parse(stamps.take("DD"));
        long changeTime = stamps.getLong("C1");
        UUID company = stamps.getGuid("01");
        User user = findUser(request.userId);
        Path set = (company == null) ? dataDir : dataDir.resolve(company.toString());

        TumlGson packet = new TumlGson();
        TumlGson newStamps = new TumlGson();
        ArrayList<String> sent = new ArrayList<>();
        File[] files = set.toFile().listFiles((dir, name) -> name.matches("[0-9A-Z]{2}\\.tuml"));
        if (files != null) {
            for (File file : files) {
                String key = file.getName().substring(0, 2);
                long stamp = file.lastModified();
                if (key.equals("0N")) {
                    // The company list is the signed-in user's: only the own server sends it.
                    if (company != null || user == null)
                        continue;
                    stamp = Math.max(stamp, user.stamp);
                }
                long known = Math.max(clientStamps.getLong(key), changeTime);
                if (stamp > known) {
                    String text = read(file.toPath());
                    packet.addEntry(key, key.equals("0N") ? withOwnAddress(text) : text);
                    newStamps.addLong(key, stamp);
                    sent.add(key);
                }
            }
        }
        if (company == null && user != null && user.stamp > changeTime) {
            packet.addEntry("8D", user.profile());
            sent.add("8D");
        }
        packet.addEntry("DD", newStamps.serialize());
        packet.addLong("C1", System.currentTimeMillis());
        BlobRequest answer = new BlobRequest();
        answer.command = DeskSession.SYNC;
        answer.result = 100;
        answer.payload = packet.serialize();
        send(out, answer.toStateString(), null, null);
        log(peer + " синхронизация " + (company == null ? "своего сервера" : "компании " + company)
                + ": отправлено " + sent);

        File maps = set.resolve("maps.tuml").toFile();
        if (company == null && maps.isFile() && maps.lastModified() > changeTime) {
            BlobRequest catalog = new BlobRequest();
            catalog.command = DeskSession.MAP_CATALOG;
            catalog.result = 100;
            catalog.payload = read(maps.toPath());
            send(out, catalog.toStateString(), null, null);
            log(peer + " каталог карт отправлен");
        }
    }

    /** Company entries without a host are served here: they get this stand-in's address. */
    private String withOwnAddress(String text) {
        RecordStore list = new RecordStore();
        list.load(text);
        for (RecordStore.EntryRef entry : list.entries) {
            if (entry.item.address.isBlank()) {
                entry.item.address.host = "127.0.0.1";
                entry.item.address.port = getPort();
            }
        }
        return list.serialize();
    }

    // ---- form commands: sign-in and registration against the stored users

    private void formCommand(BlobRequest request, DataOutputStream out, String peer) throws IOException {
        TumlGson command = new TumlGson();
        command.parse(request.payload);
        UUID view = command.getGuid("01");
        String name = command.take("02");
        ValueTable fields = new ValueTable();
        fields.load(command.take("27"));
        log(peer + " команда формы '" + name + "' вьюхи " + view);
        if (name.equals("register"))
            register(fields, request.mode, out, peer);
        else if (name.equals("login"))
            login(fields, request.mode, out, peer);
        else
            sendPage(command.getGuid("03"), request.mode, out, peer);
    }

    /** A page request (the desktop, a row's page): the rows of pages/&lt;action id&gt;.tuml. */
    private void sendPage(UUID action, int mode, DataOutputStream out, String peer) throws IOException {
        Path page = dataDir.resolve("pages").resolve(action + ".tuml");
        if (action == null || !Files.exists(page)) {
            log(peer + " страницы " + action + " нет");
            return;
        }
        BlobRequest answer = new BlobRequest();
        answer.command = DeskSession.PAGE_ROWS;
        answer.mode = mode;
        answer.result = 100;
        answer.payload = read(page);
        send(out, answer.toStateString(), null, null);
        log(peer + " отправлена страница " + action);
    }

    private void register(ValueTable fields, int mode, DataOutputStream out, String peer) throws IOException {
        BlobRequest answer = new BlobRequest();
        answer.command = DeskSession.REG_ANSWER;
        answer.mode = mode;
        String nickname = fields.getStringValue("nickname", "").trim();
        String phone = fields.getStringValue("phone", "").trim();
        String password = fields.getStringValue("password", "");
        synchronized (users) {
            if (nickname.isEmpty() || phone.isEmpty() || password.isEmpty()) {
                answer.payload = "Заполните ник, телефон и пароль";
            } else if (findByLogin(phone) != null) {
                answer.payload = "Телефон " + phone + " уже зарегистрирован";
            } else if (findByLogin(nickname) != null) {
                answer.payload = "Ник " + nickname + " уже занят";
            } else {
                User user = new User();
                user.uuid = UUID.randomUUID();
                user.nickname = nickname;
                user.phone = phone;
                user.password = password;
                user.lastName = fields.getStringValue("lastName", "");
                user.firstName = fields.getStringValue("firstName", "");
                user.middleName = fields.getStringValue("middleName", "");
                user.email = fields.getStringValue("email", "");
                user.stamp = System.currentTimeMillis();
                users.add(user);
                saveUsers();
                answer.result = 100;
                answer.requestId = user.uuid;
            }
        }
        send(out, answer.toStateString(), null, null);
        log(peer + " регистрация " + nickname + ": " + (answer.result == 100 ? "создан " + answer.requestId : answer.payload));
    }

    private void login(ValueTable fields, int mode, DataOutputStream out, String peer) throws IOException {
        BlobRequest answer = new BlobRequest();
        answer.command = DeskSession.AUTH_ANSWER;
        answer.mode = mode;
        String login = fields.getStringValue("phone", "").trim();
        if (login.isEmpty())
            login = fields.getStringValue("nickname", "").trim();
        synchronized (users) {
            User user = findByLogin(login);
            if (user == null || !user.password.equals(fields.getStringValue("password", ""))) {
                answer.payload = "Неверный телефон или пароль";
            } else {
                user.stamp = System.currentTimeMillis();
                saveUsers();
                TumlGson token = new TumlGson();
                token.addEntry("8D", user.profile());
                token.addInt("01", user.level);
                answer.result = 100;
                answer.payload = token.serialize();
            }
        }
        send(out, answer.toStateString(), null, null);
        log(peer + " вход " + login + ": " + (answer.result == 100 ? "успешно" : answer.payload));
    }

    // ---- files: uploads, downloads and update packages

    private void storeBlob(DataInputStream in, long size, String peer) throws IOException {
        TumlGson header = new TumlGson();
        header.parse(MessageChannel.readText(in));
        String fileId = header.take("01");
        String name = header.take("02");
        if (name.isEmpty())
            name = "file";
        Path target = null;
        if (isFileName(fileId) && isFileName(name)) {
            Files.createDirectories(workDir.resolve("uploads").resolve(fileId));
            target = workDir.resolve("uploads").resolve(fileId).resolve(name);
        }
        try (OutputStream file = (target == null) ? OutputStream.nullOutputStream() : Files.newOutputStream(target)) {
            byte[] buf = new byte[65536];
            long left = size;
            while (left > 0) {
                int len = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (len < 0)
                    throw new IOException("конец потока");
                file.write(buf, 0, len);
                left -= len;
            }
        }
        log(peer + " принят файл " + fileId + " (" + name + ", " + size + " байт)"
                + (target == null ? " - имя не принято, не сохранен" : ""));
    }

    private void sendFile(String fileId, DataOutputStream out, String peer) throws IOException {
        if (fileId.endsWith(".map")) {
            sendMap(fileId, out, peer);
            return;
        }
        for (Path folder : new Path[] {workDir.resolve("uploads"), dataDir.resolve("files")}) {
            File[] found = isFileName(fileId) ? folder.resolve(fileId).toFile().listFiles(File::isFile) : null;
            if (found != null && found.length > 0) {
                send(out, "", fileId, found[0]);
                log(peer + " отправлен файл " + fileId);
                return;
            }
        }
        log(peer + " файла " + fileId + " нет");
    }

    /**
     * A region's map, asked as the map catalogue names it ({@code <Country>/<Region>.map}): the file
     * {@code maps/<Country>/<Region>.map}, sent as {@code <Region>.map} with the country as its name.
     */
    private void sendMap(String localFile, DataOutputStream out, String peer) throws IOException {
        String[] parts = localFile.split("/");
        File map = dataDir.resolve("maps").resolve(localFile).toFile();
        if (parts.length != 2 || !isFileName(parts[0]) || !isFileName(parts[1]) || !map.isFile()) {
            log(peer + " карты " + localFile + " нет");
            return;
        }
        send(out, "", parts[1], parts[0], map);
        log(peer + " отправлена карта " + localFile);
    }

    /** The newest package {@code <version>_<pack>} with minVersion <= version <= maxVersion (0: no limit). */
    private void sendUpdate(String token, DataOutputStream out, String peer) throws IOException {
        TumlGson range = new TumlGson();
        range.parse(token);
        String pack = range.take("01");
        long min = range.getLong("02");
        long max = range.getLong("03");
        File best = null;
        long bestVersion = 0;
        File[] files = dataDir.resolve("updates").toFile().listFiles(File::isFile);
        if (files != null && !pack.isEmpty()) {
            for (File file : files) {
                String name = file.getName();
                int cut = name.indexOf('_');
                if (cut <= 0 || !name.substring(cut + 1).equals(pack))
                    continue;
                long version;
                try {
                    version = Long.parseLong(name.substring(0, cut));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (version >= min && (max == 0 || version <= max) && (best == null || version > bestVersion)) {
                    best = file;
                    bestVersion = version;
                }
            }
        }
        if (best == null) {
            log(peer + " обновления " + pack + " в [" + min + ", " + max + "] нет");
            return;
        }
        send(out, "", best.getName(), best);
        log(peer + " отправлено обновление " + best.getName());
    }

    // ---- framing (MessageChannel)

    private static void send(DataOutputStream out, String body, String fileId, File file) throws IOException {
        send(out, body, fileId, file == null ? null : file.getName(), file);
    }

    private static void send(DataOutputStream out, String body, String fileId, String name, File file)
            throws IOException {
        MessageChannel.writeText(out, body);
        if (file == null) {
            out.writeLong(-1);
        } else {
            out.writeLong(file.length());
            TumlGson header = new TumlGson();
            header.addEntry("01", fileId);
            header.addEntry("02", name);
            MessageChannel.writeText(out, header.serialize());
            try (InputStream in = Files.newInputStream(file.toPath())) {
                in.transferTo(out);
            }
        }
        out.flush();
    }

    private static boolean isFileName(String value) {
        return !value.isEmpty() && value.indexOf('/') < 0 && value.indexOf('\\') < 0
                && !value.equals(".") && !value.equals("..");
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    // ---- users

    private User findUser(UUID id) {
        synchronized (users) {
            for (User user : users) {
                if (user.uuid.equals(id))
                    return user;
            }
        }
        return null;
    }

    private User findByLogin(String login) {
        for (User user : users) {
            if (!login.isEmpty() && (user.phone.equals(login) || user.nickname.equalsIgnoreCase(login)))
                return user;
        }
        return null;
    }

    private void loadUsers() throws IOException {
        Path file = workDir.resolve("users.tuml");
        if (!Files.exists(file))
            return;
        TumlGson list = new TumlGson();
        list.parse(read(file));
        for (String text : list.values) {
            User user = new User();
            user.parse(text);
            if (user.uuid != null)
                users.add(user);
        }
    }

    private void saveUsers() throws IOException {
        TumlGson list = new TumlGson();
        for (User user : users)
            list.addValue(user.serialize());
        Files.write(workDir.resolve("users.tuml"), list.serialize().getBytes(StandardCharsets.UTF_8));
    }

    /** A registered user: the UserProfile keys, plus PW the password and ST the time of the last change or sign-in. */
    private static class User {
        UUID uuid;
        String nickname = "", lastName = "", firstName = "", middleName = "", email = "", phone = "", password = "";
        int level;
        long stamp;

        /** The profile as UserProfile reads it (8D). */
        String profile() {
            TumlGson doc = new TumlGson();
            doc.addBool("0M", true);
            doc.addUuid("91", uuid);
            doc.addEntry("76", nickname);
            doc.addEntry("9B", lastName);
            doc.addEntry("02", firstName);
            doc.addEntry("96", middleName);
            doc.addEntry("97", email);
            doc.addEntry("94", phone);
            doc.addInt("43", level);
            doc.addLong("C1", stamp);
            return doc.serialize();
        }

        String serialize() {
            TumlGson doc = new TumlGson();
            doc.parse(profile());
            doc.addEntry("PW", password);
            doc.addLong("ST", stamp);
            return doc.serialize();
        }

        void parse(String text) {
            TumlGson doc = new TumlGson();
            doc.parse(text);
            uuid = doc.getGuid("91");
            nickname = doc.take("76");
            lastName = doc.take("9B");
            firstName = doc.take("02");
            middleName = doc.take("96");
            email = doc.take("97");
            phone = doc.take("94");
            level = doc.getInt("43");
            password = doc.take("PW");
            stamp = doc.getLong("ST");
        }
    }
}
