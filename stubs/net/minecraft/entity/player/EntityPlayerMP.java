// Stand-in of the host (Minecraft): an online player; what is sent to it is printed on the server console.
package net.minecraft.entity.player;

import net.minecraft.util.ChatComponentText;

public class EntityPlayerMP
{
    private final String name;

    public EntityPlayerMP(String name)
    {
        this.name = name;
    }

    public void func_145747_a(ChatComponentText text)
    {
        System.out.println("[to " + name + "] " + text);
    }
}
