// Stand-in of the host (Forge Mod Loader): a loaded mod, known by its @Mod name.
package cpw.mods.fml.common;

public class ModContainer
{
    private final String name;

    public ModContainer(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
