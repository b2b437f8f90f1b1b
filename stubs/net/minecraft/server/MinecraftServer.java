// Stand-in of the host (the Minecraft dedicated server): no worlds, no network; the stand-in launcher creates and ticks it.
package net.minecraft.server;

import java.util.Hashtable;

import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.ChatComponentText;

public class MinecraftServer
{
    private static MinecraftServer server;

    /** Dimension id to the times of its last 100 ticks, in ns. */
    public final Hashtable<Integer, long[]> worldTickTimes = new Hashtable<Integer, long[]>();

    private final String hostname;
    private final String[] players;
    private final ServerConfigurationManager configManager;
    private volatile boolean running = true;
    private volatile boolean stopped = false;

    public MinecraftServer(String hostname, String[] players)
    {
        this.hostname = hostname;
        this.players = players;
        configManager = new ServerConfigurationManager(players);
        server = this;
    }

    public static MinecraftServer func_71276_C()
    {
        return server;
    }

    /** server-ip from server.properties; empty means this machine's loopback. */
    public String func_71211_k()
    {
        return hostname;
    }

    public boolean func_71278_l()
    {
        return running;
    }

    /** Whether the server has stopped: its tick loop has ended. */
    public boolean func_71241_aa()
    {
        return stopped;
    }

    /** Called by the launcher once the tick loop has ended. */
    public void setStopped()
    {
        stopped = true;
    }

    /** Ends the tick loop. */
    public void func_71263_m()
    {
        running = false;
    }

    /** The online players' names. */
    public String[] func_71213_z()
    {
        return players.clone();
    }

    public ServerConfigurationManager func_71203_ab()
    {
        return configManager;
    }

    public void func_145747_a(ChatComponentText text)
    {
        System.out.println(text);
    }
}
