package net.weltabex.jsonmanage.command;

import com.google.gson.JsonSyntaxException;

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
                            
            client.getInputStream().read(buf);

            String jsonString = new String(buf);
            
            StringUtils.chomp(jsonString);
            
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

            if(MinecraftServer.func_71276_C() != null && !MinecraftServer.func_71276_C().func_71278_l())
                state = 1;
            else if(MinecraftServer.func_71276_C() != null && MinecraftServer.func_71276_C().func_71278_l())
                state = 2;
            else
                state = 0;
            
            if(isInterrupted())
                return;
            
            if(c.canRunInState(state))
            {
                resp = c.execute();
            }
            else
            {
                LogHelper.error("Unable to execute " + c + " INVALID STATE: " + state);
            }
            
            if(resp != null)
            {
            	LogHelper.info(resp.toJson());
                byte b[] = resp.toJson().getBytes();
                output.write(b, 0, b.length);
                
            }
             
        } catch (IOException e) 
        {
            e.printStackTrace();
        }

    }
}
