// Stand-in of the host (Minecraft): the online players by name.
package net.minecraft.server.management;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

public class ServerConfigurationManager
{
    private final Map<String, EntityPlayerMP> players = new HashMap<String, EntityPlayerMP>();

    public ServerConfigurationManager(String[] names)
    {
        for(String name : names)
            players.put(name, new EntityPlayerMP(name));
    }

    /** The online player of that name, or null. */
    public EntityPlayerMP func_72361_f(String name)
    {
        return players.get(name);
    }
}
