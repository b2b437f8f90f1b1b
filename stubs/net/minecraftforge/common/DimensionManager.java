// Stand-in of the host (Minecraft Forge): the dimensions the stand-in server registers.
package net.minecraftforge.common;

public class DimensionManager
{
    /** The overworld, the nether and the end. */
    public static Integer[] getIDs()
    {
        return new Integer[] {0, -1, 1};
    }
}
