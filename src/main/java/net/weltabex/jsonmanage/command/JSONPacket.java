/*
 * The message form exchanged with clients: a command and its arguments, parsed from requests and
 * serialized in replies.
 */
package net.weltabex.jsonmanage.command;

public class JSONPacket {
    
    public Command command;
    public JSONArgument args;
    
    public JSONPacket(Command c, JSONArgument args)
    {
        this.command = c;
        this.args = args;
    }
    
    public boolean validate()
    {
        return command.validate(args);
    }

}
