// Stand-in of the host (Forge Mod Loader): the side a mod runs on.
package cpw.mods.fml.relauncher;

public enum Side
{
    CLIENT,
    SERVER;

    public boolean isClient()
    {
        return this == CLIENT;
    }
}
