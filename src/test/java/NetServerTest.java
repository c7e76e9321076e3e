import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;

public class NetServerTest {

    @Test
    public void shutdownStopsTheServerWaitingForClients() throws Exception {
        NetServer server = new NetServer(new ColourTracker(0xff0000));
        // the server thread waits for clients
        Thread.sleep(200);

        server.shutdown();
        // The join gives up after 5 seconds, so a server that hangs fails the assertion rather
        // than the run.
        server.join(5000);

        assertFalse(server.isAlive());
        // the port is free again
        new ServerSocket(NetServer.PORT_NUM).close();
    }
}
