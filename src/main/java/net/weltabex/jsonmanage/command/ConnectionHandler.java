/*
 * Serves a single request: reads bytes until the outermost JSON object closes, parses it into a
 * CommandObject, works out the server state, and runs the command if that state allows it. It then
 * writes one JSON reply and closes the socket. The malformed, unknown and wrong-state paths each
 * answer with a packet whose command is null and whose ret_code is FAILURE.
 */
package net.weltabex.jsonmanage.command;

import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.minecraft.server.MinecraftServer;
import net.weltabex.jsonmanage.logging.LogHelper;

import org.apache.commons.lang3.StringUtils;

public class ConnectionHandler extends Thread
{
    private Socket client;
    
    ConnectionHandler(Socket c)
    {
        
        client = c;
        
    }
    
    public void run()
    {
        try 
        {
            int state = 0;
            DataOutputStream output = new DataOutputStream(client.getOutputStream());
            CommandObject c = null;
            ResponseObject resp = null;

            byte buf[] = new byte[1500];
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            int n, depth = 0;
            boolean quoted = false, escaped = false;
            // a command may come in several reads: read until its braces are closed
            while((n = client.getInputStream().read(buf)) != -1)
            {
                request.write(buf, 0, n);
                // Tracks brace depth outside string literals. A quote opens a string, a backslash
                // inside one escapes the next byte, and braces inside strings are ignored. For
                // example, {"message":"a}"} reaches depth 0 only at its final brace.
                for(int i = 0; i < n; i++)
                {
                    if(escaped)
                        escaped = false;
                    else if(quoted)
                    {
                        escaped = buf[i] == '\\';
                        quoted = buf[i] != '"';
                    }
                    else if(buf[i] == '"')
                        quoted = true;
                    else if(buf[i] == '{')
                        depth++;
                    else if(buf[i] == '}')
                        depth--;
                }
                // The depth check runs once per read, so bytes after the closing brace in the same
                // read are kept and trimmed below. A read that has no '{' leaves depth at 0 and
                // also stops the loop.
                if(depth <= 0)
                    break;
            }

            // Decodes with the platform default charset.
            String jsonString = request.toString();
            
            jsonString = StringUtils.chomp(jsonString);
            
            // Drops everything after the last '}'. With no '}' at all, lastIndexOf gives -1, the
            // string becomes empty, and Gson returns null, which is answered as an invalid
            // command.
            jsonString = jsonString.substring(0, jsonString.lastIndexOf('}') + 1);
            
            try
            {
                
                c = CommandObject.fromString(jsonString);
                
                
            }
            catch(JsonSyntaxException e)
            {
                LogHelper.error("Malformed JSON from host " + client.getInetAddress().getHostAddress());
                LogHelper.info(jsonString);
                JSONArgument a = new JSONArgument();
                a.ret_code = "FAILURE";
                a.other = "MALFORMED JSON STRING";
                resp = new ResponseObject(new JSONPacket(null, a));
                byte b[] = resp.toJson().getBytes();
                output.write(b, 0, b.length);
                return;
            }
            
            if(c == null)
            {
                LogHelper.error("Unknown JSON from host " + client.getInetAddress().getHostAddress());
                JSONArgument a = new JSONArgument();
                a.ret_code = "FAILURE";
                a.other = "INVALID JSON COMMAND";
                resp = new ResponseObject(new JSONPacket(null, a));
                byte b[] = resp.toJson().getBytes();
                output.write(b, 0, b.length);
                return;
            }

            // State 0 means func_71276_C returned null, 1 means func_71278_l is false, and 2 means
            // it is true; Command.canRunInState interprets these values.
            if(MinecraftServer.func_71276_C() != null && !MinecraftServer.func_71276_C().func_71278_l())
                state = 1;
            else if(MinecraftServer.func_71276_C() != null && MinecraftServer.func_71276_C().func_71278_l())
                state = 2;
            else
                state = 0;
            
            // If this handler's interrupt flag is set, it returns without running the command or
            // replying.
            if(isInterrupted())
                return;
            
            if(c.canRunInState(state))
            {
                resp = c.execute();
            }
            else
            {
                LogHelper.error("Unable to execute " + c + " INVALID STATE: " + state);
                JSONArgument a = new JSONArgument();
                a.ret_code = "FAILURE";
                a.other = "INVALID STATE";
                resp = new ResponseObject(new JSONPacket(null, a));
            }
            
            if(resp != null)
            {
            	// The reply is logged and sent with no length prefix or terminator, so the client
            	// sees its end when the socket closes in finally.
            	LogHelper.info(resp.toJson());
                byte b[] = resp.toJson().getBytes();
                output.write(b, 0, b.length);
                
            }
             
        } catch (IOException e) 
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early returns after error replies.
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
