// Stand-in of the host (Forge Mod Loader): the list of loaded mods, filled by the stand-in launcher.
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;

public class Loader
{
    private static final Loader instance = new Loader();

    private final List<ModContainer> mods = new ArrayList<ModContainer>();

    public static Loader instance()
    {
        return instance;
    }

    public List<ModContainer> getActiveModList()
    {
        return mods;
    }
}
