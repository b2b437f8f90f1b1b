/*
 * Binds a ServerSocket on the configured port, at the address given by the server's func_71211_k,
 * then accepts clients one at a time and handles each on this same thread. If binding fails, run
 * never returns and logs an error every hour. close shuts the socket and interrupts handlers and
 * the listener, so startServer can release the port before launching a new process.
 */
package net.weltabex.jsonmanage.command;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import net.minecraft.server.MinecraftServer;
import net.weltabex.jsonmanage.ConfigurationManager;
import net.weltabex.jsonmanage.JSONManage;
import net.weltabex.jsonmanage.logging.LogHelper;

public class CommandThread extends Thread
{
    /**
     * Static, so the most recently constructed thread's flag wins; DaemonThread passes true and
     * JSONManage passes false.
     */
    public static boolean isDaemon = false;
    private static ServerSocket sock;
    
    /**
     * Static so close can reach the handlers of whichever listener is running.
     */
    private static LinkedList<ConnectionHandler> connections = new LinkedList<ConnectionHandler>();
    
    public CommandThread(boolean daemon)
    {
        isDaemon = daemon;
    }

    public void run()
    {
        setName("JSONManage-CMD");
        
        sock = null;
      
        try {
            sock = new ServerSocket(ConfigurationManager.JSON_SERVER_PORT, 50, InetAddress.getByName(MinecraftServer.func_71276_C().func_71211_k()));
            LogHelper.info("Listening on " + sock.getLocalSocketAddress().toString());

        } catch (IOException e) {
            LogHelper.fatal("!!!COULD NOT ESTABLISH JSON SERVER PORT " + ConfigurationManager.JSON_SERVER_PORT + "!!!");
            LogHelper.fatal("!!!THIS SERVER WILL *NOT* BE ABLE TO RECEIVE JSON COMMANDS!!!");
            
            while(true)
            {
                try {
                    Thread.sleep(3600000);
                } catch (InterruptedException e1) {
                    //we are not concerned with this.
                }
                LogHelper.error("COULD NOT OPEN LISTEN PORT " + ConfigurationManager.JSON_SERVER_PORT);
            }

        }
        
        LogHelper.info("JSONManage Command Thread Alive!");
        
        while(!sock.isClosed())
        {
            try
            {
                Socket client = sock.accept();
                // The accept loop ends once close has shut the socket; the pending accept then
                // throws and is logged here.
                handleConnection(client);
            }
            catch(IOException e)
            {
                LogHelper.error("Lost client connection: " + e);
            }
        }
    }
    
    private void handleConnection(Socket client) {
        
        ConnectionHandler ch = new ConnectionHandler(client);
        connections.add(ch);
        ch.setName("Connection Thread");
        // Calling run rather than start keeps the handler on the listener thread, so the next
        // accept waits until this request finishes.
        ch.run();
        connections.remove(ch);
        
    }

    /**
     * startServer calls this before launching the new process; closing the socket also ends the
     * accept loop in run.
     */
    public static synchronized void close() throws IOException
    {
        for(ConnectionHandler c : connections)
        {
            if(c != Thread.currentThread())
                c.interrupt();
        }
        
        if(!sock.isClosed())
        {
            sock.close();
            JSONManage.commandThread.interrupt();
        }
       
    }
}
