/*
 * Checks that requests sent by a desk session are saved to a queue file in its work directory
 * while no server accepts them, and that they go out once a server listens. Each test points the
 * app at a loopback port and starts it through BehindTheCheck. It then queues screen views with
 * sendScreenLenta and polls with StandInLink.await until the queue file, the server's requests
 * folder or the saved queue reaches the expected state. The second test plays the server over a
 * raw socket, confirming one request and dropping the link on the next.
 */
package app.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.alvodor.BlobRequest;
import app.alvodor.MessageChannel;
import app.layout.Navigator;
import app.store3.NodeStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;
import testsupport.BehindTheCheck;
import testsupport.StandInLink;

/** The send queue of a session's link when the server refuses or drops the connection. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerStandIn server;
    private Navigator nav;

    @After
    public void stop() {
        StandInLink.stop(nav, server);
    }

    /**
     * Each call gets a fresh random id, so two calls queue two distinct views.
     */
    private static NodeStore.Node view() {
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        node.name = "Рабочий стол";
        return node;
    }

    /** The session's queue file (StackToServer_<label>), null while there is none. */
    private File queueFile(DeskSession self) {
        // listFiles returns null when the directory cannot be listed, which the check below treats
        // like no match; only the first match is returned.
        File[] files = new File(self.workDir.rootDir).listFiles((dir, name) -> name.startsWith("StackToServer_"));
        return (files == null || files.length == 0) ? null : files[0];
    }

    @Test
    public void requestsWaitInTheQueueFileWhileRefusedAndGoOutAfterARestart() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        StandInLink.pointAppAt(port);
        nav = BehindTheCheck.start().main.screen.game;
        DeskSession self = nav.screens.tlSelf;
        self.sendScreenLenta(view());
        // The file shows up only after the refused send has been written to the queue.
        StandInLink.await("the queue file", 10, () -> queueFile(self) != null);

        // The link restarts (as after a restart of the app) and the server is up now.
        self.stopConnection();
        server = StandInLink.start(port, tmp.newFolder("server").toPath());
        self.startConnection();
        Path requests = tmp.getRoot().toPath().resolve("server/requests");
        // Exactly one file means the single queued request arrived once.
        StandInLink.await("the queued request at the server", 25, () -> requests.toFile().list().length == 1);
        // The queue file is removed once nothing is left to send.
        StandInLink.await("the queue emptied", 5, () -> queueFile(self) == null);
    }

    @Test
    public void aDropMidQueueKeepsOnlyTheUnconfirmedRequest() throws Exception {
        // This socket stays open, so the app's connection is accepted by the test's own code below
        // instead of refused.
        ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = fake.getLocalPort();
        StandInLink.pointAppAt(port);
        nav = BehindTheCheck.start().main.screen.game;
        DeskSession self = nav.screens.tlSelf;
        self.sendScreenLenta(view());
        self.sendScreenLenta(view());

        // A server that confirms the first request and drops the link on the second.
        MessageChannel channel = new MessageChannel(MessageChannel.ONE_SHOT_MODE);
        UUID second;
        try (Socket link = fake.accept()) {
            DataInputStream in = new DataInputStream(link.getInputStream());
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            BlobRequest request = new BlobRequest();
            // The first request is parsed only for its requestId, which the reply echoes with the
            // ACK command.
            request.parseState(channel.receive(in, "fake", null));
            BlobRequest ack = new BlobRequest();
            ack.command = DeskSession.ACK;
            ack.requestId = request.requestId;
            channel.send(ack.toStateString(), null, out, "fake");
            // The second request is read but never confirmed; leaving the try block closes the
            // socket and drops the link.
            request.parseState(channel.receive(in, "fake", null));
            second = request.requestId;
        }
        fake.close();

        // After the confirmation timeout the queue file holds the second request only.
        StandInLink.await("the saved queue", 15, () -> {
            File file = queueFile(self);
            if (file == null)
                return false;
            // Rebuilds the cache from the label after the prefix; it passes only when the
            // confirmed first request is gone and the unconfirmed second one alone remains.
            StackToServerCache saved = new StackToServerCache(file.getName().substring("StackToServer_".length()), self.workDir.rootDir);
            return saved.items.size() == 1 && second.equals(saved.items.get(0).guid);
        });

        server = StandInLink.start(port, tmp.newFolder("server").toPath());
        Path requests = tmp.getRoot().toPath().resolve("server/requests");
        StandInLink.await("the second request after the reconnect", 25, () -> requests.resolve(second.toString()).toFile().exists());
        StandInLink.await("the queue emptied", 5, () -> queueFile(self) == null);
        // A single file means the confirmed first request was not sent again.
        assertEquals(1, requests.toFile().list().length);
        assertTrue(Files.exists(requests.resolve(second.toString())));
    }
}
