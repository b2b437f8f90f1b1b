// Stand-in of the host (the Minecraft dedicated server): a properties file such as server.properties (java.util.Properties).
package net.minecraft.server.dedicated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyManager
{
    private final Properties properties = new Properties();
    private final File file;

    public PropertyManager(File file)
    {
        this.file = file;
        if(!file.exists())
            return;
        try(InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /** The key's value; a key the file lacks is given the default, and the file saved. */
    public String getStringProperty(String key, String defaultValue)
    {
        if(!properties.containsKey(key))
        {
            func_73667_a(key, defaultValue);
            func_73668_b();
        }
        return properties.getProperty(key);
    }

    /** Sets a value. */
    public void func_73667_a(String key, Object value)
    {
        properties.setProperty(key, String.valueOf(value));
    }

    /** Saves the file. */
    public void func_73668_b()
    {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try(OutputStream out = new FileOutputStream(file))
        {
            properties.store(out, null);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
