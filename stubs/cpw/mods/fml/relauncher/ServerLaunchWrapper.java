// Stand-in of the host's dedicated server launcher (Forge Mod Loader): it starts the stand-in Minecraft server
// and the mods, and does the host's part and no more. Run it in a folder where server.properties and config/ may be written.
// System properties: players (comma-separated online player names, none by default),
// mods (comma-separated @Mod classes, net.weltabex.jsonmanage.JSONManage by default).
package cpw.mods.fml.relauncher;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.PropertyManager;
import net.minecraftforge.common.DimensionManager;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

public class ServerLaunchWrapper
{
    public static void main(String[] args) throws Exception
    {
        Configurator.setRootLevel(Level.INFO);

        PropertyManager properties = new PropertyManager(new File("server.properties"));
        String players = System.getProperty("players", "");
        MinecraftServer server = new MinecraftServer(properties.getStringProperty("server-ip", ""),
                players.isEmpty() ? new String[0] : players.split(","));

        List<Object> mods = new ArrayList<Object>();
        for(String name : System.getProperty("mods", "net.weltabex.jsonmanage.JSONManage").split(","))
        {
            Object mod = Class.forName(name).getDeclaredConstructor().newInstance();
            Loader.instance().getActiveModList().add(new ModContainer(mod.getClass().getAnnotation(Mod.class).name()));
            mods.add(mod);
        }
        for(Object mod : mods)
        {
            File config = new File("config", mod.getClass().getAnnotation(Mod.class).modid() + ".cfg");
            fire(mod, new FMLPreInitializationEvent(Side.SERVER, config));
        }
        for(Object mod : mods)
            fire(mod, new FMLInitializationEvent(Side.SERVER));

        Integer[] ids = DimensionManager.getIDs();
        long[][] times = new long[ids.length][100];
        for(int i = 0; i < ids.length; i++)
            server.worldTickTimes.put(ids[i], times[i]);

        // 20 ticks a second until the server is stopped
        for(int tick = 0; server.func_71278_l(); tick++)
        {
            for(int i = 0; i < ids.length; i++)
            {
                long start = System.nanoTime();
                // a stand-in world has nothing to update
                times[i][tick % 100] = System.nanoTime() - start;
            }
            Thread.sleep(50);
        }
        // the host's process ends once the server has stopped; a shutdown hook may hold it open
        server.setStopped();
        System.exit(0);
    }

    /** Calls the mod's @EventHandler methods that take this event. */
    private static void fire(Object mod, Object event) throws Exception
    {
        for(Method m : mod.getClass().getMethods())
            if(m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == event.getClass())
                m.invoke(mod, event);
    }
}
