/*
 * Parses one request with Gson into a JSONPacket and builds an object only when the command is set
 * and its arguments validate, so execute and canRunInState can use c.command without a null check.
 * fromString returns null otherwise, and Gson syntax errors propagate to the caller.
 */
package net.weltabex.jsonmanage.command;

import com.google.gson.Gson;

public class CommandObject
{
    private JSONPacket c;
    
    private CommandObject(JSONPacket c)
    {
        this.c = c;
    }
    
    public static CommandObject fromString(String s)
    {
        Gson g = new Gson();
        JSONPacket c = g.fromJson(s, JSONPacket.class);
        if(c != null && c.command != null && c.validate())
            return new CommandObject(c);
        return null;
        
    }
    
    public ResponseObject execute()
    {
        return c.command.execute(c.args);
    }
    
    public boolean canRunInState(int state)
    {
        return c.command.canRunInState(state);
    }
    
    public String toString()
    {
        if(c != null)
        return "Command: " + c.command + " Data: " + c.args;
        else
            return "Unknown Command.";
    }
}
