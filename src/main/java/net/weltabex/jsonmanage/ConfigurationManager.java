/*
 * Reads serverPort from the given config file into JSON_SERVER_PORT, defaulting to 5090, then
 * saves the file so the entry is written out.
 */
package net.weltabex.jsonmanage;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

public class ConfigurationManager {

    public static int JSON_SERVER_PORT;

    public static void init(File f)
    {
        Configuration config = new Configuration(f);

        config.load();
        JSON_SERVER_PORT = config.get(Configuration.CATEGORY_GENERAL, "serverPort", 5090).getInt();

        config.save();

    }
}
