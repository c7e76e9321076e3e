import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import net.zalletro.mmi.image.detection.BoundingBox;

/**
 * Runs in its own thread to create the server socket, and accept client
 * connections from any address. It then creates a new thread, which runs in
 * its own class to process the clients commands.
 *
 */

public class NetServer extends Thread {
    
    /**
     * Bound on all local addresses.
     */
    public static final int PORT_NUM = 5500;
    
    /** The main application */
    private ColourTracker app;
    
    /** Set to true to keep the server thread running. */
    private volatile boolean running = true;

    /** The main server socket, all connections will be handled through this. */
    private ServerSocket socket;
      
    // Used to store all of the current client sockets
    private Vector clients = new Vector();
    
    /** The current number of clients that are connected. */
    private int numClients = 0;
    
    /** 
     * Creates a server socket on the port required. Binds to this port, and 
     * just waits for a client to connect. When this happens it creates a new
     * thread to handle with this one request.
     */
    public NetServer(ColourTracker app) {
        this.app = app;
        
        try {
            // Failing to bind ends the whole JVM, not just the server.
            socket = new ServerSocket(PORT_NUM);            
        }
        catch (IOException e) {
            System.out.println("Could not listen on port: " + PORT_NUM + ", " + e);
            System.exit(1);
        }
        app.log("Server listening on port: " + PORT_NUM);
        // Started only after the socket is bound, so run() never sees a null socket.
        start();
    }
    
    /**
     * Used to shutdown the server thread.
     */ 
    public void shutdown() {
        // Checked only between accept calls. Closing the socket makes a blocked accept throw, so
        // the loop can see the flag.
        running = false;
        // wakes the server thread up from accept
        try {
            socket.close();
        }
        catch (IOException e) {
            // closed already
        }
    }
    
    /**
     * This thread just waits on the server socket for client connections. When
     * connection is made it spawns off a new thread to handle with this one 
     * client.
     */
    public void run() {
        
        Socket clientSocket = null;
        
        // Wait for a connection from a client, then fork into a new thread.
        while (running) {
            
            try {
                // After shutdown this throws once, logs the error below, and the loop then exits.
                clientSocket = socket.accept();
                app.log("Connection received from " + clientSocket.getInetAddress());
                new ClientThread(clientSocket).start();
            }
            catch (Exception e) {
                app.log("Error accepting connection");
            }
        }
    }

    /**
     * Inner class used as a thread to listen for commands from a client and
     * send them its response. None of this data is static as there can be 
     * multiple ClientThreads running.
     */
    private class ClientThread extends Thread {
        private Socket clientSock;
        private BufferedReader in;
        /**
         * Auto-flush is on, so each println reaches the client immediately.
         */
        private PrintWriter out;

        /**
         * Runs on the server thread, so the welcome message is sent before this thread starts.
         */
        public ClientThread(Socket sock) throws Exception {
            this.clientSock = sock;
            
            // Initialise the input stream for reading in client messages.
            in = new BufferedReader(new InputStreamReader(clientSock.getInputStream()));

            // Initialise the output stream for sending messages to the client.
            out = new PrintWriter(clientSock.getOutputStream(), true);

            // Send an intial welcome message to the client.
            out.println("Connected to the Java Colour Tracker.");
        }

        public void run() {
            try {
                // Now go into a loop awaiting the reception of messages, until the
                // connection to the client is closed
                String inString;

                // shutdown does not close client sockets, so this thread stays blocked in readLine
                // until the client sends a line or disconnects.
                while (running) {
                    // At end of stream readLine returns null. The resulting exception ends the
                    // loop through the catch below.
                    inString = in.readLine();

                    // The command must match exactly, with case significant and no trimming.
                    if (inString.equals("Get coords")) {
                        BoundingBox boundingBox = app.imageProcessor.getObjectBoundingBox();
                        
                        if (boundingBox.isEmpty()) {
                            out.println("Object lost!");
                        }
                        else {
                            // Example reply: "Found object! Bounding coords are: 10,20,110,80".
                            out.println("Found object! Bounding coords are: " + 
                                boundingBox.getX1() + "," + 
                                boundingBox.getY1() + "," +
                                boundingBox.getX2() + "," +
                                boundingBox.getY2()
                            );
                        }                       
                    }
                    else {
                         out.println("Unknown command");
                    }
                }
            }
            catch (Exception e) {
                app.log("Client " + clients.size() + " disconnected.");
            }
            finally {
                try {
                    // Runs on every exit path, including disconnects and shutdown.
                    clientSock.close();
                }
                catch (IOException e) {
                    // closed already
                }
            }
        }
    }
}
