// Stand-in of the host (Forge Mod Loader): the pre-initialization event a mod's @EventHandler gets.
package cpw.mods.fml.common.event;

import java.io.File;

import cpw.mods.fml.relauncher.Side;

public class FMLPreInitializationEvent
{
    private final Side side;
    private final File configFile;

    public FMLPreInitializationEvent(Side side, File configFile)
    {
        this.side = side;
        this.configFile = configFile;
    }

    public Side getSide()
    {
        return side;
    }

    /** config/<modid>.cfg */
    public File getSuggestedConfigurationFile()
    {
        return configFile;
    }
}
