// Stand-in of the host (Minecraft Forge): a mod's config file, kept as plain key=value lines (no categories).
package net.minecraftforge.common.config;

import java.io.File;

import net.minecraft.server.dedicated.PropertyManager;

public class Configuration
{
    public static final String CATEGORY_GENERAL = "general";

    private final File file;
    private PropertyManager properties;

    public Configuration(File file)
    {
        this.file = file;
    }

    public void load()
    {
        properties = new PropertyManager(file);
    }

    /** The key's value; a key the file lacks is given the default. */
    public Property get(String category, String key, int defaultValue)
    {
        return new Property(properties.getStringProperty(key, Integer.toString(defaultValue)));
    }

    public void save()
    {
        properties.func_73668_b();
    }
}
