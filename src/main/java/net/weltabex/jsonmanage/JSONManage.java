/*
 * Mod entry point that does its work only on the server side; client-side events return at once.
 * Pre-init loads the port setting, and init creates and starts the command listener thread. Init
 * also registers a DaemonThread as a shutdown hook, which waits for that listener to die and then
 * runs a fresh one.
 */
package net.weltabex.jsonmanage;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.Mod.EventHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import net.weltabex.jsonmanage.command.CommandThread;
import net.weltabex.jsonmanage.command.DaemonThread;

@Mod(modid = JSONManage.MODID, version =  JSONManage.VERSION, name="JSONManage")
public class JSONManage
{
    public static final String MODID = "JSONManage";
    public static final String VERSION = "1.0.0";
    
    /**
     * Shared with CommandThread.close, which interrupts it, and DaemonThread, which polls isAlive
     * on it.
     */
    public static CommandThread commandThread;
    
    @EventHandler
    public void preInit(FMLPreInitializationEvent event)
    {
        
        if(event.getSide().isClient())
            return;
        // Runs in pre-init so JSON_SERVER_PORT is set before init starts the thread that binds it.
        ConfigurationManager.init(event.getSuggestedConfigurationFile());

    }
    
    @EventHandler
    public void init(FMLInitializationEvent event) {
    	
    	if(event.getSide().isClient())
            return;
        
        commandThread = new CommandThread(false);
        
        DaemonThread d = new DaemonThread();
        d.setDaemon(true);
        
        Runtime.getRuntime().addShutdownHook(d);
        
        commandThread.start();
    }
}
