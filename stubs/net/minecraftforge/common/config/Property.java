// Stand-in of the host (Minecraft Forge): one value of a mod's config file.
package net.minecraftforge.common.config;

public class Property
{
    private final String value;

    public Property(String value)
    {
        this.value = value;
    }

    public int getInt()
    {
        return Integer.parseInt(value.trim());
    }
}
